/*
 * Moves the app's local store between the guest database and the logged-in user's database
 * whenever the login state changes, and can carry guest play history, subscriptions and favorites
 * over to the user. handleUserDataAfterLoginOrLogout is the entry point: it either switches at
 * once or asks the user, then runs switchDbWithoutSync or switchDbWithSync. The sync path reads
 * the guest rows before switching. It then inserts history and merges subscriptions, followed by
 * favorites, first fetching the server's paged lists when the user's table is empty. Finally it
 * uploads the merged IDs as comma-separated batches, and each branch ends by posting change events
 * through EventDispatcher.
 */
package com.ximalaya.ting.himalaya.data;

import android.app.Activity;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.common.account.UserManager;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.event.FavoriteChangeEvent;
import com.ximalaya.ting.himalaya.data.event.LoginStateChangeEvent;
import com.ximalaya.ting.himalaya.data.event.SubscribeChangeEvent;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.ListModel;
import com.ximalaya.ting.himalaya.data.response.favorite.FavoriteItemResult;
import com.ximalaya.ting.himalaya.data.response.subscribe.SubscribedModel;
import com.ximalaya.ting.himalaya.db.dao.DbManager;
import com.ximalaya.ting.himalaya.db.entity.AlbumEntity;
import com.ximalaya.ting.himalaya.db.entity.EntityConverter;
import com.ximalaya.ting.himalaya.db.entity.FavoriteEntity;
import com.ximalaya.ting.himalaya.db.entity.HistoryEntity;
import com.ximalaya.ting.himalaya.db.entity.SubscribeEntity;
import com.ximalaya.ting.himalaya.db.entity.TrackEntity;
import com.ximalaya.ting.himalaya.db.manager.FavoriteManager;
import com.ximalaya.ting.himalaya.db.manager.HistoryManager;
import com.ximalaya.ting.himalaya.db.manager.SubscribeManager;
import com.ximalaya.ting.himalaya.http.ApiClient;
import com.ximalaya.ting.himalaya.http.RequestCallback;
import com.ximalaya.ting.himalaya.http.event.EventDispatcher;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据中心
 *
 */
