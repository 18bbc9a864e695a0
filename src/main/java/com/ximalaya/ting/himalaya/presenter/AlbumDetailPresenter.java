/*
 * Runs the album screens' server requests through two clients. The Retrofit NetService handles
 * album detail, the owner's episode pages, deletes, and following or unfollowing. ApiClient
 * requests tagged with this presenter handle the public episode pages, upload states, the points
 * purchase and the purchase lookup. Results go to an AlbumDetailView, or, for the downloaded album
 * screen, to an AlbumSubscribeView through subscribeViewCallback. The AlbumSubscribeView
 * constructor leaves mService unset, so init must run before any of that screen's calls. onDestroy
 * cancels the tracked Retrofit call, every tagged request and any pending purchase retry.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.ApiResponse;
import com.evbevo.ting.base.network.BaseResponse;
import com.evbevo.ting.datatrack.AlbumModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.AlbumDetailView;
import com.ximalaya.ting.himalaya.contract.AlbumSubscribeView;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.Album.TrackModel;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.pay.ResOrderInfo;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;
import com.ximalaya.ting.himalaya.manager.AuthorizeChangeManager;

import retrofit2.Call;

/**
 * Server work of the album screens: the album itself (album page, unlock page), pages of its
 * episodes (episode list; the owner's own album through the creator API), deleting an episode,
 * the transcoding state of new uploads, and buying the album with points.
 */
public class AlbumDetailPresenter extends BasePresenter<AlbumDetailView> {

    /** Own episodes still being transcoded: trackIds=1,2,3 gives their current states. */
    static final String PATH_TRACK_STATES = "iugc/track/states";
    /** How often a purchase is looked for among the account's purchases before giving up. */
    static final int PURCHASE_QUERY_TRIES = 3;

    /**
     * The AlbumDetailView constructor sets it, but the AlbumSubscribeView constructor does not.
     * For that screen only init sets it, so a load before init throws NullPointerException.
     */
    private NetManager.NetService mService;
    /** The downloaded album screen, when this presenter serves it instead of an AlbumDetailView. */
    private AlbumSubscribeView mSubscribeView;
    /**
     * A main-looper handler that schedules purchase retries. onDestroy clears all of its pending
     * posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The owner's episode-page request in flight, or null. Only loadMyAlbumTracks sets it, but
     * both episode loads cancel it.
     */
    private Call<AlbumDetailModel> mTracksCall;

    public AlbumDetailPresenter(AlbumDetailView view) {
        super(view);
        mService = HttpManager.getInstance().getService();
    }

    public AlbumDetailPresenter(Context context, AlbumSubscribeView view) {
        // mView is null here, so the AlbumDetailView callbacks in this class report nothing for
        // this screen.
        super(context, null);
        mSubscribeView = view;
    }

    /** Readies the server calls of the downloaded album screen. */
    public void init() {
        mService = HttpManager.getInstance().getService();
    }

    /** The downloaded album screen's load: the album with one page of its episodes. */
    public void loadAlbumDetail(long albumId, int pageId, int pageSize) {
        // Uses subscribeViewCallback kind 0, which also rejects a reply whose data is null.
        mService.getAlbumDetail(ApiConstants.getApiAlbumDetail(), albumId, pageId, pageSize).enqueue(subscribeViewCallback(0));
    }

    public void subscribeAlbum(long albumId) {
        mService.subscribeAlbum(ApiConstants.getApiSubscribe(), albumId, "android").enqueue(subscribeViewCallback(1));
    }

    public void unsubscribeAlbum(long albumId) {
        mService.unsubscribeAlbum(ApiConstants.getApiUnsubscribe(), albumId, "android").enqueue(subscribeViewCallback(2));
    }

