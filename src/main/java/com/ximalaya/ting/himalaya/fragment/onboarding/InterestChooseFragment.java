/*
 * Loads the category list into a two-column grid of toggles, and the user's picks live as selected
 * flags on the category items. Done posts the gender id and the picked ids as a comma list, then
 * goOn moves ahead. Skip, shown only on launch flows, calls goOn without saving. goOn marks the
 * guide as shown on launch flows, opens the intro page, reports the current selection to the
 * parcelable callback and finishes. Two things keep the Done button in step: mSaving and the
 * selection, both read by updateDone.
 */
package com.ximalaya.ting.himalaya.fragment.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.evbevo.ting.base.network.ApiCallback;
import com.evbevo.ting.base.network.ApiClient;
import com.evbevo.ting.base.network.BaseResponse;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.category.CategoryMainItem;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.listener.IParcelableHandlerCallBack;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.oneactivity.FragmentIntent;
import com.ximalaya.ting.utils.PreferenceHelper;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding page after gender and age: the user picks the categories they like, which are saved
 * with the gender. On the launch flows it goes on to the intro pages (Skip goes on without
 * saving); opened from inside the app it returns. The page before is told through its callback.
 */
public class InterestChooseFragment extends BaseFragment {

    /**
     * Argument keys read in initFromArguments.
     */
    static final String KEY_GENDER_ID = "key_gender_id";
    static final String KEY_TYPE = "key_type";
    static final String KEY_CALLBACK = "key_callback";

    /**
     * 0 when openSkipped was used; it is still sent as genderId when saving.
     */
    private int mGenderId;
    /**
     * Compared against OnboardingType; any value other than the two launch types means the page
     * was opened inside the app.
     */
    private int mPageType;
    /**
     * Read back from the arguments as a Parcelable; it may be null, so goOn checks it before use.
     */
    private IParcelableHandlerCallBack mCallBack;

    /**
     * The adapter shares this same list, so clearing and refilling it followed by a notify redraws
     * the grid.
     */
    private final List<CategoryMainItem> mCategories = new ArrayList<>();
    private InterestAdapter mAdapter;
    private TextView mDoneView;
    private TextView mErrorView;
    /**
     * True while the save request is pending; it blocks a second save and disables Done.
     */
    private boolean mSaving;

    public static void openWithGender(BaseFragment from, int genderId, int pageType, IParcelableHandlerCallBack callBack) {
        FragmentIntent intent = new FragmentIntent(from, InterestChooseFragment.class);
        intent.putExtra(KEY_GENDER_ID, genderId);
        intent.putExtra(KEY_TYPE, pageType);
        intent.putExtra(KEY_CALLBACK, callBack);
        from.startFragment(intent);
    }

    /** Gender and age were skipped: only the interests are asked. */
    public static void openSkipped(BaseFragment from, int pageType, IParcelableHandlerCallBack callBack) {
        openWithGender(from, 0, pageType, callBack);
    }

