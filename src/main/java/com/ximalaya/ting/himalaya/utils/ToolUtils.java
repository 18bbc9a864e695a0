/*
 * Starts system or app screens, reads notification permission and parses URL hosts. Two paging
 * methods work out which page of a subscribed album's episode list holds its unread episodes and
 * which loaded tracks to flag as new. Both count a track's place in the album from 0 across all
 * pages.
 */
package com.ximalaya.ting.himalaya.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.activity.login.LoginActivity;
import com.ximalaya.ting.himalaya.data.TrackM;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;

public final class ToolUtils {

    private ToolUtils() {
    }

    /**
     * Opens the login screen over the current one for an action that needs an account; source
     * names what asked for it.
     */
    public static void startLoginDialogActivity(Context context, ViewDataModel viewDataModel, String source) {
        if (context == null) {
            return;
        }
        // The extras carry the screen's data model and the source string to LoginActivity under
        // these fixed keys.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("key_view_data_model", viewDataModel);
        intent.putExtra("key_login_source", source);
        // A non-Activity context can only start an activity in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean areNotificationsEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Opens the system page of this app's notification settings. */
    public static void openNotificationSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent;
        // From Android O there is a page for the app's notification settings. Before O, the app's
        // details page is opened instead, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", activity.getPackageName(), null));
        }
        // Nothing starts when no settings activity handles the intent.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static boolean isEmptyCollects(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** The host of a URL, null when it is no URL. */
    public static String getHostName(String url) {
        if (url == null) {
            return null;
        }
        try {
            // A string without a known protocol throws MalformedURLException and gives null; a URL
            // with no host gives an empty string.
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The page of a subscribed album's episode list to open on so its unread (newest) episodes
     * show: the first page when the list is newest first, else the page holding the first unread
     * one.
     */
    public static int getSubscriptionAlbumRequestPageId(AlbumModel album, int pageSize) {
        int unread = album.getUnreadNum();
        int total = album.getTracks();
        // Each of these cases opens at page 1, including counts of 0 or less and a page size of 0
        // or less.
        if (album.isRecordsDesc() || unread <= 0 || total <= 0 || pageSize <= 0) {
            return 1;
        }
        // Oldest first, the unread episodes are the last places. Total 45, unread 5 and page size
        // 20 give index 40 and page 40 / 20 + 1 = 3. More unread than total clamps the index to 0,
        // which gives page 1.
        int firstUnreadIndex = Math.max(total - unread, 0);
        return firstUnreadIndex / pageSize + 1;
    }

    /**
     * Marks the tracks of one loaded page that are among the album's newest unreadCount episodes.
     * A track's place in the whole album is (pageId - 1) * pageSize + its index on the page; when
     * the list is oldest first the newest episodes are the last totalCount places.
     */
    public static void stampNewFlag(int unreadCount, int pageId, int totalCount, boolean newestFirst,
                                    int maxPageId, List<TrackM> tracks, int pageSize) {
        // Pages outside 1..maxPageId are skipped; a maxPageId below 1 still allows page 1.
        if (tracks == null || pageId < 1 || pageId > Math.max(maxPageId, 1)) {
            return;
        }
        for (int i = 0; i < tracks.size(); i++) {
            int place = (pageId - 1) * pageSize + i;
            // Newest first, places 0 to unreadCount - 1 are new. Oldest first with totalCount 45
            // and unreadCount 5, places 40 to 44 are new; page 3 of size 20 starts at place 40, so
            // its first 5 tracks are flagged.
            boolean isNew = newestFirst ? place < unreadCount : place >= totalCount - unreadCount;
            // Every track on the page is set, so flags from an earlier pass are cleared. An
            // unreadCount of 0 or less flags none.
            tracks.get(i).setNewTrack(unreadCount > 0 && isNew);
        }
    }
}