public class DataEngine {
    /**
     * Lazily created by getInstance. It holds no other state, so every method works through the
     * manager singletons and the active database.
     */
    private static DataEngine instance = null;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test keeps two threads that both saw null from each building an instance.
     */
    public static DataEngine getInstance() {
        if (instance == null) {
            synchronized(DataEngine.class){
                if (instance == null){
                    instance = new DataEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 登录或退出之后处理用户数据（需要切换数据库，根据情况确定是否询问用户同步数据）
     * 1.当前是游客，且三张表都是空的，不询问，直接切换
     * 2.询问用户【同步/不同步】
     * 2.1 选择同步
     * 2.1.1 将当前的游客专辑订阅和收藏内容拿出来（先去数据库查，如果不是空的就使用该数据，如果是空的，就从服务端请求订阅列表先存到数据库中，然后再通过数据库查），
     * 切换到新用户的数据库
     * 2.1.2 上传订阅和收藏到服务器
     * 2.2 选择不同步
     * 2.2.1 将切换到新用户的数据库
     */
    public void handleUserDataAfterLoginOrLogout(final Activity activity) {
        // Logout never offers a sync, and switchDbWithoutSync chooses the target database from
        // getUserInfo.
        if (!UserManager.getInstance().isLoggedIn()) {
            // 退出登录
            switchDbWithoutSync();
        } else {
            // 登录
            if (HistoryManager.getInstance().getCount() == 0 && FavoriteManager.getInstance().getCount() == 0 && SubscribeManager.getInstance().getCount() == 0) {
                // 不提示同步并切库（游客没有数据）
                switchDbWithoutSync();
            } else {
                // 询问是否同步
                if (activity != null) {
                    // With a null activity this branch does nothing, so neither a switch nor any
                    // event happens. The dialog is not cancelable, so once it is shown one of the
                    // two buttons must run and a switch always follows.
                    CommonDialogBuilder.with(activity).setMessage(R.string.dialog_synchronise).setOkBtn(R.string.dialog_btn_sync, new CommonDialogBuilder.DialogCallback() {
                        @Override
                        public void onExecute() {
                            switchDbWithSync();
                        }
                    }).setCancelBtn(R.string.dialog_btn_no, new CommonDialogBuilder.DialogCallback() {
                        @Override
                        public void onExecute() {
                            // Declining still switches to the user's database, just without
                            // copying or uploading anything.
                            switchDbWithoutSync();
                        }
                    }).setCancelable(false).showConfirm();
                }
            }
        }
    }

    /**
     * Picks the database by uid, or the guest database when there is no user info, then posts
     * login-state, subscribe and favorite events so listeners reload from the newly active
     * database.
     */
    private void switchDbWithoutSync() {
        PersonalInfo userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo == null) {
            // 切换到游客数据库
            DbManager.switchDatabase(null);
        } else {
            // 切换到用户数据库
            DbManager.switchDatabase(userInfo.getUid());
        }
        // 发送登录状态变更通知
        EventDispatcher.getInstance().post(new LoginStateChangeEvent(UserManager.getInstance().isLoggedIn()));
        // 发送通知，订阅状态变化
        EventDispatcher.getInstance().post(new SubscribeChangeEvent(false, 0, false));
        // 发送通知，收藏状态变化
        EventDispatcher.getInstance().post(new FavoriteChangeEvent(false, 0, false));
    }

    /**
     * The guest lists are read before DbManager.switchDatabase because afterwards the same manager
     * instances serve the user's database, as the inserts below rely on.
     */
    private void switchDbWithSync() {
        final PersonalInfo userInfo = UserManager.getInstance().getUserInfo();
        // A logged-in state without user info falls back to the plain switch, with no sync.
        if (userInfo == null) {
            // 切换到游客数据库
            switchDbWithoutSync();
        } else {
            final SubscribeManager albumSubscriptionDb = SubscribeManager.getInstance();
            final FavoriteManager favoriteManager = FavoriteManager.getInstance();
            final HistoryManager subscribeRecordManager = HistoryManager.getInstance();
            List<HistoryEntity> historyList = subscribeRecordManager.queryAll();
            final List<SubscribeEntity> subscribeList = albumSubscriptionDb.queryAll();
            // 1.将本地游客收藏表读取出来
            // 2.如果该用户是首次同步数据，就请求服务端的数据写入收藏表中
            //    如果《不是》首次（即用户数据表不是空的），就直接将游客的收藏上传到新数据表
            final List<FavoriteEntity> favoriteTracks = favoriteManager.queryAll();
            // 1.切换数据库：切换为当前用户的数据库
            DbManager.switchDatabase(userInfo.getUid());
            // 发送登录成功通知
            EventDispatcher.getInstance().post(new LoginStateChangeEvent(true));
            // 2.游客的播放历史插入新用户的播放历史
            // 播放历史插入数据库
            for (HistoryEntity record : historyList) {
                // History is only copied into the local table; unlike subscriptions and favorites
                // it is never uploaded.
                subscribeRecordManager.insert(record);
            }


            // 3.游客的订阅和收藏插入新用户的数据表中并上传到服务器
            syncSubscribesAndFavorites(subscribeList, favoriteTracks);
        }
    }

    // 同步专辑订阅和声音收藏
    private void syncSubscribesAndFavorites(final List<SubscribeEntity> cachedSubscribeList, final List<FavoriteEntity> cachedFavoriteList) {
        // An empty user table triggers a fetch of the account's full subscription list first, so
        // the upload, which sends every row in the table, contains both the server's albums and
        // the guest's.
        final SubscribeManager subscribeManager = SubscribeManager.getInstance();
        if (subscribeManager.getCount() == 0) {
            // 数据库是空的，先请求
            requestSubscribeList(new OnSuccessListener<AlbumModel>() {
                @Override
                public void onSuccess(List<AlbumModel> result) {
                    List<AlbumEntity> subscribes = new ArrayList<>(result.size());
                    // Walking from the last index to the first reverses the server order, e.g. a
                    // result of [A, B, C] is inserted as C, B, A.
                    for (int i = result.size() - 1; i >= 0; i--) {
                        subscribes.add(EntityConverter.toAlbumEntity(result.get(i)));
                    }
                    subscribeManager.insertAlbums(subscribes);
                    // 然后将记录的游客的添加到新数据库
                    for (SubscribeEntity entity : cachedSubscribeList) {
                        subscribeManager.addSubscribe(entity.getAlbumId());
                    }
                    // 上传订阅专辑ID
                    uploadSubscriptions();
                    // 2.如果该用户是首次同步数据，就请求服务端的数据写入收藏表中
                    // 3.如果《不是》首次（即用户数据表不是空的），就直接将本地游客的收藏上传到新数据表
                    syncFavorites(cachedFavoriteList);
                }
            }, new OnErrorListener() {
                @Override
                public void onError(String errCode, String errMsg) {
                    // On a failed fetch the guest subscriptions are still added locally but
                    // nothing is uploaded. Only a subscribe event is posted, and the favorites
                    // sync still runs.
                    SnackbarUtil.showToast(null, errMsg);
                    // 将记录的游客的添加到新数据库
                    for (SubscribeEntity entity : cachedSubscribeList) {
                        subscribeManager.addSubscribe(entity.getAlbumId());
                    }
                    EventDispatcher.getInstance().post(new SubscribeChangeEvent(false, 0, false));
                    // 2.如果该用户是首次同步数据，就请求服务端的数据写入收藏表中
                    //    如果《不是》首次（即用户数据表不是空的），就直接将本地游客的收藏上传到新数据表
                    syncFavorites(cachedFavoriteList);
                }
            }, 1, new ArrayList<AlbumModel>());
        } else {
            // 数据库不是空的，直接添加游客的订阅数据
            for (SubscribeEntity entity : cachedSubscribeList) {
                // A non-empty table skips the fetch; the guest album IDs are added and then the
                // whole table is uploaded.
                subscribeManager.addSubscribe(entity.getAlbumId());
            }
            // 上传订阅专辑ID
            uploadSubscriptions();
            // 2.如果该用户是首次同步数据，就请求服务端的数据写入收藏表中
            //   如果《不是》首次（即用户数据表不是空的），就直接将本地游客的收藏上传到新数据表
            syncFavorites(cachedFavoriteList);
        }
    }

    // 同步声音收藏（本地游客的）
    private void syncFavorites(final List<FavoriteEntity> cachedFavoriteList) {
        // Follows the same flow as the subscriptions. Because it is only called after the
        // subscribe step finishes, including from that step's request callbacks, the two server
        // fetches never overlap.
        final FavoriteManager favoriteManager = FavoriteManager.getInstance();
        if (favoriteManager.getCount() == 0) {
            // 数据库是空的，先请求
            requestFavoriteList(new OnSuccessListener<FavoriteItemResult>() {
                @Override
                public void onSuccess(List<FavoriteItemResult> result) {
                    List<TrackEntity> tracks = new ArrayList<>(result.size());
                    // Reverses the server order as for albums, turning each FavoriteItemResult
                    // into a track through convertToTrack before building the entity.
                    for (int i = result.size() - 1; i >= 0; i--) {
                        tracks.add(EntityConverter.toTrackEntity(result.get(i).convertToTrack()));
                    }
                    favoriteManager.insertTracks(tracks);
                    // 然后将记录的游客的添加到新数据库
                    for (FavoriteEntity entity : cachedFavoriteList) {
                        favoriteManager.addFavorite(entity.getTrackId());
                    }
                    // 上传收藏声音ID
                    uploadFavorites();
                    // The success toast appears as soon as the upload is queued, before the
                    // upload's own result. An upload error later shows its own toast.
                    SnackbarUtil.showToast(null, R.string.toast_syncronize_success);
                }
            }, new OnErrorListener() {
                @Override
                public void onError(String errCode, String errMsg) {
                    // On a failed fetch, the guest favorites are kept locally without an upload,
                    // and only the error message is shown.
                    SnackbarUtil.showToast(null, errMsg);
                    // 将记录的游客的添加到新数据库
                    for (FavoriteEntity entity : cachedFavoriteList) {
                        favoriteManager.addFavorite(entity.getTrackId());
                    }
                    EventDispatcher.getInstance().post(new FavoriteChangeEvent(false, 0, false));
                }
            }, 1, new ArrayList<FavoriteItemResult>());
        } else {
            // 数据库不是空的，直接添加游客的收藏数据
            for (FavoriteEntity entity : cachedFavoriteList) {
                favoriteManager.addFavorite(entity.getTrackId());
            }
            // 上传收藏声音ID
            uploadFavorites();
            SnackbarUtil.showToast(null, R.string.toast_syncronize_success);
        }
    }

    /**
     * Receives the full list gathered across all pages, not a single page.
     */
    private interface OnSuccessListener<T> {
        void onSuccess(List<T> result);
    }

    private interface OnErrorListener {
        void onError(String errCode, String errMsg);
    }

    /**
     * Recursive paging with 20 items per page; callers start at page 1 with an empty list that
     * every recursive call shares and appends to. For example, with maxPageId 3, pages 1, 2 and 3
     * are requested one after another, then onSuccess runs once with up to 60 items. An error on
     * any page calls onError, and the pages already collected are not passed on.
     */
    private void requestSubscribeList(final OnSuccessListener<AlbumModel> onSuccess, final OnErrorListener onError, final int pageId, final List<AlbumModel> result) {
        ApiClient.getInstance().getService().getSubscribedAlbums(ApiConstants.getApiGetSubscribeList(), pageId, 20)
                .enqueue(new RequestCallback<SubscribedModel>(SubscribedModel.class) {
            @Override
            public void onSuccess(SubscribedModel object) {
                ListModel<AlbumModel> albumListModel = object.data.subscribeAlbumResult;
                result.addAll(albumListModel.list);
                // The stop test uses the server-reported pageId, while the next request uses the
                // local pageId + 1.
                if (albumListModel.pageId < albumListModel.maxPageId) {
                    // 再请求
                    requestSubscribeList(onSuccess, onError, pageId + 1, result);
                } else {
                    onSuccess.onSuccess(result);
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                onError.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Same paging scheme as requestSubscribeList, but the list and page fields sit directly on the
     * BaseListModel response instead of under data.
     */
    private void requestFavoriteList(final OnSuccessListener<FavoriteItemResult> onSuccess, final OnErrorListener onError, final int pageId, final List<FavoriteItemResult> result) {
        ApiClient.getInstance().getService().getFavoriteList(ApiConstants.getApiGetFavoriteList2(), pageId, 20)
                .enqueue(new RequestCallback<BaseListModel<FavoriteItemResult>>() {
            @Override
            public void onSuccess(BaseListModel<FavoriteItemResult> object) {
                result.addAll(object.list);
                if (object.pageId < object.maxPageId) {
                    // 再请求
                    requestFavoriteList(onSuccess, onError, pageId + 1, result);
                } else {
                    onSuccess.onSuccess(result);
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                onError.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Uploads every subscribe row of the active database, not only the guest ones, as one string:
     * albums 11, 22 and 33 become "11,22,33". An empty table sends no request and only posts the
     * event.
     */
    private void uploadSubscriptions() {
        List<SubscribeEntity> entities = SubscribeManager.getInstance().queryAll();
        if (entities.isEmpty()) {
            EventDispatcher.getInstance().post(new SubscribeChangeEvent(false, 0, false));
        } else {
            StringBuilder albumIds = new StringBuilder();
            for (SubscribeEntity entity : entities) {
                albumIds.append(entity.getAlbumId()).append(',');
            }
            // Drops the trailing comma left by the loop; the builder can't be empty here because
            // entities is non-empty.
            if (albumIds.length() > 0) {
                albumIds.deleteCharAt(albumIds.length() - 1);
            }
            ApiClient.getInstance().getService().batchSubscribe(ApiConstants.getApiBatchSubscribe(), albumIds.toString(), "android")
                    .enqueue(new RequestCallback<BaseModel>(BaseModel.class) {
                @Override
                public void onSuccess(BaseModel model) {
                    EventDispatcher.getInstance().post(new SubscribeChangeEvent(false, 0, false));
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    // The event is posted on failure too, so listeners refresh from the local
                    // table either way; only the error adds a toast.
                    EventDispatcher.getInstance().post(new SubscribeChangeEvent(false, 0, false));
                    SnackbarUtil.showToast(null, errMsg);
                }
            });
        }
    }

    /**
     * Mirrors uploadSubscriptions for track IDs, e.g. tracks 5 and 7 upload as "5,7", with the
     * same empty-table and error handling.
     */
    private void uploadFavorites() {
        List<FavoriteEntity> entities = FavoriteManager.getInstance().queryAll();
        if (entities.isEmpty()) {
            EventDispatcher.getInstance().post(new FavoriteChangeEvent(false, 0, false));
        } else {
            StringBuilder trackIds = new StringBuilder();
            for (FavoriteEntity entity : entities) {
                trackIds.append(entity.getTrackId()).append(',');
            }
            if (trackIds.length() > 0) {
                trackIds.deleteCharAt(trackIds.length() - 1);
            }
            ApiClient.getInstance().getService().batchFavorite(ApiConstants.getApiBatchFavorite(), trackIds.toString(), "android")
                    .enqueue(new RequestCallback<BaseModel>(BaseModel.class) {
                @Override
                public void onSuccess(BaseModel model) {
                    EventDispatcher.getInstance().post(new FavoriteChangeEvent(false, 0, false));
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    EventDispatcher.getInstance().post(new FavoriteChangeEvent(false, 0, false));
                    SnackbarUtil.showToast(null, errMsg);
                }
            });
        }
    }

}
