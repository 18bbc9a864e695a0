/*
 * Starts automatic downloads of new episodes for subscribed albums, either for one album or for a
 * server-supplied list of tracks grouped by album, but only when the "enable_auto_download"
 * preference is on. One shared callback is registered with DownloadTools and keeps a map from
 * album id to the tracks queued for that album. When every track in an album's list has finished,
 * it may post a notification, depending on the notify preferences and night hours. It drops that
 * album's entry and unregisters itself once the map is empty. Deleting any tracked track drops its
 * album's entry without a notification.
 */
package com.ximalaya.ting.himalaya.manager.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.downloadservice.base.IDownloadStatus;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.image.ImageLoadCallback;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.track.DownloadTrackModel;
import com.ximalaya.ting.himalaya.data.response.track.TrackDetailModel;
import com.ximalaya.ting.himalaya.db.dao.AlbumDao;
import com.ximalaya.ting.himalaya.downloadservice.core.DownloadListener;
import com.ximalaya.ting.himalaya.utils.DownloadTools;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;
import com.ximalaya.ting.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AutoDownloadManager {
    /**
     * Minimum gap in milliseconds between two album-less requests. Only the albumId <= 0 branch
     * checks it: calls at t=0 and t=4000 send one request, and a call at t=10000 sends the next.
     */
    private static final long MIN_GAP_BETWEEN_DOWNLOADS = 10000;
    /**
     * Created lazily by getInstance and shared by all callers, so the callback map and
     * lastDownloadTime outlive each call.
     */
    private static AutoDownloadManager instance;
    /**
     * A single callback instance is reused for every batch, so albums queued by separate calls
     * accumulate in one map. Adding the same listener again on each call relies on DownloadTools
     * to handle the repeat registration.
     */
    private final AutoDownloadCallback mAutoDownloadCallback = new AutoDownloadCallback();
    /**
     * Set before the request is sent, so a request that fails still blocks the next album-less
     * call for the full gap.
     */
    private long lastDownloadTime = 0;

    /**
     * Double-checked creation: the null test outside the lock skips locking once the instance
     * exists, and the test inside stops two threads that both saw null from each creating one.
     */
    public static AutoDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AutoDownloadManager.class) {
                if (instance == null) {
                    instance = new AutoDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * A positive albumId fetches that album's download list. Zero or a negative id fetches the
     * general auto-download list, rate-limited by MIN_GAP_BETWEEN_DOWNLOADS. Nothing happens
     * without a network. The preference and subscription checks run only once the response
     * arrives.
     */
    public void startAutoDownload(final long albumId) {
        if (!NetworkUtils.isNetworkAvailable(AppConfig.context)) {
            return;
        }

        if (albumId > 0) {
            // Locale.US keeps the formatted numbers in ASCII digits whatever the device locale.
            // The album id fills the first slot and the fixed values 3 and 1 fill the next two.
            ApiClient.getInstance().request(String.format(Locale.US, "imobile-download/mobile/download/v2/album/%1$d/%2$d/%3$d/true", albumId, 3, 1))
                    .execute(new ApiCallback<DownloadTrackModel>() {
                        @Override
                        protected void onSuccess(DownloadTrackModel responses) {
                            if (responses.getData() == null) {
                                return;
                            }
                            List<Track> list = responses.getData().convertToTrackList();

                            // The preference is read when the response arrives, not when the
                            // request is sent, so turning it off in between stops the download.
                            boolean enableAutoDownload = PreferenceHelper.getInstance().getBoolean("enable_auto_download", false);
                            // The subscription is checked again at response time, so an album
                            // unsubscribed while the request was pending is skipped.
                            if (enableAutoDownload && AlbumDao.getInstance().isAlbumSubscribed(albumId)) {
                                if (!list.isEmpty()) {
                                    autoDownloadList(list, albumId);
                                }
                            }
                        }
                    });
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastDownloadTime < MIN_GAP_BETWEEN_DOWNLOADS) {
                return;
            }
            lastDownloadTime = currentTime;

            // Only the first page is requested, capped at 150 tracks, so any tracks beyond that
            // are not considered on this call.
            ApiClient.getInstance().request("imobile-download/autoDownload/v1/listTrack")
                    .addParam("pageId", 1).addParam("pageSize", 150).execute(new ApiCallback<ApiResponse<BaseListModel<TrackDetailModel.DataModel>>>() {
                @Override
                protected void onSuccess(ApiResponse<BaseListModel<TrackDetailModel.DataModel>> responses) {
                    if (responses == null || responses.getData() == null ||
                            responses.getData().list == null || responses.getData().list.isEmpty()) {
                        return;
                    }

                    boolean enableAutoDownload = PreferenceHelper.getInstance().getBoolean("enable_auto_download", false);
                    if (enableAutoDownload) {
                        List<Track> tracks = new ArrayList<>();
                        for (TrackDetailModel.DataModel dataModel : responses.getData().list) {
                            Track track = dataModel.convertToTrack();
                            // Keeps a track only if its album is present and subscribed and its
                            // data id is positive. Dropping tracks with a null album lets the
                            // grouping step call getAlbum() without a null check.
                            if (dataModel.album != null && AlbumDao.getInstance().isAlbumSubscribed(dataModel.album.getAlbumId()) && track.getDataId() > 0) {
                                tracks.add(track);
                            }
                        }
                        autoDownloadList(tracks);
                    }
                }
            });
        }
    }

    /**
     * Lets other code drop tracks from the callback's bookkeeping; the callback applies the
     * album-level removal rules.
     */
    public void removeAutoDownloadTasks(List<Track> tracks) {
        mAutoDownloadCallback.removeAutoDownloadTracks(tracks);
    }

    /**
     * DownloadTools decides which tracks of the album may be auto-downloaded. The whole filtered
     * list is stored for the album, including tracks not in DOWNLOAD_TODO, so the album counts as
     * complete only when each of them is marked finished. The callback is registered before any
     * task is queued, so the start and completion events of the new tasks reach it.
     */
    private void autoDownloadList(final List<Track> list, long albumId) {
        List<Track> autoDownloadTracks = DownloadTools.getCanAutoDownloadTracksInAlbum(albumId, list);
        if (autoDownloadTracks.isEmpty()) {
            return;
        }
        mAutoDownloadCallback.addDownloadTask(albumId, autoDownloadTracks);
        DownloadTools.addDownloadListener(mAutoDownloadCallback);
        List<Track> realAutoTracks = new ArrayList<>();
        for (Track track : autoDownloadTracks) {
            // Only tracks not yet queued are flagged and queued; tracks already downloading or
            // finished are left alone. The flag is what onStartNewTask checks before logging.
            if (track.getDownloadStatus() != IDownloadStatus.DOWNLOAD_TODO) {
                continue;
            }
            track.setAutoDownload(true);
            realAutoTracks.add(track);
        }
        // This single-album path queues through addTasksWithoutCheckWifi, while the multi-album
        // path uses addTaskList.
        DownloadTools.addTasksWithoutCheckWifi(realAutoTracks);
    }

    /**
     * Groups the tracks by album id, filters each group, and removes rejected tracks from the
     * caller's list before queuing what remains. For example, tracks A1 and A2 from album 5 and B1
     * from album 9 give the map {5:[A1,A2], 9:[B1]}.
     */
    private void autoDownloadList(List<Track> list) {
        Map<Long, List<Track>> map = new HashMap<>();
        for (Track t : list) {
            List<Track> tmp = map.get(t.getAlbum().getAlbumId());
            if (tmp == null) {
                tmp = new ArrayList<>();
                tmp.add(t);
                map.put(t.getAlbum().getAlbumId(), tmp);
            } else {
                tmp.add(t);
            }
        }

        Set<Map.Entry<Long, List<Track>>> entrySet = map.entrySet();
        for (Map.Entry<Long, List<Track>> entry : entrySet) {
            // The per-album filter runs on the grouped sublist. Removing rejected tracks from list
            // is safe inside this loop because the loop iterates over the map's own sublists, not
            // list itself.
            List<Track> autoDownloadTracks = DownloadTools.getCanAutoDownloadTracksInAlbum(entry.getKey(), entry.getValue());
            for (Track t : entry.getValue()) {
                if (!autoDownloadTracks.contains(t) || t.getDownloadStatus() != IDownloadStatus.DOWNLOAD_TODO) {
                    list.remove(t);
                } else {
                    t.setAutoDownload(true);
                }
            }
            // A put for an album id already in the map replaces the older track list, so only the
            // latest batch for that album is awaited.
            mAutoDownloadCallback.addDownloadTask(entry.getKey(), autoDownloadTracks);
        }

        DownloadTools.addDownloadListener(mAutoDownloadCallback);
        // By now list holds only tracks that passed their album's filter, were in DOWNLOAD_TODO
        // and are flagged as auto downloads.
        DownloadTools.addTaskList(list, null);
    }

    /**
     * The map from album id to expected tracks is the callback's only state. Entries leave it on
     * completion, on deletion of a member track, or through removeAutoDownloadTracks.
     */
    private static class AutoDownloadCallback implements DownloadListener.Callback {
        private final Map<Long, List<Track>> autoDownloadTasks = new HashMap<>();

        public void addDownloadTask(long albumId, List<Track> tracks) {
            autoDownloadTasks.put(albumId, tracks);
        }

        @Override
        public void onUpdateTrack(@Nullable Track track) {
        }

        @Override
        public void onComplete(@NonNull Track track) {
            // Completions of tracks without an album, or of albums this manager did not queue, are
            // ignored.
            if (track.getAlbum() == null || !autoDownloadTasks.containsKey(track.getAlbum().getAlbumId())) {
                return;
            }

            long albumId = track.getAlbum().getAlbumId();
            List<Track> tasks = autoDownloadTasks.get(albumId);
            if (tasks == null || tasks.isEmpty()) {
                autoDownloadTasks.remove(albumId);
                return;
            }

            // indexOf matches through Track.equals. The finished status is set on the stored
            // instance, which is what the all-finished loop below inspects.
            int index = tasks.indexOf(track);
            if (index < 0) {
                return;
            }
            tasks.get(index).setDownloadStatus(IDownloadStatus.DOWNLOAD_FINISH);

            // notify only once every track of the album has finished
            for (Track t : tasks) {
                if (t.getDownloadStatus() != IDownloadStatus.DOWNLOAD_FINISH) {
                    return;
                }
            }

            // The album entry is removed whether or not a notification is sent, so each album is
            // announced at most once per batch.
            if (isNotifyEnabled(albumId)) {
                sendNotification(track.getAlbum(), tasks);
            }

            autoDownloadTasks.remove(albumId);
            // The listener is unregistered once no albums are tracked; the next autoDownloadList
            // call registers it again.
            if (autoDownloadTasks.isEmpty()) {
                DownloadTools.removeDownloadListener(this);
            }
        }

        @Override
        public void onError(@NonNull Track track) {
            // do nothing
        }

        @Override
        public void onStartNewTask(@NonNull Track track) {
            // Only tracks flagged by autoDownloadList produce the "enter queue" analytics event;
            // manual downloads pass through silently.
            if (track.isAutoDownload()) {
                ViewDataModel viewDataModel = new ViewDataModel();
                viewDataModel.itemType = "enter queue";
                viewDataModel.sectionType = "auto download";
                viewDataModel.itemId = String.valueOf(track.getDataId());
                new DataTrack.Builder().event("Performance").viewDataModel(viewDataModel).build();
            }
        }

        @Override
        public void onDownloadProgress(@NonNull Track track) {
        }

        @Override
        public void onDelete(@Nullable Track track) {
            // A null track is treated as a bulk delete. State is cleared only when DownloadTools
            // reports no unfinished task; otherwise the map is kept.
            if (track == null) {
                if (!DownloadTools.hasUnFinishDownloadTask()) {
                    autoDownloadTasks.clear();
                    DownloadTools.removeDownloadListener(this);
                }
                return;
            }

            if (track.getAlbum() == null || !autoDownloadTasks.containsKey(track.getAlbum().getAlbumId())) {
                return;
            }

            long albumId = track.getAlbum().getAlbumId();
            List<Track> tasks = autoDownloadTasks.get(albumId);
            // Deleting a single tracked episode drops its whole album entry, so that album will
            // not trigger a completion notification.
            if (tasks == null || !tasks.contains(track)) {
                return;
            }

            autoDownloadTasks.remove(albumId);
            if (autoDownloadTasks.isEmpty()) {
                DownloadTools.removeDownloadListener(this);
            }
        }

        /**
         * All three checks must pass: the global new-episode setting, the per-album setting, and,
         * if night mode is on, an hour of day outside 0 to 7 inclusive. For example, a completion
         * at 7:45 gives HOUR_OF_DAY 7 and is suppressed, while 8:00 gives 8 and is allowed.
         */
        private boolean isNotifyEnabled(long albumId) {
            PreferenceHelper helper = PreferenceHelper.getInstance();
            boolean notifyEnabled = helper.getBoolean("key_enable_notify_new_episode");
            if (!notifyEnabled) {
                return false;
            }

            if (!AlbumDao.getInstance().isAlbumNotifyEnabled(albumId)) {
                return false;
            }

            boolean noDisturbAtNight = helper.getBoolean("key_no_disturb_at_night");
            if (noDisturbAtNight) {
                int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (currentHour >= 0 && currentHour <= 7) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Applies the onDelete rule for each given track: the first tracked track of an album
         * removes that album's whole entry.
         */
        private void removeAutoDownloadTracks(List<Track> tracks) {
            if (tracks == null || tracks.isEmpty()) {
                return;
            }

            for (Track track : tracks) {
                if (track.getAlbum() == null || !autoDownloadTasks.containsKey(track.getAlbum().getAlbumId())) {
                    return;
                }
                long albumId = track.getAlbum().getAlbumId();
                List<Track> tasks = autoDownloadTasks.get(albumId);
                if (tasks == null || !tasks.contains(track)) {
                    continue;
                }
                autoDownloadTasks.remove(albumId);
                if (autoDownloadTasks.isEmpty()) {
                    DownloadTools.removeDownloadListener(this);
                }
            }
        }

        /**
         * The two push analytics events are logged before the NotificationManager is looked up, so
         * they are recorded even when nothing is shown.
         */
        private void sendNotification(SubordinatedAlbum album, List<Track> tasks) {
            new DataTrack.Builder().pushType("auto-download").event("Push Received").build();
            new DataTrack.Builder().pushType("auto-download").event("Push Impression").build();

            final NotificationManager notificationManager = (NotificationManager) AppConfig.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }

            // group summary notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(AppConfig.context, "download");
                builder.setContentTitle("PodPlayer").setContentText(AppConfig.context.getString(R.string.notify_auto_download_title)).setGroup("downloads").setGroupSummary(true).setAutoCancel(true);
                builder.setSmallIcon(R.drawable.ic_notification_small);
                Intent intent = new Intent(AppConfig.context, MainActivity.class);
                intent.putExtra("album_id", -1);
                intent.putExtra("key_album_title", "");
                PendingIntent pendingIntent = PendingIntent.getActivity(AppConfig.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);
                Notification notification = builder.build();
                try {
                    // A failure to post is swallowed, so the per-album notification below is still
                    // attempted.
                    notificationManager.notify(0, notification);
                } catch (Exception e) {
                    //ignore
                }
            }

            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AppConfig.context, "download");
            // The plural form is chosen by the number of tasks. The count and album title are
            // passed as format arguments.
            mBuilder.setContentTitle(AppConfig.context.getString(R.string.notify_auto_download_title) + "\uD83D\uDCA1").setContentText(AppConfig.context.getResources().getQuantityString(R.plurals.notify_auto_download_message, tasks.size(), tasks.size(), album.getAlbumTitle())).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_SOUND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setSmallIcon(R.drawable.ic_notification_small);
            } else {
                mBuilder.setSmallIcon(R.drawable.ic_notification_normal);
            }

            Intent intent = new Intent(AppConfig.context, MainActivity.class);
            intent.putExtra("album_id", album.getAlbumId());
            intent.putExtra("key_album_title", album.getAlbumTitle());
            // The album id, cast to int, serves as both the PendingIntent request code and the
            // notification id. Each album therefore gets its own notification, and a later one for
            // the same album replaces it, with FLAG_UPDATE_CURRENT refreshing the extras. Ids
            // outside the int range are truncated by the cast.
            PendingIntent pendingIntent = PendingIntent.getActivity(AppConfig.context, (int) album.getAlbumId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent).setGroup("downloads").setAutoCancel(true);

            // the album notification is only shown once the cover has loaded
            String coverUrl = !TextUtils.isEmpty(album.getCoverUrlMiddle()) ? album.getCoverUrlMiddle() : album.getCoverUrlSmall();
            // The middle-size cover is used when present and the small cover otherwise. A null
            // bitmap or a failed load means the album notification is never posted, though the
            // summary may already be showing.
            ImageLoader.getInstance().load(coverUrl).listen(new ImageLoadCallback() {
                @Override
                public void onLoadComplete(Bitmap bitmap) {
                    if (bitmap != null) {
                        mBuilder.setLargeIcon(bitmap);
                        Notification notification = mBuilder.build();
                        try {
                            notificationManager.notify((int) album.getAlbumId(), notification);
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }

                @Override
                public void onLoadFailed(Exception e) {
                    // do nothing
                }
            }).start();
        }
    }
}