    @Override
    protected void initFromArguments(Bundle arguments) {
        super.initFromArguments(arguments);
        mGenderId = arguments.getInt(KEY_GENDER_ID, 0);
        mPageType = arguments.getInt(KEY_TYPE, 0);
        mCallBack = arguments.getParcelable(KEY_CALLBACK);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_interest_choose;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public int getPagePriority() {
        return Integer.MAX_VALUE;
    }

    private boolean isLaunchFlow() {
        // True for types 1 and 2.
        return mPageType == OnboardingType.TYPE_LAUNCH || mPageType == OnboardingType.TYPE_LAUNCH_OTHER;
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_interests);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAdapter = new InterestAdapter(getContext(), mCategories);
        recyclerView.setAdapter(mAdapter);
        mDoneView = (TextView) findViewById(R.id.tv_done);
        mErrorView = (TextView) findViewById(R.id.tv_error);
        mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        View skip = findViewById(R.id.tv_skip);
        // Skip appears only on launch flows; opened from inside the app, the page can only be left
        // by saving or by Back.
        skip.setVisibility(isLaunchFlow() ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip saves nothing, so the callback still receives selectedIds(), which may be
                // an empty string.
                goOn();
            }
        });
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });
        // Done starts disabled because no categories are loaded yet and selectedIds() is empty.
        updateDone();
        loadCategories();
    }

    private void loadCategories() {
        // Hides a previous error on retry; tapping the error text calls this again.
        mErrorView.setVisibility(View.GONE);
        ApiClient.getInstance().get(ApiConstants.PATH_CATEGORIES)
                .tag(this)
                .param("countryId", LocationUtils.getContentCountryId())
                .execute(new ApiCallback<BaseListModel<CategoryMainItem>>() {
                    @Override
                    protected void onSuccess(BaseListModel<CategoryMainItem> response) {
                        if (!canUpdateUi()) {
                            return;
                        }
                        // A reload replaces the items, so selections made on the old items are
                        // lost unless the new ones report isSelected.
                        mCategories.clear();
                        if (response != null && response.list != null) {
                            mCategories.addAll(response.list);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Items may arrive already selected, so the Done state is worked out
                        // again.
                        updateDone();
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (canUpdateUi()) {
                            // The failure text embeds the server message.
                            mErrorView.setText(getString(R.string.interest_load_failed, response.getMsg()));
                            mErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Joins selected ids in list order. With ids 3, 7 and 9 and only 3 and 9 selected, this gives
     * "3,9"; with none selected it gives an empty string.
     */
    private String selectedIds() {
        StringBuilder ids = new StringBuilder();
        for (CategoryMainItem category : mCategories) {
            if (category.isSelected()) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(category.getId());
            }
        }
        return ids.toString();
    }

    private void updateDone() {
        // Enabled only with at least one selection and no save pending.
        mDoneView.setEnabled(!TextUtils.isEmpty(selectedIds()) && !mSaving);
    }

    private void save() {
        String interests = selectedIds();
        // Rechecked here because Done's enabled state may be out of date when the click arrives.
        if (TextUtils.isEmpty(interests) || mSaving) {
            return;
        }
        mSaving = true;
        updateDone();
        // Sends the gender id (0 when skipped) and the comma list from selectedIds().
        ApiClient.getInstance().post(ApiConstants.PATH_USER_ATTRIBUTES)
                .tag(this)
                .param("genderId", mGenderId)
                .param("interests", interests)
                .execute(new ApiCallback<BaseResponse>() {
                    @Override
                    protected void onSuccess(BaseResponse response) {
                        if (canUpdateUi()) {
                            // Only a successful save moves on; a failure leaves the page open with
                            // the server message as a toast.
                            goOn();
                        }
                    }

                    @Override
                    protected void onFailure(BaseResponse response) {
                        if (canUpdateUi()) {
                            ToastUtil.showToast(response.getMsg());
                        }
                    }

                    @Override
                    protected void onFinal() {
                        // The flag is reset even when the page is gone; updateDone touches
                        // mDoneView, so it runs only while the UI can update.
                        mSaving = false;
                        if (canUpdateUi()) {
                            updateDone();
                        }
                    }
                });
    }

    /**
     * Launch flows go on to the intro pages, replacing the attribute pages; otherwise back.
     */
    private void goOn() {
        // Marking the guide as shown stops LoginFragment.openNext from opening the guide again.
        // The next page is started before this one finishes.
        if (isLaunchFlow()) {
            PreferenceHelper.getInstance().putBoolean("key_has_shown_guide", true);
            ContentIntroFragment.start(this);
        }
        if (mCallBack != null) {
            mCallBack.onHandlerCallBack(selectedIds());
        }
        // Runs on every path, so this page always closes after Skip or a successful save.
        finishFragment();
    }

    @Override
    public void onDestroy() {
        // Cancels the category and save requests tagged with this fragment.
        ApiClient.getInstance().cancel(this);
        super.onDestroy();
    }

    /**
     * An inner, non-static class so that a toggle can call updateDone on the fragment.
     */
    private class InterestAdapter extends BaseRecyclerAdapter<CategoryMainItem> {

        InterestAdapter(Context context, List<CategoryMainItem> data) {
            super(context, data);
        }

        @Override
        protected int getConvertViewId() {
            return R.layout.item_attribute_choice;
        }

        @Override
        protected void convert(CommonRecyclerViewHolder holder, CategoryMainItem category, int position) {
            CheckedTextView choice = holder.getView(R.id.ctv_choice);
            choice.setText(category.getTitle());
            // The checked state comes from the item, so recycled rows show the right state.
            choice.setChecked(category.isSelected());
            setClickListener(choice, category, holder, position);
        }

        @Override
        protected void onClick(View view, CategoryMainItem category, int position, CommonRecyclerViewHolder holder) {
            // Toggles the item itself, redraws only that row, and then rechecks Done.
            category.setSelected(!category.isSelected());
            notifyItemChanged(position);
            updateDone();
        }
    }
}
