/*
 * Manages one screen on the OneActivity stack. onCreateView reads the arguments and makes the
 * presenter only the first time, but it binds and builds the views every time the view is
 * recreated. A ready flag, set when the enter animation ends or at the first post after
 * onViewCreated, releases the tasks queued through runWhenReady. resumeView and pauseView call the
 * page hooks in a fixed order. Permission requests, results for a listener and the loading, empty
 * and error overlays each keep their own fields. onDestroy releases the bindings, the RxBus
 * subscriptions, the presenter and the handler's pending posts.
 */
package com.ximalaya.ting.himalaya.fragment.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.framework.commoninterface.IHandleOk;
import com.ximalaya.ting.himalaya.data.ErrorPagePropertiesEnum;
import com.ximalaya.ting.himalaya.listener.FragmentResultListener;
import com.ximalaya.ting.himalaya.listener.PermissionListener;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.oneactivity.AbstractFragment;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.oneactivity.OneActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens. A screen is a fragment on the {@link OneActivity} stack: it reads
 * its arguments, makes its presenter, inflates {@link #getLayoutId()} and binds its views, then
 * reports the screen to data tracking each time it comes to the top. It can show a loading, empty
 * or error page over its content, start other screens and finish with a result.
 */
public abstract class BaseFragment<T extends IPresenter> extends AbstractFragment {

    /**
     * The states showPageViewStatus knows. Any state not named in its switch, namely OK, clears
     * the overlays.
     */
    public enum PageViewStatus {
        OK, LOADING, NOCONTENT, NONETWOKR, SERVERERROR
    }

    /**
     * A button the host may show to scroll lists back to the top.
     */
    public interface FloatButtonController {
        void updateButtonState(boolean show);

        void addClickListener(View.OnClickListener listener);

        void removeClickListener(View.OnClickListener listener);
    }

    /**
     * Both presenter fields are destroyed in onDestroy. A subclass may fill either one.
     */
    protected T mPresenter;
    /** The presenter under the name some screens use; destroyed with the screen like mPresenter. */
    protected T presenter;
    /**
     * All four context fields hold the same context, saved in onAttach. They stay set after the
     * fragment is detached.
     */
    protected Context mContext;
    protected Context context;
    protected Context hostContext;
    /**
     * Set only when the host is a OneActivity. Otherwise it stays null, and the stack helpers do
     * nothing.
     */
    protected OneActivity<BaseFragment> mActivity;
    protected OneActivity<BaseFragment> oneActivity;
    protected View rootView;
    protected View mRootView;
    /**
     * Another name for the handler inherited from AbstractFragment, the one the ready posts use.
     */
    protected Handler mHandler = handler;
    /** The tracking model of this screen, made from the one the caller passed in. */
    protected ViewDataModel screenDataModel;
    /**
     * These names all point to the same model as screenDataModel. Use updateDataModels to point
     * them at a new one.
     */
    protected ViewDataModel mViewDataModel;
    protected ViewDataModel viewDataModel;
    protected ViewDataModel baseDataModel;
    protected ViewDataModel pageTracker;
    /** Where snackbars of this screen are shown. */
    protected Context snackbarParent;
    /** True once the screen's enter animation has ended. */
    protected boolean ready;
    protected FloatButtonController floatButtonController;
    /** The view a screen that closes by dragging down moves: its root view. */
    protected View mDragView;

    private Unbinder mUnbinder;
    /**
     * onCreateView runs again whenever the view is recreated. These two flags keep argument
     * reading and presenter creation to once per instance.
     */
    private boolean mArgumentsRead;
    private boolean mPresenterCreated;
    /**
     * True while the enter animation built in onCreateAnimation runs, so the post in onViewCreated
     * does not mark the screen ready too early.
     */
    private boolean mEnterAnimating;
    /**
     * Tasks waiting for markReady. They are dropped when the view is destroyed.
     */
    private final List<IHandleOk> readyTasks = new ArrayList<>();

    private View mNoContentView;
    private View mNetworkErrorView;

    private FragmentResultListener mResultListener;
    /**
     * Set through setResultData and handed to mResultListener when the screen is removed.
     */
    private Object[] mListenerResult;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        mContext = ctx;
        context = ctx;
        hostContext = ctx;
        snackbarParent = ctx;
        if (ctx instanceof OneActivity) {
            mActivity = (OneActivity<BaseFragment>) ctx;
            oneActivity = mActivity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!mArgumentsRead) {
            mArgumentsRead = true;
            // A screen started without arguments gets an empty bundle, so the hooks never receive
            // null.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            ViewDataModel passed = args.getParcelable("key_view_data_model");
            // The caller's model is turned into this screen's model with the tag, type and name
            // getters. By default all three end in null.
            screenDataModel = ViewDataModel.transformScreenDataModel(passed, getPageTag(), getPageType(), getPageName());
            mViewDataModel = screenDataModel;
            viewDataModel = screenDataModel;
            baseDataModel = screenDataModel;
            pageTracker = screenDataModel;
            if (getSectionType() != null) {
                screenDataModel.sectionType = getSectionType();
            }
            // The argument hooks run in this order, and all of them run before the presenter is
            // made.
            readArguments(args);
            readArguments();
            initFromArguments(args);
            parseArguments(args);
            parseArguments();
            initArguments(args);
            initArguments();
        }
        if (!mPresenterCreated) {
            mPresenterCreated = true;
            // initPresenter runs before createPresenter, and both run once per instance.
            initPresenter();
            createPresenter();
        }
        // AbstractFragment builds the view. Binding and the view hooks below run each time the
        // view is created.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        rootView = view;
        mRootView = view;
        mDragView = view;
        if (view != null) {
            mUnbinder = ButterKnife.bind(this, view);
        }
        // The view hooks run after binding, in this order: initView, initViews, initListener,
        // initListeners.
        initView();
        initViews();
        initListener();
        initListeners();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Data loading starts once the view exists: loadData first, then initData.
        loadData();
        initData();
        // Ready once the view is laid out and any enter animation has ended.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // While the enter animation runs, its end calls markReady instead.
                if (!mEnterAnimating) {
                    markReady();
                }
            }
        });
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only an entering screen with an animation resource that is not yet ready gets the
        // listener. Other transitions go to the superclass.
        if (enter && nextAnim != 0 && !ready && getActivity() != null) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            mEnterAnimating = true;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    markReady();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Animations that never run (no drawing) must not keep the screen waiting.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: a 300 ms animation sets this backup for 350 ms. The first markReady
                    // releases the tasks, and the later one returns early because ready is already
                    // true.
                    markReady();
                }
            }, animation.getDuration() + 50);
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public void markReady() {
        // The animating flag is cleared even when the screen cannot be marked ready.
        mEnterAnimating = false;
        // When the UI is gone, ready stays false and the queued tasks stay, so a later markReady
        // can still run them.
        if (ready || !canUpdateUi()) {
            return;
        }
        ready = true;
        // The queue is copied and emptied before the tasks run, so a task that changes the queue
        // does not disturb the loop.
        List<IHandleOk> tasks = new ArrayList<>(readyTasks);
        readyTasks.clear();
        for (IHandleOk task : tasks) {
            task.onReady();
        }
    }

    /**
     * Runs the task once the screen's enter animation has ended, at once if it has.
     */
    public void runWhenReady(IHandleOk task) {
        // A null task is ignored.
        if (task == null) {
            return;
        }
        // Once the screen is ready, the task runs at once on the caller's thread.
        if (ready) {
            task.onReady();
        } else {
            readyTasks.add(task);
        }
    }

    public void doAfterAnimation(IHandleOk task) {
        runWhenReady(task);
    }

    public void doOnReady(IHandleOk task) {
        runWhenReady(task);
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void resumeView() {
        super.resumeView();
        // Order of the hooks: onMyResume, then onPageResume, which reports the screen, then
        // enterFullScreen.
        onMyResume();
        onPageResume();
        enterFullScreen();
    }

    @Override
    public void pauseView() {
        super.pauseView();
        // onPagePause runs before onFragmentPause.
        onPagePause();
        onFragmentPause();
    }

    /**
     * The screen is now the one shown (after {@link #onPageResume()}).
     */
    public void enterFullScreen() {
    }

    /**
     * The screen stopped being the one shown.
     */
    public void onFragmentPause() {
    }

    /**
     * The screen came to the top (old name of {@link #onPageResume()}).
     */
    public void onMyResume() {
    }

    /**
     * The screen came to the top: it is reported to data tracking unless it opts out.
     */
    public void onPageResume() {
        // No impression is sent before onCreateView has built the model, or when any of the four
        // opt-out checks returns false.
        if (screenDataModel != null && shouldTrackScreen() && isPageTrackable() && isTrackingEnabled()
                && isStatisticsEnabled()) {
            // The event carries the model's cloneBaseDataModel, not the model itself.
            new DataTrack.Builder()
                    .event("Screen Impression")
                    .viewDataModel(screenDataModel.cloneBaseDataModel())
                    .build();
        }
    }

    public void onPagePause() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting ready makes a recreated view wait for its enter animation again. Tasks queued
        // for the old view are dropped.
        readyTasks.clear();
        ready = false;
        mNoContentView = null;
        mNetworkErrorView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbound here, not in onDestroyView: subclasses still release bound views (web views)
        // after super.onDestroyView().
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        // what the page added through RxBus.addSubscription(this, ...) ends with it
        RxBus.getInstance().unsubscribe(this);
        // Removed from the stack (not just destroyed with the activity): tell the listener.
        if (isRemoving() && mResultListener != null && mListenerResult != null) {
            mResultListener.onFragmentResult(getClass(), mListenerResult);
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
        }
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
        // Removes every pending post of the handler, including the ready checks and the backup for
        // the animation.
        handler.removeCallbacksAndMessages(null);
    }

    // ------------------------------------------------------------ hooks

    protected void readArguments(@NonNull Bundle bundle) {
    }

    protected void readArguments() {
    }

    protected void initFromArguments(@NonNull Bundle arguments) {
    }

    protected void parseArguments(@NonNull Bundle arguments) {
    }

    protected void parseArguments() {
    }

    protected void initArguments(@NonNull Bundle arguments) {
    }

    protected void initArguments() {
    }

    /**
     * Called once per instance, before createPresenter.
     */
    protected void initPresenter() {
    }

    protected void createPresenter() {
    }

    /**
     * This hook and the three after it run on every view creation, after binding.
     */
    public void initView() {
    }

    protected void initViews() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    /**
     * Runs on every onViewCreated, before initData.
     */
    protected void loadData() {
    }

    protected void initData() {
    }

    /**
     * Reloads the page; the loading page status starts it.
     */
    public void onRefresh() {
    }

    /**
     * Back was pressed while this screen is on top; return true if handled here.
     */
    public boolean onBackPressed() {
        // By default back is never handled here.
        return interceptBackPress();
    }

    /**
     * Return true to keep the screen when back is pressed.
     */
    public boolean interceptBackPress() {
        return false;
    }

    // ------------------------------------------------------------ stack

    /**
     * A tab's first screen; the host shows its tab bar over root screens.
     */
    public boolean isRootPage() {
        // True only for the first screen in the list the activity gives for the current task tag.
        if (oneActivity == null) {
            return false;
        }
        List<BaseFragment> fragments = oneActivity.getFragments(oneActivity.getCurrentTaskTag(), false);
        // A null or empty list means no root screen.
        return fragments != null && !fragments.isEmpty() && fragments.get(0) == this;
    }

    /**
     * Whether the screen shows its own app bar (the toolbar screens do).
     */
    protected boolean isShowToolBar() {
        return false;
    }

    /**
     * Whether the screen has a toolbar at all; off for full-screen pages.
     */
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Pages shown over everything (onboarding) without the status bar.
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Pages of a higher priority are not covered by prompts and popups.
     */
    public int getPagePriority() {
        return 0;
    }

    /**
     * Whether the screen may be kept when the host trims hidden screens.
     */
    public boolean isCacheable() {
        return true;
    }

    protected boolean canSwipeBack() {
        return isSwipeBackEnabled();
    }

    /**
     * Screens that can be swiped away also show the mini play bar.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }

    public void startFragment(Fragment fragment) {
        // A fragment that is not an AbstractFragment, or a host that is not a OneActivity, is
        // ignored without notice.
        if (oneActivity != null && fragment instanceof AbstractFragment) {
            oneActivity.startFragment((AbstractFragment) fragment);
        }
    }

    /** Starts the screen; the stack plays its own enter and exit animations. */
    public void startFragmentWithAnim(Fragment fragment, int enterAnim, int exitAnim) {
        startFragment(fragment);
    }

    public void startIntent(FragmentIntent intent) {
        startFragment(intent);
    }

    public void startIntent(FragmentIntent intent, int requestCode) {
        startFragmentForResult(intent, requestCode);
    }

    public void finishFragment() {
        // finish comes from AbstractFragment.
        finish();
    }

    /**
     * Called on the top page just before the player screen opens over it.
     */
    public void prepareForPlay() {
    }

    /**
     * Closes the player screen this is.
     */
    public void closePlayer() {
        finishFragment();
    }

    /**
     * Marks the requests made by requestPermissions here. onRequestPermissionsResult ignores
     * answers with any other code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x120;
    /**
     * Maps each permission to the message value the caller gave. Denied permissions are reported
     * back with these values.
     */
    private Map<String, Integer> mPendingPermissions;
    private PermissionListener.PermissionCallback mPermissionCallback;

    /**
     * Asks for the permissions not granted yet (each with the message shown if it is denied); the
     * callback hears that all are granted, or which were denied.
     */
    public void requestPermissions(Map<String, Integer> permissions, PermissionListener.PermissionCallback callback) {
        // Example: for CAMERA and RECORD_AUDIO with only CAMERA granted, the system is asked only
        // for RECORD_AUDIO.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions.keySet()) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // When everything is already granted, the callback runs at once, no system dialog
            // opens and nothing is stored.
            callback.havedPermissionOrUseAgree();
            return;
        }
        // Stored until the answer arrives. A new request before then replaces the earlier
        // callback.
        mPendingPermissions = permissions;
        mPermissionCallback = callback;
        requestPermissions(missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS || mPermissionCallback == null) {
            return;
        }
        Map<String, Integer> denied = new HashMap<>();
        // Each denied permission is mapped to the value given in the request.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.put(permissions[i], mPendingPermissions.get(permissions[i]));
            }
        }
        // The callback is cleared before it is called, so a repeated answer is ignored and the
        // callback may start a new request.
        PermissionListener.PermissionCallback callback = mPermissionCallback;
        mPermissionCallback = null;
        if (denied.isEmpty()) {
            callback.havedPermissionOrUseAgree();
        } else {
            callback.userReject(denied);
        }
    }

    /**
     * Sets the result handed to the requester when this screen finishes.
     */
    public void setResult(int resultCode, Object... args) {
        setResultArgs(resultCode, args);
    }

    public void setResultListener(FragmentResultListener listener) {
        // This setter and setFragmentResultListener share one field, so the last listener set
        // wins.
        mResultListener = listener;
    }

    public void setFragmentResultListener(FragmentResultListener listener) {
        mResultListener = listener;
    }

    /**
     * Data for the {@link FragmentResultListener}, given to it when this screen is removed.
     */
    public void setResultData(Object... data) {
        // Replaces any earlier data. It is delivered only when the screen is removed.
        mListenerResult = data;
    }

    public void setFragmentResult(Object... data) {
        mListenerResult = data;
    }

    /**
     * The stack screen this page belongs to: itself, or the parent screen of a pager page.
     */
    public BaseFragment getBaseParentFragment() {
        // Walks up the parents to the nearest BaseFragment. A pager page inside a BaseFragment
        // gets that screen, and a fragment with no such ancestor gets itself.
        Fragment parent = getParentFragment();
        while (parent != null && !(parent instanceof BaseFragment)) {
            parent = parent.getParentFragment();
        }
        return parent != null ? (BaseFragment) parent : this;
    }

    // ------------------------------------------------------------ tracking

    protected String getPageType() {
        // Chain: getPageType calls getScreenType, which calls getPageName. That returns null
        // unless overridden.
        return getScreenType();
    }

    protected String getScreenType() {
        return getPageName();
    }

    protected String getPageTag() {
        // Chain: getPageTag calls getScreenId, getPageId, getStatId and then getCardIdText, so
        // overriding any of them sets the tag.
        return getScreenId();
    }

    protected String getScreenId() {
        return getPageId();
    }

    protected String getPageId() {
        return getStatId();
    }

    /** Points every name of the screen's tracking model at {@link #mViewDataModel}. */
    protected void updateDataModels() {
        // A subclass that replaces mViewDataModel calls this. onPageResume reports
        // screenDataModel.
        screenDataModel = mViewDataModel;
        viewDataModel = mViewDataModel;
        baseDataModel = mViewDataModel;
        pageTracker = mViewDataModel;
    }

    protected String getStatId() {
        return getCardIdText();
    }

    /** The id of the card this screen lists, as its page id. */
    protected String getCardIdText() {
        return null;
    }

    /** The section type this screen's tracking model carries. */
    protected String getSectionType() {
        return null;
    }

    /** False while the data-tracking root changed since this tab was last shown. */
    protected boolean isRootUnchanged() {
        return true;
    }

    protected String getPageName() {
        return null;
    }

    protected boolean shouldTrackScreen() {
        return true;
    }

    protected boolean isPageTrackable() {
        return true;
    }

    protected boolean isTrackingEnabled() {
        return true;
    }

    protected boolean isStatisticsEnabled() {
        return true;
    }

    // ------------------------------------------------------------ helpers

    public boolean canUpdateUi() {
        // False before the view exists, after it is destroyed, and after the fragment leaves its
        // activity. markReady and the page status check it.
        return isAdded() && !isDetached() && getActivity() != null && getView() != null;
    }

    public boolean isAttached() {
        return isAdded() && getActivity() != null;
    }

    public Window getWindow() {
        return getActivity() == null ? null : getActivity().getWindow();
    }

    public Window getHostWindow() {
        return getWindow();
    }

    public android.app.Activity getHostActivity() {
        return getActivity();
    }

    public View findView(int id) {
        // Returns null until the view has been created.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public View findViewById(int id) {
        return findView(id);
    }

    /**
     * The resources, also after the fragment left its activity.
     */
    public Resources getResourcesSafe() {
        // Falls back to the context from onAttach once the fragment is detached.
        Context ctx = getContext() != null ? getContext() : hostContext;
        return ctx.getResources();
    }

    public Resources resources() {
        return getResourcesSafe();
    }

    public String getStringSafe(@StringRes int resId) {
        return getResourcesSafe().getString(resId);
    }

    public String getStringSafe(@StringRes int resId, Object... formatArgs) {
        return getResourcesSafe().getString(resId, formatArgs);
    }

    public String getStringRes(@StringRes int resId) {
        return getStringSafe(resId);
    }

    public int getColorSafe(@ColorRes int resId) {
        Context ctx = getContext() != null ? getContext() : hostContext;
        return ContextCompat.getColor(ctx, resId);
    }

    public int getColor(@ColorRes int resId) {
        return getColorSafe(resId);
    }

    public int getResColor(@ColorRes int resId) {
        return getColorSafe(resId);
    }

    public int getColorRes(@ColorRes int resId) {
        return getColorSafe(resId);
    }

    // ------------------------------------------------------------ page status

    protected boolean isRefreshable() {
        // False by default, so LOADING only removes the overlays and starts no load.
        return false;
    }

    protected boolean isNoContentEnabled() {
        return true;
    }

    protected ErrorPagePropertiesEnum getErrorPageProperties() {
        return ErrorPagePropertiesEnum.NO_CONENT_CENTER;
    }

    protected View getNoContentView() {
        // With these defaults nothing is shown, because addStatusView turns a null view into no
        // overlay.
        return null;
    }

    protected View getNetworkErrorView() {
        return null;
    }

    protected void onNoContentButtonClick(View view) {
    }

    protected void startLoading() {
    }

    protected void stopLoading() {
    }

    protected void onLoadStart() {
        startLoading();
    }

    protected void onLoadStop() {
        stopLoading();
    }

    /**
     * Shows the page state over the content: LOADING starts a reload, NOCONTENT and the errors
     * put their page over the content, OK removes them.
     */
    public void showPageViewStatus(PageViewStatus status) {
        // Ignored when the UI cannot be updated. The old overlays stay, and the loading hooks are
        // not called.
        if (!canUpdateUi()) {
            return;
        }
        switch (status) {
            case LOADING:
                // Every branch removes the current overlays first, so at most one overlay is ever
                // attached.
                removeStatusViews();
                if (isRefreshable()) {
                    onLoadStart();
                }
                break;
            case NOCONTENT:
                onLoadStop();
                removeStatusViews();
                if (isNoContentEnabled()) {
                    // The no-content page is added only when the screen enables it.
                    mNoContentView = addStatusView(getNoContentView());
                }
                break;
            case NONETWOKR:
            // NONETWOKR and SERVERERROR both show the same network error view.
            case SERVERERROR:
                onLoadStop();
                removeStatusViews();
                mNetworkErrorView = addStatusView(getNetworkErrorView());
                break;
            default:
                onLoadStop();
                removeStatusViews();
                break;
        }
    }

    public void showPageStatus(PageViewStatus status) {
        showPageViewStatus(status);
    }

    private View addStatusView(View view) {
        // Overlays need a ViewGroup root. Otherwise nothing is added, and null is stored.
        if (view == null || !(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup.LayoutParams params;
        // A RelativeLayout root gets the overlay centred at its own size. Any other root gets it
        // filling the parent. It is added as the last child, so it draws over the content.
        if (rootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            params = lp;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((ViewGroup) rootView).addView(view, params);
        return view;
    }

    private void removeStatusViews() {
        // Each overlay is removed from whatever parent it has now, and then both fields are
        // cleared.
        for (View view : new View[]{mNoContentView, mNetworkErrorView}) {
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        mNoContentView = null;
        mNetworkErrorView = null;
    }

    /**
     * Old completion callbacks of the list screens; they now report through the page status.
     */
    public void onPageLoadingCompleted(LoadCompleteType type) {
        // NOCONTENT maps to NOCONTENT and NETWORKERROR to NONETWOKR. Every other type clears the
        // overlays as OK.
        switch (type) {
            case NOCONTENT:
                showPageViewStatus(PageViewStatus.NOCONTENT);
                break;
            case NETWORKERROR:
                showPageViewStatus(PageViewStatus.NONETWOKR);
                break;
            default:
                showPageViewStatus(PageViewStatus.OK);
                break;
        }
    }

    public void onPageLoadingCompleted(LoadCompleteType type, boolean hasMore) {
        onPageLoadingCompleted(type);
    }
}