    /** kind 0: album detail, 1: follow, 2: unfollow. A reply with a non-zero ret is an error. */
    private <M> HttpCallback<M> subscribeViewCallback(final int kind) {
        return new HttpCallback<M>() {
            @Override
            public void onSuccess(M data) {
                // M is a BaseModel for follow and unfollow and an AlbumDetailModel for the detail
                // load. ret and msg are read from whichever type arrived; any other type fails the
                // cast.
                int ret = data instanceof BaseModel ? ((BaseModel) data).getRet() : ((AlbumDetailModel) data).getRet();
                String msg = data instanceof BaseModel ? ((BaseModel) data).getMsg() : ((AlbumDetailModel) data).getMsg();
                // A non-zero ret, or a detail reply without data, goes down the error path with
                // ret as the code. For example, ret 0 with null data reports the code "0".
                if (ret != 0 || (kind == 0 && ((AlbumDetailModel) data).getData() == null)) {
                    onError(String.valueOf(ret), msg);
                } else if (mSubscribeView != null) {
                    // kind picks the view method. A successful follow is reported through
                    // setupRefreshLayout and a successful unfollow through isFooterVisible.
                    if (kind == 0) {
                        mSubscribeView.onAlbumDetailLoaded((AlbumDetailModel) data);
                    } else if (kind == 1) {
                        mSubscribeView.setupRefreshLayout();
                    } else {
                        mSubscribeView.isFooterVisible();
                    }
                }
            }

            @Override
            public void onError(String code, String msg) {
                // Errors are dropped when no AlbumSubscribeView is set, which is also the case
                // after onDestroy.
                if (mSubscribeView == null) {
                    return;
                }
                if (kind == 0) {
                    mSubscribeView.onAlbumDetailError(code, msg);
                } else if (kind == 1) {
                    mSubscribeView.onSubscribeError(code, msg);
                } else {
                    mSubscribeView.onUnsubscribeError(code, msg);
                }
            }
        };
    }

    /**
     * The album page's load. A free album is read from the plain album address (album and owner);
     * a paid one from the detail address, which also carries what the signed-in account may play.
     * withTracks asks for the first page of episodes with it.
     */
    public void loadAlbumDetail(long albumId, boolean withTracks, boolean isFree) {
        // How the address is chosen: a free album without tracks uses the simple info address. A
        // paid album without tracks uses the detail address with page size 1. Any call with tracks
        // asks the detail address for page 1 with size 20.
        Call<AlbumDetailModel> call = isFree && !withTracks
                ? mService.getSimpleAlbumInfo(ApiConstants.getApiAlbumSimpleInfo(), albumId)
                : mService.getAlbumDetail(ApiConstants.getApiAlbumDetail(), albumId, 1, withTracks ? 20 : 1);
        call.enqueue(detailCallback());
    }

    /** The unlock page's load: the album with its first page of episodes. */
    public void loadAlbumDetail(long albumId) {
        // withTracks true always selects the detail address, whatever the album's price.
        loadAlbumDetail(albumId, true, false);
    }

    /** The account's access to a paid album changed: the album is read again for the page. */
    public void refreshAuthorizeInfo(long albumId) {
        // (false, false) always takes the detail address with one episode, so the reply carries
        // the account's current access.
        loadAlbumDetail(albumId, false, false);
    }

    private HttpCallback<AlbumDetailModel> detailCallback() {
        return new HttpCallback<AlbumDetailModel>() {
            @Override
            public void onSuccess(AlbumDetailModel data) {
                if (mView == null) {
                    return;
                }
                // ret 0 is not enough: data and its album must both be present before the page
                // receives the model.
                if (data.getRet() != 0 || data.getData() == null || data.getData().album == null) {
                    mView.onAlbumDetailFailed(data.getRet(), data.getMsg());
                } else {
                    mView.onAlbumDetailLoaded(data);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    // A non-numeric code from the transport becomes -1 through toInt.
                    mView.onAlbumDetailFailed(toInt(code), msg);
                }
            }
        };
    }

