/*
 * Shows a purchase screen for a paid album, where a logged-in user can either buy permanent access
 * with the points balance or open a web page for a recurring subscription. The static start
 * methods pass either an album model, or an album id with a track and track list. The presenter
 * then loads the album detail, which fills the title, tags, cover and price option through
 * applyAlbumProduct. Two listeners, registered in onViewCreated and removed in onDestroyView, keep
 * the balance text current and react to authorization changes for this album. A permanent purchase
 * creates an order and queries its result one second later; on success the start type decides
 * whether the track is marked authorized and downloaded or played.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.base.LoginManager;
import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constants.H5Urls;
import com.ximalaya.ting.himalaya.contract.AlbumDetailView;
import com.ximalaya.ting.himalaya.presenter.AlbumDetailPresenter;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumDetailModel;
import com.ximalaya.ting.himalaya.data.response.hipoints.BalanceModel;
import com.ximalaya.ting.himalaya.data.response.pay.ResOrderInfo;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.ToolBarFragment;
import com.ximalaya.ting.himalaya.fragment.AccountFragment;
import com.ximalaya.ting.himalaya.fragment.pay.MyWalletFragment;
import com.ximalaya.ting.himalaya.listener.BalanceChangeListener;
import com.ximalaya.ting.himalaya.manager.AuthorizeChangeManager;
import com.ximalaya.ting.himalaya.manager.BalanceChangeManager;
import com.ximalaya.ting.himalaya.manager.CommonRequests;
import com.ximalaya.ting.himalaya.utils.PlayTools;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.ToolUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.himalaya.widget.CommonProgressDialog;
import com.ximalaya.ting.himalaya.widget.PaidChannelCoverView;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.oneactivity.FragmentIntent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 购买专辑Fragment
 */
public class UnlockAlbumDetailFragment extends ToolBarFragment<AlbumDetailPresenter> implements AlbumDetailView {

