/*
 * Manages a fragment page with content, loading, empty and error states, switched through
 * showPageViewStatus. After the base view is built, onViewCreated looks up the optional
 * SwipeRefreshLayout and the NestedScrollView by overridable ids, wires pull-to-refresh to
 * toggleRefresh and, when swipe is enabled, enters LOADING. Loading sets a flag, calls onRefresh
 * and shows the swipe spinner; the OK, NOCONTENT and error states stop it. Empty and error pages
 * are inflated on demand, added centered to the root view, and removed and dropped when another
 * state replaces them, so at most one of them is attached at a time.
 */
package com.ximalaya.ting.himalaya.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.presenter.BasePresenter;

/**
 * Fragment whose content sits in a NestedScrollView inside an optional SwipeRefreshLayout,
 * with no-content and network-error pages shown in place of it.
 */
public abstract class BaseNestScrollViewFragment<T extends BasePresenter> extends BaseFragment<T>{

    /**
     * Null when the layout has no usable view with that id; state changes check it before use.
     */
    @Nullable
    protected SwipeRefreshLayout refreshLayout;
    protected NestedScrollView nestScrollView;
    /**
     * The attached error and empty pages, null while not shown; showPageViewStatus keeps at most
     * one of the two non-null.
     */
    private View networkErrorView;
    private View noContentView;
    /**
     * Centered wrap-content params for the empty and error pages added to the root view. They are
     * built in onCreateView, before any of those pages exist.
     */
    private RelativeLayout.LayoutParams contentLayoutParams;
    /**
     * True between startLoading and stopLoading; toggleRefresh reads it so that a pull cannot
     * start a second load.
     */
    private boolean loading = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a missing id, findViewById yields null and setupRefreshLayout throws. The catch
        // swallows that, so refreshLayout stays null and the page runs without pull-to-refresh. A
        // view of the wrong type is absorbed the same way.
        try {
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(getSwipeLayoutId());
            setupRefreshLayout();
        } catch (Exception e){
        }
        // Only a failed cast reaches this catch, because a missing id just leaves nestScrollView
        // null. When ConstantsOpenSdk.isDebug is set the failure is rethrown; otherwise execution
        // continues.
        try {
            nestScrollView = (NestedScrollView) rootView.findViewById(getNestScrollViewId());
        } catch (Exception e){
            if (ConstantsOpenSdk.isDebug) {
                throw new RuntimeException("can not find NestScrollView by id:" + getNestScrollViewId());
            }
        }
        // The first load starts here only for swipe-enabled pages; otherwise no load is started at
        // this point.
        if (isSwipeEnabled()){
            showPageViewStatus(PageViewStatus.LOADING);
        }
    }

    private void setupRefreshLayout(){
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setEnabled(isSwipeEnabled());
        refreshLayout.setOnRefreshListener(() -> toggleRefresh());
    }

    /**
     * A pull during a running load does not call onRefresh again; it only hides the spinner that
     * the pull turned on.
     */
    private void toggleRefresh(){
        if (!loading){
            startLoading();
        } else {
            if (refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    protected View getNoContentView() {
        ErrorPagePropertiesEnum errorPagePropertiesEnum = getErrorPageProperties();
        View view = View.inflate(getActivity(), R.layout.view_no_content, null);
        ImageView imageNoContent = (ImageView) view.findViewById(R.id.image_no_content);
        imageNoContent.setImageResource(errorPagePropertiesEnum.getDrawableResId());
        TextView tvNoContentTitle = (TextView) view.findViewById(R.id.tv_no_content_title);
        // -1 marks a missing title or button, as in the enum's other uses.
        if (errorPagePropertiesEnum.getTitleResId() != -1) {
            tvNoContentTitle.setText(errorPagePropertiesEnum.getTitleResId());
            tvNoContentTitle.setVisibility(View.VISIBLE);
        } else {
            tvNoContentTitle.setVisibility(View.GONE);
        }
        if (errorPagePropertiesEnum.getBtnResId() != -1) {
            TextView btnNoContent = (TextView) view.findViewById(R.id.btn_no_content);
            btnNoContent.setVisibility(View.VISIBLE);
            btnNoContent.setText(errorPagePropertiesEnum.getBtnResId());
            btnNoContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseNestScrollViewFragment.this.onNoContentButtonClick(view);
                }
            });
        }
        return view;
    }

    @Override
    protected View getNetworkErrorView(){
        return View.inflate(getActivity(), R.layout.view_no_network, null);
    }

    public void showPageViewStatus(PageViewStatus status){
        // When canUpdateUi returns false the request is dropped, leaving the views and the loading
        // flag unchanged.
        if (!canUpdateUi()){
            return;
        }
        switch (status){
            case OK:    //显示主布局
                if (refreshLayout != null){
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                if (nestScrollView != null){
                    nestScrollView.setVisibility(View.VISIBLE);
                }
                stopLoading();
                if (networkErrorView != null) {
                    ViewGroup networkErrorViewParent = (ViewGroup) networkErrorView.getParent();
                    if (networkErrorViewParent != null) {
                        networkErrorViewParent.removeView(networkErrorView);
                    }
                    networkErrorView = null;
                }
                if (noContentView != null) {
                    ViewGroup noContentViewParent = (ViewGroup) noContentView.getParent();
                    if (noContentViewParent != null) {
                        noContentViewParent.removeView(noContentView);
                    }
                    noContentView = null;
                }
                break;
            // LOADING clears any empty or error page but does not touch the content views'
            // visibility. After an error they stay GONE until OK arrives.
            case LOADING:   //显示loading
                if (networkErrorView != null){
                    ViewGroup networkErrorViewParent = (ViewGroup) networkErrorView.getParent();
                    if (networkErrorViewParent != null) {
                        networkErrorViewParent.removeView(networkErrorView);
                    }
                    networkErrorView = null;
                }
                if (noContentView != null) {
                    ViewGroup noContentViewParent = (ViewGroup) noContentView.getParent();
                    if (noContentViewParent != null) {
                        noContentViewParent.removeView(noContentView);
                    }
                    noContentView = null;
                }
                startLoading();
                break;
            case NOCONTENT: //显示无内容
                if (refreshLayout != null){
                    refreshLayout.setVisibility(View.GONE);
                }
                if (nestScrollView != null){
                    nestScrollView.setVisibility(View.GONE);
                }
                stopLoading();
                if (networkErrorView != null) {
                    ViewGroup networkErrorViewParent = (ViewGroup) networkErrorView.getParent();
                    if (networkErrorViewParent != null) {
                        networkErrorViewParent.removeView(networkErrorView);
                    }
                    networkErrorView = null;
                }
                // The empty page is built once and reused: a repeated NOCONTENT brings the
                // existing view to the front instead of adding a second copy. Adding it requires
                // rootView to be a ViewGroup.
                if (noContentView == null) {
                    noContentView = getNoContentView();
                    if (noContentView != null && rootView != null) {
                        ((ViewGroup) rootView).addView(noContentView, contentLayoutParams);
                    }
                } else {
                    noContentView.bringToFront();
                }
                break;
            // No-network and server-error share one page, and only its title differs. For example,
            // NONETWOKR followed by SERVERERROR reuses the same view and updateErrorTitle swaps
            // its text.
            case NONETWOKR: //显示无网络
            case SERVERERROR: //显示服务器异常
                if (refreshLayout != null){
                    refreshLayout.setVisibility(View.GONE);
                }
                if (nestScrollView != null){
                    nestScrollView.setVisibility(View.GONE);
                }
                stopLoading();
                if (noContentView != null){
                    ViewGroup noContentViewParent = (ViewGroup) noContentView.getParent();
                    if (noContentViewParent != null) {
                        noContentViewParent.removeView(noContentView);
                    }
                    noContentView = null;
                }
                if (networkErrorView == null) {
                    networkErrorView = getNetworkErrorView();
                    if (networkErrorView != null && rootView != null) {
                        ((ViewGroup) rootView).addView(networkErrorView,
                                contentLayoutParams);
                    }
                } else {
                    networkErrorView.bringToFront();
                }
                updateErrorTitle(networkErrorView, status);
                break;
        }
    }

    /**
     * Both id lookups are read in onViewCreated; a subclass whose layout uses other ids overrides
     * them.
     */
    protected int getSwipeLayoutId(){
        return R.id.swipe_layout;
    }

    protected int getNestScrollViewId(){
        return R.id.nest_scroll_view;
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    /**
     * Decides both whether pulling is enabled and whether onViewCreated starts an initial load.
     */
    protected boolean isSwipeEnabled(){
        return true;
    }

    @Override
    protected void startLoading() {
        loading = true;
        onRefresh();
        // The spinner is turned on only after onRefresh returns.
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
    }

    @Override
    protected void stopLoading() {
        loading = false;
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
    }

    /**
     * Looks the title up inside the error view and changes nothing if the view has no such
     * TextView. Any status other than NONETWOKR gets the server-error text.
     */
    private void updateErrorTitle(View errorView, PageViewStatus status) {
        if (errorView != null) {
            TextView netWorkErrorTv = (TextView) errorView.findViewById(R.id.tv_no_net_title);
            if (netWorkErrorTv != null) {
                netWorkErrorTv.setText(status == PageViewStatus.NONETWOKR ? R.string.hint_no_network_connection: R.string.hint_internal_server_error);
            }
        }
    }

    /**
     * Left empty; this class reports page state through showPageViewStatus instead.
     */
    @Deprecated
    @Override
    public void onPageLoadingCompleted(LoadCompleteType type) {

    }

    @Deprecated
    @Override
    public void onPageLoadingCompleted(LoadCompleteType type, boolean hasMore) {

    }
}