    /**
     * One page of the album's episodes for the episode list. ascending keeps the album's own order
     * (else it is reversed); sortType 1 lists all episodes, 2 the free ones, 3 the members' ones.
     * newTrackCount and isFirst only shape how the list marks new episodes, which it does itself.
     */
    public void loadAlbumTracks(long albumId, boolean ascending, int pageId, int pageSize, int newTrackCount,
                                int sortType, boolean isFirst) {
        // Drops a pending owner-list call. An earlier public-list request is not cancelled here;
        // only onDestroy cancels it, through the tag.
        cancelTracksCall();
        ApiClient.getInstance().get(ApiConstants.PATH_ALBUM_EPISODES)
                .tag(this)
                .param("albumId", albumId)
                .param("defaultOrder", ascending)
                .param("pageId", pageId)
                .param("pageSize", pageSize)
                .param("sortType", sortType)
                .execute(new ApiCallback<AlbumDetailModel>() {
                    @Override
                    protected void onSuccess(AlbumDetailModel response) {
                        if (mView != null) {
                            mView.onAlbumDetailSuccess(response);
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            mView.onAlbumDetailError(response.getRet(), response.getMsg());
                        }
                    }
                });
    }

    /** The same page for the signed-in owner's own album, private episodes included. */
    public void loadMyAlbumTracks(long albumId, boolean ascending, int pageIndex, int pageSize, int sortType,
                                  boolean isFirst) {
        cancelTracksCall();
        // Tracked in mTracksCall so that a newer load or onDestroy can cancel it. pageIndex and
        // ascending are passed to the creator API by position.
        mTracksCall = mService.getMyAlbumDetail(ApiConstants.getApiUgcAlbumDetail(), albumId, pageIndex, pageSize, ascending);
        mTracksCall.enqueue(new HttpCallback<AlbumDetailModel>() {
            @Override
            public void onSuccess(AlbumDetailModel data) {
                mTracksCall = null;
                if (mView == null) {
                    return;
                }
                if (data.getRet() != 0 || data.getData() == null) {
                    mView.onAlbumDetailError(data.getRet(), data.getMsg());
                } else {
                    mView.onAlbumDetailSuccess(data);
                }
            }

            @Override
            public void onError(String code, String msg) {
                mTracksCall = null;
                if (mView != null) {
                    mView.onAlbumDetailError(toInt(code), msg);
                }
            }
        });
    }

    /**
     * Nulling the field after cancel lets later checks see that nothing is pending.
     */
    private void cancelTracksCall() {
        if (mTracksCall != null) {
            mTracksCall.cancel();
            mTracksCall = null;
        }
    }

    /** trackIds: ids joined by commas, e.g. "12,15". */
    public void queryTrackProcessStates(String trackIds) {
        // Null or empty ids stop here, with no request and no view callback.
        if (TextUtils.isEmpty(trackIds)) {
            return;
        }
        ApiClient.getInstance().get(PATH_TRACK_STATES)
                .tag(this)
                .param("trackIds", trackIds)
                .execute(new ApiCallback<BaseListModel<TrackModel>>() {
                    @Override
                    protected void onSuccess(BaseListModel<TrackModel> response) {
                        // The view hears only about replies that carry a list.
                        if (mView != null && response.list != null) {
                            mView.onTrackProcessStatesLoaded(response.list);
                        }
                    }
                });
    }