    @BindView(R.id.view_cover)
    PaidChannelCoverView mCover;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.tv_album_title)
    TextView mTvTitle;
    @BindView(R.id.tv_balance)
    TextView mTvBalance;
    @BindView(R.id.tv_description)
    TextView mTvFanDesc;
    @BindView(R.id.tv_monthly_price)
    TextView mTvMonthlyPrice;
    @BindView(R.id.tv_one_month_price)
    TextView mTvOneMonthPrice;
    @BindView(R.id.rl_one_month_purchase)
    RelativeLayout mOneMonthOptionLayout;
    @BindView(R.id.rl_monthly_purchase)
    RelativeLayout mMonthlyOptionLayout;
    @BindView(R.id.iv_hipoint_large)
    ImageView mIvLargeHipoints;
    @BindView(R.id.iv_hipoint_small)
    ImageView mIvSmallHipoints;
    @BindView(R.id.tv_continue)
    TextView mTvContinue;
    @BindView(R.id.iv_one_month_selected)
    ImageView mIvOneMonthSelected;
    @BindView(R.id.iv_monthly_selected)
    ImageView mIvMonthlySelected;
    @BindView(R.id.ll_tag)
    LinearLayout mLlTag;
    @BindView(R.id.tv_recharge_tip)
    TextView mTvRechargeTip; // 余额不足时的提醒

    @BindView(R.id.tv_unlimited_access)
    TextView mTvUnlimitedAccessTitle; // 不限次使用
    @BindView(R.id.tv_unlimited_access_price)
    TextView mTvUnlimitedAccessPrice; // 价格
    @BindView(R.id.tv_unlimited_access_balance)
    TextView mTvUnlimitedAccessBalance; // 余额
    @BindView(R.id.iv_unlimited_access_hipoint_large)
    ImageView mIvUnlimitedLargeHipoints;
    @BindView(R.id.iv_unlimited_access_hipoint_small)
    ImageView mIvUnlimitedSmallHipoints;

    @BindView(R.id.rl_pay_view_1)
    View mUnlimitedAccessPayView; // 不限次使用
    @BindView(R.id.ll_multi_pay_method_view)
    View mMultiPayMethodView; // 一次性支持多种支付

    /**
     * Set from the arguments or replaced by each successful detail load; while it is null,
     * onClickContinue does nothing.
     */
    private AlbumModel mAlbum;
    /**
     * Used for stats, orders, authorization matching and tracking; it comes from the album model
     * when there is one, otherwise from the "album_id" argument.
     */
    private long mAlbumId;
    /**
     * Only startWithTracks supplies this and mTracks, so both may be null when the screen was
     * opened with an album.
     */
    private Track mTrack;
    private List<Track> mTracks;
    /**
     * Price of the first retail sale mode, set by applyAlbumProduct; it stays null when the
     * product has no sale mode, which blocks onClickContinue.
     */
    private BigDecimal mPrice;
    /**
     * Latest points balance from the balance listener; it is null until the first balance event,
     * including the seed from the cached balance.
     */
    private BigDecimal mBalance;
    /**
     * Starts as subscription; applyAlbumProduct switches it to 2 only when the permission period
     * is -1.
     */
    private int mPurchaseType = 1; // 1表示连续订阅，2表示永久购买
    /**
     * Request code from the start method; onPurchaseSucceed uses 1 to authorize and download the
     * track, 2 to play it and show the player, and 3 to play without opening the player.
     */
    private int mStartType;
    /**
     * Created lazily by showProgress and not cancelable by the user; onDestroyView dismisses it
     * and drops the reference.
     */
    private CommonProgressDialog mProgressDialog;

    /**
     * Stores the new balance and writes it to the main balance text. The unlimited-access balance
     * text is updated only while visible, which applyAlbumProduct allows only in
     * permanent-purchase mode.
     */
    private BalanceChangeListener mBalanceListener = new BalanceChangeListener() {
        @Override
        public void onBalanceChanged(BalanceModel balanceModel) {
            mBalance = balanceModel.getBalanceAmount(); // 保存余额
            mTvBalance.setText(mActivity.getString(R.string.format_balance, Utils.formatBigDecimalCount(balanceModel.getBalanceAmount())));
            if (mTvUnlimitedAccessBalance.getVisibility() == View.VISIBLE) {
                mTvUnlimitedAccessBalance.setText(mActivity.getString(R.string.format_balance, Utils.formatBigDecimalCount(balanceModel.getBalanceAmount())));
            }
        }
    };

    /**
     * Ignores events for other albums. For this album it dismisses the progress, updates
     * authorization on the held track and list, and on a successful continuous subscription runs
     * the success path with null JSON, which skips the purchase tracking event but still performs
     * the start-type action.
     */
    private AuthorizeChangeManager.AuthorizeChangeListener authorizeListener = new AuthorizeChangeManager.AuthorizeChangeListener() {
        @Override
        public void onAuthorizeChanged(long albumId, boolean isAuthorizedTrack, AuthorizeChangeManager.ContinuousSubscribeStatus continuousSubscribe) {
            if (mAlbumId == albumId) {
                hideProgress();
                if (mTrack != null) {
                    updateTrackAuthorization(mTrack, albumId, isAuthorizedTrack);
                }
                if (mTracks != null) {
                    for (int i = 0; i < mTracks.size(); i++) {
                        updateTrackAuthorization(mTracks.get(i), albumId, isAuthorizedTrack);
                    }
                }
                if (continuousSubscribe == AuthorizeChangeManager.ContinuousSubscribeStatus.CONTINUOUS_SUBSCRIBE_SUCCESS) {
                    onPurchaseSucceed(null);
                }
            }
        }
    };

    @Override
    protected String getStatId() {
        return String.valueOf(mAlbumId);
    }

    /**
     * Users who are not logged in get the login dialog instead of this screen. The request code
     * serves both as the result code and as the start type read back in parseArguments.
     */
    public static void startWithAlbum(BaseFragment fragment, ViewDataModel viewDataModel, AlbumModel album, int requestCode) {
        if (LoginManager.getInstance().isNotLoggedIn()) {
            ToolUtils.startLoginDialogActivity(fragment.getActivity(), viewDataModel, "other");
            return;
        }

        FragmentIntent intent = new FragmentIntent(fragment, UnlockAlbumDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        bundle.putParcelable("key_album_model", album);
        bundle.putInt("startType", requestCode);
        intent.setArguments(bundle);
        fragment.startFragmentForResult(intent, requestCode);
    }

    /**
     * Same login check as startWithAlbum, but only the album id is passed, so the album model
     * arrives later from the presenter. The track list must be an ArrayList or null because of the
     * cast below.
     */
    public static void startWithTracks(BaseFragment fragment, ViewDataModel viewDataModel, long albumId, Track track,
                                       List<Track> tracks, int requestCode) {
        if (LoginManager.getInstance().isNotLoggedIn()) {
            ToolUtils.startLoginDialogActivity(fragment.getActivity(), viewDataModel, "other");
            return;
        }

        FragmentIntent intent = new FragmentIntent(fragment, UnlockAlbumDetailFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_view_data_model", viewDataModel);
        bundle.putLong("album_id", albumId);
        bundle.putInt("startType", requestCode);
        bundle.putParcelableArrayList("key_tracks", (ArrayList<Track>) tracks);
        bundle.putParcelable("key_track", track);
        intent.setArguments(bundle);
        fragment.startFragmentForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unlock_album_detail;
    }

    @Override
    protected void parseArguments(@NonNull Bundle bundle) {
        mAlbum = bundle.getParcelable("key_album_model");
        mTrack = bundle.getParcelable("key_track");
        // An album model takes priority; its id overrides any "album_id" value.
        if (mAlbum == null) {
            mAlbumId = bundle.getLong("album_id");
        } else {
            mAlbumId = mAlbum.getAlbumId();
        }
        // Stays null when the screen was opened with startWithAlbum.
        mTracks = bundle.getParcelableArrayList("key_tracks");
        mStartType = bundle.getInt("startType");
    }

    @Override
    protected String getPageName() {
        return "channel-purchase";
    }

    @Override
    protected void createPresenter() {
        mPresenter = new AlbumDetailPresenter(this);
    }

    public boolean isToolBarHidden() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.unlock_exclusive_content);
        // Registered before any load, so an authorization change that arrives while the detail is
        // loading is still handled; removed in onDestroyView.
        AuthorizeChangeManager.addAuthorizeChangeListener(authorizeListener);

        // 下拉刷新
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the same album; the spinner stops in onAlbumDetailLoaded
                // or onAlbumDetailFailed.
                mPresenter.loadAlbumDetail(mAlbum == null ? mAlbumId : mAlbum.getAlbumId());
            }
        });
        // Shows the spinner right away because the load below starts at once.
        mSwipeRefreshLayout.setRefreshing(true);

        // 注册余额变化监听
        BalanceChangeManager.addBalanceChangeListener(mBalanceListener);
        // 加载专辑详情
        mPresenter.loadAlbumDetail(mAlbum == null ? mAlbumId : mAlbum.getAlbumId());
        // 加载余额
        if (AccountFragment.sBalanceModel != null) {
            // Seeds mBalance synchronously from the balance cached in AccountFragment, when one
            // exists.
            mBalanceListener.onBalanceChanged(AccountFragment.sBalanceModel); // 初始化余额
        }
        // Asks for a fresh points balance.
        CommonRequests.requestHipoints(false);

        // Sets both balance texts to 0; mBalance itself is not changed here.
        mTvBalance.setText(mActivity.getString(R.string.format_balance, "0"));
        mTvUnlimitedAccessBalance.setText(mActivity.getString(R.string.format_balance, "0"));
        // With an album passed in, the price option is shown at once instead of waiting for the
        // detail load.
        if (mAlbum != null && mAlbum.getAlbumProduct() != null) {
            mTvFanDesc.setText(mAlbum.getAlbumProduct().getFanDescription());
            applyAlbumProduct(mAlbum.getAlbumProduct());
        }
    }

    /**
     * Does nothing until album, price and balance are all known. In permanent mode it either sends
     * the user to recharge or creates an order; in subscription mode it opens the web purchase
     * page. Each path logs an "Item Click" event with its own item type.
     */
    @OnClick(R.id.tv_continue)
    void onClickContinue() {
        if (mAlbum == null || mPrice == null || mBalance == null) {
            return;
        }

        if (mPurchaseType == 2) {
            // Example: price 50 and balance 30 give compareTo 1, so the wallet opens for a
            // recharge and no order is created.
            if (mPrice.compareTo(mBalance) > 0) { // 价格大于余额
                MyWalletFragment.start(this, true, mViewDataModel.cloneBaseDataModel());
                ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
                viewDataModel.itemType = "recharge";
                viewDataModel.itemId = String.valueOf(mAlbumId);
                viewDataModel.sectionType = "purchase";
                new DataTrack.Builder()
                        .viewDataModel(viewDataModel)
                        .event("Item Click")
                        .build();
            } else {
                // The dialog stays up until onOrderFailed, onPurchaseFailed, onPurchaseSucceed or
                // the authorize listener hides it.
                showProgress();
                mPresenter.createOrder(this, mAlbumId);

                ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
                viewDataModel.itemType = "channel:purchase";
                viewDataModel.itemId = String.valueOf(mAlbumId);
                viewDataModel.sectionType = "purchase";
                viewDataModel.addProperties("purchase_type", "one-month");
                new DataTrack.Builder()
                        .viewDataModel(viewDataModel)
                        .event("Item Click")
                        .build();
            }
        } else {
            ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
            viewDataModel.itemType = "channel:purchase";
            viewDataModel.itemId = String.valueOf(mAlbumId);
            viewDataModel.sectionType = "purchase";
            viewDataModel.addProperties("purchase_type", "monthly-subscribe");
            new DataTrack.Builder()
                    .viewDataModel(viewDataModel)
                    .event("Item Click")
                    .build();

            // 用H5加载会员购买界面
            WebFragment.start(UnlockAlbumDetailFragment.this,
                    H5Urls.getSubscribePurchaseUrl(mAlbum.getAlbumId()),
                    R.string.title_web_subscribe_purchase,
                    true, false);
        }
    }

    /**
     * Replaces the album, id, title, price option, tags and cover, but only when the response
     * carries data.
     */
    @Override
    public void onAlbumDetailLoaded(AlbumDetailModel albumDetailModel) {
        if (albumDetailModel != null && albumDetailModel.getData() != null) {
            mAlbum = albumDetailModel.getData().album;
            mAlbumId = mAlbum.getAlbumId();
            mTvTitle.setText(mAlbum.getTitle());
            if (mAlbum.getAlbumProduct() != null) {
                mTvFanDesc.setText(mAlbum.getAlbumProduct().getFanDescription());
                applyAlbumProduct(mAlbum.getAlbumProduct());
            }
            List<AlbumModel.TagInfo> tagList = albumDetailModel.getData().album.tagList; // 标签
            // Clears the old tags first so a pull-to-refresh does not add them twice.
            mLlTag.removeAllViews();
            if (tagList != null && tagList.size() > 0) {
                mLlTag.setVisibility(View.VISIBLE);
                for (AlbumModel.TagInfo tag : tagList) {
                    // Inflated without attaching so each tag can be filled in before addView adds
                    // it to the row.
                    RelativeLayout tagLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_unlock_album_tag, mLlTag, false);
                    TextView textView = (TextView) tagLayout.findViewById(R.id.tv_tag);
                    ImageView ivTag = (ImageView) tagLayout.findViewById(R.id.img_tag);
                    textView.setText(tag.getTitle());
                    ImageLoader.getInstance().load(tag.getCoverPath()).into(ivTag).start();
                    mLlTag.addView(tagLayout);
                }
            } else {
                mLlTag.setVisibility(View.GONE);
                mLlTag.removeAllViews();
            }
            // The paid and early-access badges follow the freshly loaded album.
            mCover.setPaidView(mAlbum.isPaid());
            mCover.setEarlyAccessView(mAlbum.isEarlyAccess());
            ImageLoader.getInstance().load(mAlbum.getValidCover())
                    .into(mCover.getImageView())
                    .placeholder(R.mipmap.cover_detail_nor)
                    .with(UnlockAlbumDetailFragment.this)
                    .start();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAlbumDetailFailed(int code, String message) {
        // Only stops the spinner; whatever content was shown before stays on screen.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPurchaseSucceed(JsonObject orderXmMoneyResultJson) {
        hideProgress();
        // DataTrack
        ViewDataModel viewDataModel = mViewDataModel.cloneBaseDataModel();
        // Non-null JSON comes from the order path; the subscription path passes null, so no
        // "Purchase Succeed" event is sent for it.
        if (orderXmMoneyResultJson != null) {
            viewDataModel.addProperties("event_name", "Purchase Succeed");
            viewDataModel.addProperties("channel_id", String.valueOf(mAlbumId));
            if (mAlbum != null) {
                viewDataModel.addProperties("channel_name", mAlbum.getTitle());
                // Example: tags "Drama" and "Comedy" build "Drama,Comedy," and the trailing comma
                // is removed to give "Drama,Comedy"; with no tags the value is empty.
                String tagInfo = "";
                if (mAlbum.getTagList() != null && !mAlbum.getTagList().isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (AlbumModel.TagInfo item : mAlbum.getTagList()) {
                        sb.append(item.getTitle()).append(',');
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    tagInfo = sb.toString();
                }
                viewDataModel.addProperties("content_type", tagInfo);
                if (mAlbum.getAlbumProduct() != null) {
                    // A permission period of -1 is the same test applyAlbumProduct uses for
                    // permanent purchase.
                    viewDataModel.addProperties("membership_type", mAlbum.getAlbumProduct().getPermissionPeriodMonth()
                            == -1
                            ? "lifetime" : "monthly");

                    List<AlbumModel.RetailSaleModes> retailSaleModesList = mAlbum.getAlbumProduct().getRetailSaleModes();
                    if (retailSaleModesList != null && !retailSaleModesList.isEmpty()) {
                        viewDataModel.addProperties("hipoints_paid_price", String.valueOf(retailSaleModesList.get(0).getPrice()));
                    }
                }
            }
            new DataTrack.Builder().event("Purchase Succeed").viewDataModel(viewDataModel).build();
        }

        switch (mStartType) {
            case 1:
                if (mTrack != null) {
                    // Marks the track authorized, downloads it and returns RESULT_OK only when the
                    // track belongs to this album.
                    if (mTrack.getAlbum() != null && mTrack.getAlbum().getAlbumId() == mAlbumId) {
                        mTrack.setAuthorized(true);
                        CommonRequests.download(mTrack, true);
                        setResultCode(Activity.RESULT_OK);
                    }
                }
                break;
            case 2:
                // 启动播放
                if (mTrack != null) {
                    // Plays the whole list starting at the held track when there is a list;
                    // otherwise it plays a one-track list.
                    if (mTracks != null) {
                        PlayTools.playList(new CommonTrackList(mTracks), mTracks.indexOf(mTrack), viewDataModel);
                    } else {
                        PlayTools.playList(new CommonTrackList(Arrays.asList(mTrack)), 0, viewDataModel);
                    }
                    PlayTools.showPlayFragment();
                }
                break;
            case 3:
                if (mTrack != null) {
                    if (mTracks != null) {
                        PlayTools.playList(new CommonTrackList(mTracks), mTracks.indexOf(mTrack), viewDataModel);
                    } else {
                        // Without a list, the single track is played without opening the player.
                        PlayTools.setTrackToPlay(mTrack, viewDataModel);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchaseFailed(int code, String message) {
        hideProgress();
        SnackbarUtils.showToast(getContext(), message);
    }

    @Override
    public void onOrderCreated(final ResOrderInfo result) {
        // Queries the result one second after the order is created, using its merchant order
        // number; the progress dialog stays shown during the wait.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.queryPurchaseResult(result.getMerchantOrderNo(), mAlbumId, mAlbum, 0);
            }
        }, 1000);

    }

    @Override
    public void onOrderFailed(int code, String message) {
        // Order creation failed, so the dialog is hidden and the server message is shown as a
        // toast.
        hideProgress();
        SnackbarUtils.showToast(getContext(), message);
    }

    /**
     * Dismisses the dialog and unregisters both listeners so later events no longer write to views
     * that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        AuthorizeChangeManager.removeAuthorizeChangeListener(authorizeListener);
        BalanceChangeManager.removeBalanceChangeListener(mBalanceListener);
    }

    /**
     * Reuses one non-cancelable dialog across purchases; delayShow is called each time.
     */
    public void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new CommonProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.delayShow();
    }

    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Leaves free tracks and tracks of other albums unchanged, so a free track's authorization is
     * never cleared.
     */
    private void updateTrackAuthorization(Track track, long albumId, boolean isAuthorizedTrack) {
        if (track != null && !track.isFree()) {
            if (track.getAlbum() != null && track.getAlbum().getAlbumId() == albumId) {
                track.setAuthorized(isAuthorizedTrack);
            }
        }
    }

    /**
     * A null product only sets the button text. Otherwise the multi-method view is always hidden
     * and the single option view shown, and the rest runs only when there is at least one sale
     * mode, of which only the first is read.
     */
    private void applyAlbumProduct(AlbumModel.AlbumProduct albumProduct) {
        if (albumProduct == null) {
            mTvContinue.setText(getStringRes(R.string.become_a_member));
            return;
        }

        List<AlbumModel.RetailSaleModes> retailSaleModesList = albumProduct.getRetailSaleModes();

        mMultiPayMethodView.setVisibility(View.GONE);
        mUnlimitedAccessPayView.setVisibility(View.VISIBLE);

        if (retailSaleModesList != null && retailSaleModesList.size() > 0) {
            AlbumModel.RetailSaleModes retailSaleMode = retailSaleModesList.get(0);
            mPrice = retailSaleMode.getPrice();

            // A period of -1 selects permanent purchase paid in points, so the balance and points
            // icons are shown.
            if (albumProduct.getPermissionPeriodMonth() == -1) {
                mPurchaseType = 2;
                mPrice = retailSaleMode.getPrice();
                mTvUnlimitedAccessTitle.setText(albumProduct.getPermissionPeriodMonthDesc());
                mTvUnlimitedAccessPrice.setText(String.valueOf(mPrice));
                mTvUnlimitedAccessBalance.setVisibility(View.VISIBLE);
                mIvUnlimitedLargeHipoints.setVisibility(View.VISIBLE);
                mIvUnlimitedSmallHipoints.setVisibility(View.VISIBLE);

                // The button and tip reflect the balance known at this moment. Example: price 50
                // and balance 30 show reload with a visible 42 dp tip; a null balance, or a
                // balance of 50 or more, shows become-a-member with an invisible 32 dp tip.
                if (mBalance != null && mPrice.compareTo(mBalance) > 0) {
                    // 价格大于余额
                    mTvContinue.setText(getStringRes(R.string.reload));
                    mTvRechargeTip.setVisibility(View.VISIBLE);
                    mTvRechargeTip.setHeight(DensityUtils.dp2px(42.0F));
                } else {
                    mTvRechargeTip.setVisibility(View.INVISIBLE);
                    mTvContinue.setText(getStringRes(R.string.become_a_member));
                    mTvRechargeTip.setHeight(DensityUtils.dp2px(32.0F));
                }
            } else {
                // Any other period selects subscription; the points icons and balance are hidden
                // and the price shows as currency name plus subscribe price.
                mPurchaseType = 1;
                mTvRechargeTip.setVisibility(View.INVISIBLE);
                mTvRechargeTip.setHeight(DensityUtils.dp2px(32.0F));
                mTvContinue.setText(getStringRes(R.string.become_a_member));
                mIvUnlimitedLargeHipoints.setVisibility(View.GONE);
                mIvUnlimitedSmallHipoints.setVisibility(View.GONE);
                mTvUnlimitedAccessBalance.setVisibility(View.GONE);
                mTvUnlimitedAccessTitle.setText(albumProduct.getContinuousPermissionDesc());
                mTvUnlimitedAccessPrice.setText(retailSaleModesList.get(0).getContinuousSubscribeCurrencyTypeName()
                        + retailSaleModesList.get(0).getContinuousSubscribePrice());
            }
        }
    }
}
