/*
 * Shows the intro tab of an album detail screen: title, plain and rich descriptions, category
 * tags, a membership or subscription block and a product perks block, all built from an AlbumModel
 * handed in through setAlbum. The album id, ownership flag and tracking model come from the
 * fragment arguments. updateViews does nothing until onViewCreated sets dataReady, so an album set
 * before the view exists is drawn once the view is ready. Clicks on tags, the see-all toggle, the
 * membership button and links inside either web view open other fragments and send "Item Click"
 * tracking events. Unsubscribing goes through AlbumDetailIntroPresenter, which answers via
 * onUnsubscribeResult or onUnsubscribeError.
 */
package com.ximalaya.ting.himalaya.fragment.album;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.constants.H5Urls;
import com.ximalaya.ting.himalaya.contract.IAlbumDetailIntroView;
import com.ximalaya.ting.himalaya.presenter.AlbumDetailIntroPresenter;
import com.ximalaya.ting.himalaya.fragment.WebFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.himalaya.fragment.category.FirstCategoryDetailFragment;
import com.ximalaya.ting.himalaya.fragment.category.SecondCategoryDetailFragment;
import com.ximalaya.ting.himalaya.manager.AlbumInfoChangeManager;
import com.ximalaya.ting.himalaya.manager.AuthorizeChangeManager;
import com.ximalaya.ting.himalaya.utils.SnackbarUtils;
import com.ximalaya.ting.himalaya.utils.Utils;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.FlowLayout;
import com.ximalaya.ting.himalaya.widget.MoreTextView;
import com.ximalaya.ting.himalaya.widget.RichWebView;
import com.ximalaya.ting.himalaya.widget.lazyviewpager.LazyFragmentPagerAdapter;
import com.ximalaya.ting.himalaya.utils.NetworkUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlbumDetailIntroFragment extends BaseSubFragment<AlbumDetailIntroPresenter> implements IAlbumDetailIntroView, RichWebView.URLClickListener, LazyFragmentPagerAdapter.Laziable {
    View rootView2;
    @BindView(R.id.tv_album_title)
    TextView mTvAlbumTitle;
    @BindView(R.id.tv_simple_description)
    MoreTextView mSimpleDescription;
    @BindView(R.id.rw_description)
    RichWebView mWebView;
    @BindView(R.id.tv_see_all)
    TextView mTvMoreDescription;
    @BindView(R.id.ll_see_all)
    LinearLayout mMoreDescription;
    @BindView(R.id.iv_more)
    ImageView mMoreArrow;
    @BindView(R.id.flow_layout)
    FlowLayout mFlowLayout;
    @BindView(R.id.no_content_layout)
    View noContentLayout;
    @BindView(R.id.rl_member_intro_layout)
    RelativeLayout mMemeberIntroLayout;
    @BindView(R.id.tv_membership_title)
    TextView mTvMembershipIntroTitle;
    @BindView(R.id.tv_memberships_intro_title)
    TextView mTvMemberTitle;
    @BindView(R.id.tv_memberships_intro_subtitle)
    TextView mTvMemberSubtitle;
    @BindView(R.id.tv_action_btn)
    TextView mTvActionBtn;
    @BindView(R.id.tv_perks)
    TextView mTvPerks;
    @BindView(R.id.line)
    View mLine;
    @BindView(R.id.fl_intro_layout)
    FrameLayout mDescriptionLayout;
    @BindView(R.id.rw_rich_desc)
    RichWebView mRichWebview;

    @BindView(R.id.nest_scroll_view)
    NestedScrollView mScrollView;
    /**
     * Stays null until setAlbum; while null, updateViews shows the empty state and the edit
     * listener ignores every event.
     */
    private AlbumModel album;
    private long albumId;
    private boolean isMyAlbum;
    /**
     * Flipped by each see-all click; false means the description is collapsed.
     */
    private boolean moreExpanded = false;
    private boolean hasNoIntro = false;
    //如果是我的节目，当编辑之后，update这个intro界面
    private AlbumInfoChangeManager.AlbumInfoChangeListener albumInfoListener = new AlbumInfoChangeManager.AlbumInfoChangeListener() {
        @Override
        public void onAlbumInfoChanged(@NonNull AlbumModel albumModel) {
            // Skips edits to other albums, and any edit that arrives before an album has been set.
            if (albumModel.getAlbumId() != albumId || album == null) {
                return;
            }
            // An empty edited title is ignored, so the current title is kept rather than blanked.
            if (!TextUtils.isEmpty(albumModel.getTitle())) {
                album.setTitle(albumModel.getTitle());
                mTvAlbumTitle.setText(albumModel.getTitle());
                if (rootView2 != null) {
                    ((TextView) rootView2.findViewById(R.id.tv_albums_title)).setText(getStringSafe(R.string.more_from_author, album.getNickname()));
                }
            }
        }
    };

    /**
     * The bundle keys written here must match the ones readArguments reads back.
     */
    public static AlbumDetailIntroFragment newInstance(long albumId, boolean isMyAlbum, ViewDataModel dataModel) {
        AlbumDetailIntroFragment fragment = new AlbumDetailIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("album_id", albumId);
        bundle.putBoolean("is_my_album", isMyAlbum);
        bundle.putParcelable("key_view_data_model", dataModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        albumId = bundle.getLong("album_id");
        isMyAlbum = bundle.getBoolean("is_my_album");
        viewDataModel = bundle.getParcelable("key_view_data_model");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_detail_intro;
    }

    @Override
    protected boolean shouldTrackScreen() {
        // Screen tracking is off here; click events instead clone screenDataModel, which
        // onViewCreated copies from the argument model.
        return false;
    }

    @Override
    protected void initViews() {
        // The presenter is created with this fragment as its view, so unsubscribe results come
        // back through onUnsubscribeResult and onUnsubscribeError.
        presenter = new AlbumDetailIntroPresenter(this);
    }

    /**
     * Tracking model from the arguments; it seeds screenDataModel and the see-all click event.
     */
    private ViewDataModel viewDataModel;
    /**
     * Gate for updateViews; it is false until the bound views exist, so early calls return without
     * touching null views.
     */
    private boolean dataReady = false;
    /**
     * Set once the rich intro has been loaded into mWebView, so later expands only toggle
     * visibility and do not reload the HTML.
     */
    private boolean richDescLoaded = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns on nested scrolling so the scroll view can hand its scroll to an enclosing
        // nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(mScrollView, true);
        // Both web views are checked for null because onDestroyView nulls them after destroying
        // them.
        if (mWebView != null) {
            mWebView.setURLClickListener(this);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
        }
        if (mRichWebview != null) {
            mRichWebview.setURLClickListener(this);
            mRichWebview.setHorizontalScrollBarEnabled(false);
            mRichWebview.setVerticalScrollBarEnabled(false);
        }
        if (isMyAlbum) {
            AlbumInfoChangeManager.addAlbumChangeListener(albumInfoListener);
        }
        // screenDataModel must be set before dataReady, because updateViews installs tag listeners
        // that clone it.
        screenDataModel = viewDataModel;
        dataReady = true;
        updateViews();
    }

    public void setAlbum(AlbumModel album) {
        this.album = album;
    }

    /**
     * Builds the whole tab from album in order: membership block, perks block, title, description
     * area, then category tags.
     */
    public void updateViews() {
        if (!dataReady) {
            return;
        }
        if (album == null) {
            // With no album, the empty-state image and text depend on connectivity: a no-content
            // hint when connected, a no-network hint otherwise.
            showNoContent(NetworkUtils.isConnected(hostContext));
            return;
        }
        updateMembershipViews();
        // The perks block is shown only when the album product has a non-empty description; it is
        // rendered as rich text with margins of 15 on the left and 20 on the right.
        if (album.getAlbumProduct() != null && !TextUtils.isEmpty(album.getAlbumProduct().getDescription())) {
            RichWebView.RichWebViewAttr attr = new RichWebView.RichWebViewAttr();
            attr.marginLeft = 15;
            attr.marginRight = 20;
            mRichWebview.setVisibility(View.VISIBLE);
            mTvPerks.setVisibility(View.VISIBLE);
            mRichWebview.setData(album.getAlbumProduct().getDescription(), attr);
        } else {
            mRichWebview.setVisibility(View.GONE);
            mTvPerks.setVisibility(View.GONE);
        }
        if (noContentLayout != null) {
            noContentLayout.setVisibility(View.GONE);
        }
        mTvAlbumTitle.setText(album.getTitle());
        // Hides the whole description frame only when both the rich and the plain intro are empty.
        if (TextUtils.isEmpty(album.getIntroRich()) && TextUtils.isEmpty(album.getIntro())) {
            mDescriptionLayout.setVisibility(View.GONE);
            hasNoIntro = true;
        } else {
            if (!TextUtils.isEmpty(album.getIntro())) {
                mSimpleDescription.setText(album.getIntro());
                mSimpleDescription.setVisibility(View.VISIBLE);
            }
            // Posted so the check runs after layout, when MoreTextView can tell whether the plain
            // text was cut off. See-all is shown if the text was cut, or if a rich intro exists
            // and differs from the plain one. For example, intro "A" with introRich "<p>A</p>"
            // shows it.
            mSimpleDescription.post(new Runnable() {
                @Override
                public void run() {
                    if (mSimpleDescription.hasEndMore() || (!TextUtils.isEmpty(album.getIntroRich()) && !TextUtils.equals(album.getIntro(), album.getIntroRich()))) {
                        mMoreDescription.setVisibility(View.VISIBLE);
                    } else {
                        mMoreDescription.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Tags are drawn only when both categories are present. With displaySecondCategoryCount 1
        // only the second title appears. Equal titles give a single tag. Otherwise each non-empty
        // title gets a tag, so "Comedy" with "Stand-up" gives two.
        if (album.getFirstCategory() != null && album.getSecondCategory() != null) {
            List<FlowLayout.FlowItemModel> list = new ArrayList<>(2);
            if (album.getFirstCategory().displaySecondCategoryCount == 1 && !TextUtils.isEmpty(album.getSecondCategory().title)) {
                list.add(new FlowLayout.FlowItemModel(album.getSecondCategory().title));
            } else if (TextUtils.equals(album.getFirstCategory().title, album.getSecondCategory().title) && !TextUtils.isEmpty(album.getFirstCategory().title)) {
                list.add(new FlowLayout.FlowItemModel(album.getFirstCategory().title));
            } else {
                if (!TextUtils.isEmpty(album.getFirstCategory().title)) {
                    list.add(new FlowLayout.FlowItemModel(album.getFirstCategory().title));
                }
                if (!TextUtils.isEmpty(album.getSecondCategory().title)) {
                    list.add(new FlowLayout.FlowItemModel(album.getSecondCategory().title));
                }
            }
            mFlowLayout.setVisibility(View.VISIBLE);
            mFlowLayout.setTitleList(list);
            mFlowLayout.setOnSelectListener(new FlowLayout.OnSelectListener() {
                @Override
                public void onSelect(FlowLayout.FlowItemModel item) {
                    // The tapped tag is mapped back to a category by its title. When both titles
                    // are equal, the tap resolves to the first category.
                    ViewDataModel model = screenDataModel.cloneBaseDataModel();
                    model.itemName = item.title;
                    if (album.getFirstCategory().displaySecondCategoryCount == 1) {
                        model.itemId = String.valueOf(album.getSecondCategory().id);
                        model.itemType = "second-category";
                        SecondCategoryDetailFragment.launch((BaseFragment) getParentFragment(), album.getSecondCategory().id, item.title, model);
                    } else {
                        if (TextUtils.equals(item.title, album.getFirstCategory().title)) {
                            model.itemId = String.valueOf(album.getFirstCategory().id);
                            model.itemType = "first-category";
                            // The first category id is narrowed to int here, while the second
                            // category id is passed unchanged.
                            FirstCategoryDetailFragment.launch((BaseFragment) getParentFragment(), (int) album.getFirstCategory().id, item.title, model);
                        } else {
                            model.itemId = String.valueOf(album.getSecondCategory().id);
                            model.itemType = "second-category";
                            SecondCategoryDetailFragment.launch((BaseFragment) getParentFragment(), album.getSecondCategory().id, item.title, model);
                        }
                    }
                    // The click is tracked after the category screen is launched, using the model
                    // filled in above.
                    new DataTrack.Builder().event("Item Click").viewDataModel(model).build();
                }
            });
        }
    }

    /**
     * The block is hidden unless the album is paid and is either authorized or continuously
     * subscribed. Subscribed status 0 shows a grey unsubscribe button and the next billing date.
     * Status 1 shows a processing title with no button. Any other status hides the block.
     */
    private void updateMembershipViews() {
        if (album == null) {
            return;
        }
        // Because this condition is checked first, a paid album that is neither authorized nor
        // subscribed never reaches the inner branches.
        if (!album.isPaid() || (!album.isAuthorized() && !album.isContinuousSubscribed())) {
            mMemeberIntroLayout.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            mTvMembershipIntroTitle.setVisibility(View.GONE);
        } else {
            mMemeberIntroLayout.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
            mTvMembershipIntroTitle.setVisibility(View.VISIBLE);
            if (album.isContinuousSubscribed()) {
                if (album.getContinuousSubscribeStatus() == 0) {
                    mTvActionBtn.setVisibility(View.VISIBLE);
                    mTvMemberSubtitle.setVisibility(View.VISIBLE);
                    mTvActionBtn.setTextColor(getResourcesSafe().getColor(R.color.text_main_title));
                    mTvActionBtn.setText(R.string.unsubscribe);
                    mTvActionBtn.setBackgroundResource(R.drawable.round_rect_4_gray_stroke);
                    mTvMemberTitle.setText(R.string.subscribed);
                    mTvMemberSubtitle.setText(getStringSafe(R.string.format_next_billing_date, DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(album.getNextBillingDate()))));
                } else if (album.getContinuousSubscribeStatus() == 1) {
                    mTvActionBtn.setVisibility(View.GONE);
                    mTvMemberSubtitle.setVisibility(View.GONE);
                    mTvMemberTitle.setText(getStringSafe(R.string.dialog_title_subscribe_processing) + "...");
                } else {
                    mMemeberIntroLayout.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mTvMembershipIntroTitle.setVisibility(View.GONE);
                }
            } else if (album.isAuthorized()) {
                // A permission period of -1 on the product hides the block for authorized albums.
                if (album.getAlbumProduct() != null && album.getAlbumProduct().getPermissionPeriodMonth() == -1) {
                    mMemeberIntroLayout.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mTvMembershipIntroTitle.setVisibility(View.GONE);
                } else if (album.getAlbumProduct() != null && album.getAlbumProduct().getStatus() == 2) {
                    mTvActionBtn.setVisibility(View.GONE);
                    mTvMemberSubtitle.setVisibility(View.GONE);
                    mTvMemberTitle.setText(R.string.membership_will_end_on);
                    mTvMemberSubtitle.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(album.getProductExpireTime())));
                } else {
                    // In the remaining authorized case, a red renew button is shown next to the
                    // expiry date.
                    mTvActionBtn.setVisibility(View.VISIBLE);
                    mTvMemberSubtitle.setVisibility(View.VISIBLE);
                    mTvActionBtn.setTextColor(getResourcesSafe().getColor(R.color.white));
                    mTvActionBtn.setText(R.string.renew);
                    mTvActionBtn.setBackgroundResource(R.drawable.bg_round_rect_red);
                    mTvMemberTitle.setText(R.string.membership_will_end_on);
                    mTvMemberSubtitle.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(album.getProductExpireTime())));
                }
            } else {
                mMemeberIntroLayout.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
                mTvMembershipIntroTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the empty-state layout and always hides its button, so this tab offers no retry
     * action.
     */
    private void showNoContent(boolean hasNetwork) {
        if (noContentLayout != null) {
            noContentLayout.setVisibility(View.VISIBLE);
            ((ImageView) noContentLayout.findViewById(R.id.iv_no_content)).setImageResource(hasNetwork ? R.mipmap.bg_no_content_default : R.mipmap.bg_no_internet);
            ((TextView) noContentLayout.findViewById(R.id.tv_title)).setText(hasNetwork ? R.string.hint_no_content : R.string.hint_no_network_connection);
            noContentLayout.findViewById(R.id.btn_no_content).setVisibility(View.GONE);
        }
    }


    /**
     * Toggles between collapsed and expanded, rotates the arrow to 180 or back to 0, and swaps the
     * see-all label.
     */
    @OnClick(R.id.ll_see_all)
    void onClickMoreIntro() {
        moreExpanded = !moreExpanded;
        if (moreExpanded) {
            Utils.rotate(mMoreArrow, 180, 100);
            mTvMoreDescription.setText(R.string.see_less_description);
            // On expand, the perks block is refreshed from the current product description, the
            // same way updateViews draws it.
            if (album.getAlbumProduct() != null && !TextUtils.isEmpty(album.getAlbumProduct().getDescription())) {
                RichWebView.RichWebViewAttr attr = new RichWebView.RichWebViewAttr();
                attr.marginLeft = 15;
                attr.marginRight = 20;
                mRichWebview.setVisibility(View.VISIBLE);
                mTvPerks.setVisibility(View.VISIBLE);
                mRichWebview.setData(album.getAlbumProduct().getDescription(), attr);
            } else {
                mRichWebview.setVisibility(View.GONE);
                mTvPerks.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(album.getIntroRich())) {
                // The first expand loads the rich intro into mWebView. See-all is made INVISIBLE,
                // which keeps its space, for 300 ms while the page lays out, and then it
                // reappears.
                if (!richDescLoaded) {
                    RichWebView.RichWebViewAttr attr = new RichWebView.RichWebViewAttr();
                    attr.marginLeft = 15;
                    attr.marginRight = 20;
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.setData(album.getIntroRich(), attr);
                    richDescLoaded = true;
                    mMoreDescription.setVisibility(View.INVISIBLE);
                    mMoreDescription.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMoreDescription.setVisibility(View.VISIBLE);
                        }
                    }, 300);

                }
                //如果已经加载过了,展开
                mWebView.setVisibility(View.VISIBLE);
                // With a rich intro, the expanded state shows only the web view and hides the
                // plain text.
                mSimpleDescription.setVisibility(View.GONE);
            } else {
                //如果艺人没有输入简介，直接采用简介
                mWebView.setVisibility(View.GONE);
                // Without a rich intro, expanding lets MoreTextView change its bounds to show the
                // full plain text.
                mSimpleDescription.setVisibility(TextUtils.isEmpty(album.getIntro()) ? View.GONE : View.VISIBLE);
                mSimpleDescription.changeBounds();
            }
        } else {
            Utils.rotate(mMoreArrow, 0, 100);
            mTvMoreDescription.setText(R.string.see_more_description);
            // Collapsing always hides the web view. changeBounds runs only when there is no rich
            // intro, which mirrors the expand path that called it.
            mWebView.setVisibility(View.GONE);
            mSimpleDescription.setVisibility(TextUtils.isEmpty(album.getIntro()) ? View.GONE : View.VISIBLE);
            if (TextUtils.isEmpty(album.getIntroRich())) {
                mSimpleDescription.changeBounds();
            }
        }
        // This event clones the argument model rather than screenDataModel and is tagged as the
        // free-details section.
        ViewDataModel model = viewDataModel.cloneBaseDataModel();
        model.sectionType = "free-details";
        model.itemType = "see-more";
        new DataTrack.Builder().event("Item Click").viewDataModel(model).build();
    }

    @OnClick(R.id.tv_action_btn)
    public void onMemberActionButtonClicked() {
        // Acts only for a paid album that is authorized or has product status 2, and whose product
        // expiry is still in the future. On any other click the method does nothing.
        if (album.isPaid() && (album.isAuthorized() || (album.getAlbumProduct() != null && album.getAlbumProduct().getStatus() == 2))
                && album.getProductExpireTime() > System.currentTimeMillis()) {
            // The model is final so the dialog callback can reuse it. Its itemType is overwritten
            // from "unsubscribe" to "unsubscribe-confirmed" when the user confirms.
            final ViewDataModel model = screenDataModel.cloneBaseDataModel();
            // Only an active continuous subscription, with status 0, gets the unsubscribe
            // confirmation. The dialog message names the current expiry date.
            if (album.isContinuousSubscribed() && album.getContinuousSubscribeStatus() == 0) {
                model.itemType = "unsubscribe";
                new DataTrack.Builder().event("Item Click").viewDataModel(model).build();
                new CommonDialogBuilder(oneActivity)
                        .setTitle(R.string.dialog_title_unsubscribe_purchase)
                        .setMessage(getStringSafe(R.string.dialog_content_unsubscribe_purchase, DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(album.getProductExpireTime()))))
                        .setOkBtn(new CommonDialogBuilder.DialogCallback() {
                            @Override
                            public void onExecute() {
                                // The request goes through the presenter, and its outcome returns
                                // through onUnsubscribeResult. The confirmation event is tracked
                                // right after the request is sent, before that result arrives.
                                presenter.unsubscribe(albumId);
                                model.itemType = "unsubscribe-confirmed";
                                new DataTrack.Builder().event("Item Click").viewDataModel(model).build();
                            }
                        })
                        .showConfirm();
            } else if (album.isAuthorized()) {
                model.itemType = "subscribe-renew";
                new DataTrack.Builder().event("Item Click").viewDataModel(model).build();
                WebFragment.start(getBaseParentFragment(), H5Urls.getSubscribePurchaseUrl(album.getAlbumId()),
                        R.string.title_web_subscribe_purchase, true, false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the edit listener under the same isMyAlbum check used when it was added.
        if (isMyAlbum) {
            AlbumInfoChangeManager.removeAlbumChangeListener(albumInfoListener);
        }
        if (mWebView != null) {
            // Each web view is destroyed and then nulled, so onResume, onInvisible and later
            // destroy calls skip it.
            mWebView.destroy();
            mWebView = null;
        }
        if (mRichWebview != null) {
            mRichWebview.destroy();
            mRichWebview = null;
        }
    }

    /**
     * Web views are resumed with the fragment; onInvisible pauses them to match.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
        if (mRichWebview != null) {
            mRichWebview.onResume();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mRichWebview != null) {
            mRichWebview.onPause();
        }
    }

    @Override
    public boolean urlClick(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        WebFragment.start((BaseFragment) getParentFragment(), url, -1, false, false);
        return true;
    }

    @Override
    public void onUnsubscribeResult(boolean isSuccess) {
        SnackbarUtils.showToast(hostContext, isSuccess ? R.string.toast_unsubscribe_success : R.string.toast_unsubscribe_fail);
        if (isSuccess) {
            album.setContinuousSubscribed(false);
            album.setContinuousSubscribeStatus(3);
            updateMembershipViews();
            AuthorizeChangeManager.notifyAuthorizeChanged(albumId, album.isAuthorized(), AuthorizeChangeManager.ContinuousSubscribeStatus.CONTINUOUS_SUBSCRIBE_NONE);
        }
    }

    @Override
    public void onUnsubscribeError(int code, String msg) {
        // Any error is reported as a plain failure; the code and message are not shown to the
        // user.
        onUnsubscribeResult(false);
    }
}