    public void deleteTrack(final long trackId) {
        mService.deleteTrack(ApiConstants.getApiUgcTrackDelete(), trackId).enqueue(new HttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                if (mView == null) {
                    return;
                }
                // The transport succeeded, but ret carries the server's refusal. It is reported
                // through the same method as a network error.
                if (data.getRet() != 0) {
                    mView.onDeleteTrackError(data.getRet(), data.getMsg());
                } else {
                    // trackId is the id captured when the delete started.
                    mView.onTrackDeleted(trackId);
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (mView != null) {
                    mView.onDeleteTrackError(toInt(code), msg);
                }
            }
        });
    }

    /**
     * Buys the album with the account's points. host is the screen the order belongs to: replies
     * that come after it is gone are dropped.
     */
    public void createOrder(Object host, long albumId) {
        ApiClient.getInstance().post(ApiConstants.PATH_BUY_ALBUM)
                .tag(this)
                .lifecycle(host instanceof LifecycleOwner
                        ? ((LifecycleOwner) host).getLifecycle() : null)
                .param("albumId", albumId)
                .execute(new ApiCallback<ApiResponse<ResOrderInfo>>() {
                    @Override
                    protected void onSuccess(ApiResponse<ResOrderInfo> response) {
                        if (mView == null) {
                            return;
                        }
                        mView.onOrderCreated(response.getData());
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            mView.onOrderFailed(response.getRet(), response.getMsg());
                        }
                    }
                });
    }

    /**
     * Looks for the order among the account's purchases. Found: the album is unlocked here and the
     * other screens are told. Not found yet: asked again a second later, up to
     * {@link #PURCHASE_QUERY_TRIES} times in all.
     */
    public void queryPurchaseResult(final String merchantOrderNo, final long albumId, final AlbumModel album,
                                    final int tries) {
        // Only the first page of 50 purchases is read, so the order must be on that page to be
        // found.
        ApiClient.getInstance().get(ApiConstants.PATH_PURCHASE_RECORDS)
                .tag(this)
                .param("pageId", 1)
                .param("pageSize", 50)
                .execute(new ApiCallback<JsonObject>() {
                    @Override
                    protected void onSuccess(JsonObject response) {
                        if (mView == null) {
                            return;
                        }
                        JsonObject purchase = findPurchase(response, merchantOrderNo);
                        if (purchase != null) {
                            if (album != null) {
                                // The caller's AlbumModel is marked authorized in place, so
                                // anything holding that same object sees it unlocked.
                                album.setAuthorized(true);
                            }
                            mView.onPurchaseSucceed(purchase);
                            // The other screens learn of the change through
                            // AuthorizeChangeManager, with the continuous-subscribe status set to
                            // none.
                            AuthorizeChangeManager.notifyAuthorizeChanged(albumId, true,
                                    AuthorizeChangeManager.ContinuousSubscribeStatus.CONTINUOUS_SUBSCRIBE_NONE);
                        } else if (tries + 1 < PURCHASE_QUERY_TRIES) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the main looper. If the presenter is destroyed
                                    // first, onDestroy removes this post.
                                    queryPurchaseResult(merchantOrderNo, albumId, album, tries + 1);
                                }
                            }, 1000);
                        } else {
                            // -1 marks a purchase still missing after every try.
                            mView.onPurchaseFailed(-1, "purchase not found");
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (mView != null) {
                            // A failed lookup is reported at once and is not retried.
                            mView.onPurchaseFailed(response.getRet(), response.getMsg());
                        }
                    }
                });
    }

    /**
     * Returns the first entry of page.list whose merchantOrderNo equals the given one. A null
     * page, a missing list or a null order number gives null, and entries without the field are
     * skipped.
     */
    static JsonObject findPurchase(JsonObject page, String merchantOrderNo) {
        JsonArray list = page == null ? null : page.getAsJsonArray("list");
        if (list == null || merchantOrderNo == null) {
            return null;
        }
        for (JsonElement element : list) {
            JsonObject purchase = element.getAsJsonObject();
            if (purchase.has("merchantOrderNo") && merchantOrderNo.equals(purchase.get("merchantOrderNo").getAsString())) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Turns a transport error code into an int for the view. For example, "404" gives 404, and a
     * non-numeric or null code gives -1.
     */
    static int toInt(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first, so any reply still arriving finds no AlbumSubscribeView.
        mSubscribeView = null;
        cancelTracksCall();
        ApiClient.getInstance().cancel(this);
        // Removes scheduled purchase retries, which would otherwise start new requests after
        // teardown.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
