/*
 * Formats times for display: play positions and durations in milliseconds or seconds, dates in the
 * device locale or a fixed pattern, and month gaps counted with Calendar. It also starts an
 * activity only when something handles the intent. Digits use Locale.US, so they stay Western
 * whatever the device language.
 */
package com.ximalaya.ting.himalaya.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the screens show them: play positions and durations, countdowns, dates.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static long getCurrentLongTime() {
        return System.currentTimeMillis();
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on: 65000 gives "01:05". */
    public static String generateTime(long millis) {
        return generateTimeBySeconds(millis / 1000);
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour on: 3725 gives "1:02:05". */
    public static String generateTimeBySeconds(long seconds) {
        // Negative input shows as "00:00" rather than as negative fields.
        seconds = Math.max(seconds, 0);
        long hours = seconds / 3600;
        // For 3725 seconds: 3725 % 3600 = 125, 125 / 60 = 2 minutes, 3725 % 60 = 5 seconds, with 1
        // hour.
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /** Milliseconds as minutes and seconds only, the minutes not capped: 3725000 gives "62:05". */
    public static String generateTimeNoHours(long millis) {
        return generateTimeBySecondsNoHours(millis / 1000);
    }

    public static String generateTimeBySecondsNoHours(long seconds) {
        seconds = Math.max(seconds, 0);
        // Negative input clamps to 0. Minutes are not wrapped at 60, so 7200 seconds gives
        // "120:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** An episode duration in seconds, as generateTimeBySeconds. */
    public static String formatFromSeconds(long seconds) {
        return generateTimeBySeconds(seconds);
    }

    /** A point in time as a medium date of the device's locale, e.g. "Jan 5, 2024". */
    public static String formatDateFromMilliseconds2(long millis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    /**
     * Whole months from now until the given time, counted up: any part of a month counts as one;
     * 0 when the time has passed.
     */
    public static int getGapMonth(long timeMillis) {
        Calendar now = Calendar.getInstance();
        if (timeMillis <= now.getTimeInMillis()) {
            return 0;
        }
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timeMillis);
        // Counts calendar months only and ignores the day: now on 15 January and a target on 20
        // March give 2.
        int months = (target.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12
                + target.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        Calendar shifted = (Calendar) now.clone();
        // Moves now forward by that many months, keeping its day and time; if the result still
        // falls before the target, the part month left is counted. 15 January plus 2 is 15 March,
        // before 20 March, so the result is 3; a target of 10 March stays at 2.
        shifted.add(Calendar.MONTH, months);
        if (shifted.before(target)) {
            months++;
        }
        return months;
    }

    /** Today moved forward by the given number of months, as "yyyy-MM-dd". */
    public static String getCurDayOfNextAddedMonths(int months) {
        Calendar day = Calendar.getInstance();
        // Calendar.add clamps the day to the target month's length, so 31 January plus one month
        // becomes the last day of February. A negative count moves back.
        day.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /** Starts the activity when some app handles the intent; false otherwise. */
    public static boolean checkIntentAndStartActivity(Context context, Intent intent) {
        if (context == null || intent == null
                || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // Starting from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
