package com.ximalaya.ting.himalaya.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.AlbumModel;
import com.iterable.iterableapi.IterableApi;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;
import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.constant.AppConstants;
import com.ximalaya.ting.utils.PreferenceHelper;
import com.ximalaya.ting.utils.TimeUtils2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers for app setup and display. They cover the server environment, process checks and
 * version name, the player's user agent, analytics identity and push registration. They also cover
 * Parcel round trips, background work, night mode, sizes and animation, number and text
 * formatting, and picking an album cover or track URL. Several forward straight to BaseUtil or
 * TimeUtils2; number formatting uses Locale.US or BigDecimal, so output does not depend on the
 * device language.
 */
public final class Utils {

    /**
     * Matches the start of an img tag in any letter case; the word boundary stops longer names
     * such as "<imgx" from matching.
     */
    private static final Pattern HTML_IMG = Pattern.compile("<img\\b", Pattern.CASE_INSENSITIVE);

    private Utils() {
    }

    // ---- app and process ----

    /** Points the app at the test or the production server. */
    public static void setEnvironment(boolean isTest) {
        // Both AppConfig fields, AppConstants and ApiConstants are set from the one flag, so every
        // module sees the same environment.
        AppConfig.environment = isTest ? AppConfig.Environment.ENVIRONMENT_TEST : AppConfig.Environment.ENVIRONMENT_ON_LINE;
        AppConfig.sEnvironment = AppConfig.environment;
        AppConstants.currentEnVironment = isTest ? AppConstants.EnvironmentEnum.ENVIRONMENT_TEST
                : AppConstants.EnvironmentEnum.ENVIRONMENT_ON_LINE;
        ApiConstants.switchOnline(!isTest);
    }

    public static boolean isMainProcess(Context context) {
        return BaseUtil.isMainProcess(context);
    }

    public static boolean isPlayerProcess(Context context) {
        return BaseUtil.isPlayerProcess(context);
    }

    public static String getVersionName(Context context) {
        return TimeUtils2.getVersionName(context);
    }

    /** User agent of the player's media requests. */
    public static String getUserAgentForPlayer() {
        // Produces the shape "PodcastPlayer/<version> (Linux; Android <release>; <model>)".
        return "PodcastPlayer/" + getVersionName(AppConfig.application)
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /** Tells analytics who the user is (when logged in) and which countries apply to them. */
    public static void identify() {
        // Without the application there is no context for Analytics, so nothing is sent.
        if (AppConfig.application == null) {
            return;
        }
        Analytics analytics = Analytics.with(AppConfig.application);
        if (LoginManager.getInstance().isLoggedIn()) {
            // The user id is sent only for a logged-in user. The traits below are sent either way,
            // with an empty string when no ip country was stored.
            analytics.identify(String.valueOf(LoginManager.getInstance().getUserId()));
        }
        Traits traits = new Traits();
        traits.putValue("ipCountryId", PreferenceHelper.getInstance().getString("ip_country_id", ""));
        traits.putValue("contentCountryId", LocationUtils.getContentCountryId());
        analytics.identify(traits);
    }

    public static void registerIterablePush() {
        IterableApi.getInstance().registerForPush();
    }

    /** Rebuilds a Parcelable from bytes made by Parcel.marshall; null when they can't be read. */
    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        if (bytes == null || creator == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // unmarshall leaves the read position at the end, so it is reset to 0 before the
            // creator reads.
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The Parcel goes back to the pool on every path, including the normal return.
            parcel.recycle();
        }
    }

    /** Runs the work on a background thread of the shared pool. */
    public static void loadWithRunnable(Runnable runnable) {
        // Nothing reports completion or errors back to the caller; the runnable must handle both
        // itself.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    // ---- night mode ----

    public static boolean isNightMode() {
        // Only an explicit night setting counts; a follow-system or auto mode reads as not night.
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }

    /** Switches the app's theme; the caller saves the choice (key_is_night_mode). */
    public static void switchNightMode(boolean night) {
        // The setting is process-wide and is not saved here.
        AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    // ---- screen and views ----

    public static int getScreenWidth(Context context) {
        return BaseUtil.getScreenWidth(context);
    }

    public static int dp2px(Context context, float dp) {
        return BaseUtil.dp2px(context, dp);
    }

    /** Turns the view to the given angle over duration milliseconds. */
    public static void rotate(View view, float degrees, long duration) {
        if (view == null) {
            return;
        }
        // Cancels any running rotation so the new one starts from the current angle. The angle is
        // absolute, not added to the current one.
        view.animate().cancel();
        view.animate().rotation(degrees).setDuration(duration).start();
    }

    // ---- numbers and text shown on screen ----

    /**
     * A count for display: below 1000 as is, then with one decimal and K, M or B:
     * 999 gives "999", 1234 gives "1.2K", 1500000 gives "1.5M", 2000 gives "2K".
     */
    public static String formatLongCount(long count) {
        if (count < 1000) {
            // Negative counts show as "0".
            return String.valueOf(Math.max(count, 0));
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        // Divides by 1000 until the value is below 1000 or the unit is B: 1500000 becomes 1500,
        // then 1.5 with M. B is the last unit, so larger counts keep growing before it, as in
        // 5000B.
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Rounding DOWN makes 1999 show as "1.9K", never "2.0K". stripTrailingZeros turns 2.0 into
        // 2, and toPlainString keeps 20.0 from printing as "2E+1".
        String number = BigDecimal.valueOf(value).setScale(1, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
        return number + units[unit];
    }

    public static String getFixedNumber(long count) {
        return formatLongCount(count);
    }

    /** An amount for display with at most two decimals and no trailing zeros: 12.50 gives "12.5". */
    public static String formatBigDecimalCount(BigDecimal amount) {
        // Zero returns "0" directly, whatever its scale.
        if (amount == null || amount.signum() == 0) {
            return "0";
        }
        // HALF_UP rounds 12.345 to 12.35. 100.00 strips to 1E+2, which toPlainString prints as
        // "100".
        return amount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String getMBSize(long bytes) {
        // Bytes divided by 1024 * 1024, with two decimals: 1572864 gives "1.50", and negative
        // sizes give "0.00".
        return String.format(Locale.US, "%.2f", Math.max(bytes, 0) / (1024f * 1024f));
    }

    public static boolean isHtmlTextContainsImg(String html) {
        return !TextUtils.isEmpty(html) && HTML_IMG.matcher(html).find();
    }

    // ---- models ----

    /** The best cover the album has: original, else large, middle, small. */
    public static String getAlbumCover(AlbumModel album) {
        if (album == null) {
            return null;
        }
        // Empty and null values are both skipped. The small cover is returned as it is, even when
        // empty.
        if (!TextUtils.isEmpty(album.getCoverOrigin())) {
            return album.getCoverOrigin();
        }
        if (!TextUtils.isEmpty(album.getCoverLarge())) {
            return album.getCoverLarge();
        }
        if (!TextUtils.isEmpty(album.getCoverMiddle())) {
            return album.getCoverMiddle();
        }
        return album.getCoverSmall();
    }

    /** The best audio URL the track has, for downloading it; null when it has none. */
    public static String getPlayUrl(Track track) {
        if (track == null) {
            return null;
        }
        // Tried in this order; the first non-empty one wins.
        String[] urls = {track.getPlayUrl64M4a(), track.getPlayUrl64(), track.getPlayUrl32(), track.getPlayUrl24M4a()};
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }
}
