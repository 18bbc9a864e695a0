/*
 * Drives an onboarding screen where the user picks a gender from two checkable boxes and an age
 * from a three-column grid before moving on to interest selection. Once the view exists,
 * initAttributeViews builds the grid and asks the presenter for attributes. The presenter answers
 * either through showAttributes, which fills titles, labels and ages and restores an earlier
 * choice, or through showError, which swaps in a retry panel. Gender toggles and the adapter
 * callback update the shared selection state, then call updateButtons to enable next or show skip.
 * Next saves the choice through the presenter and then, in navigateToInterests, opens
 * InterestChooseFragment. Skip opens that fragment directly, and both paths pass a callback that
 * finishes this one.
 */
package com.ximalaya.ting.himalaya.fragment.onboarding;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.himalaya.contract.UserAttributesView;

import com.evbevo.ting.base.Callback;
import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.datatrack.BuriedPoints;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.adapter.onboarinding.AttributeSetAdapter;
import com.ximalaya.ting.himalaya.data.response.onboaridng.AgeModel;
import com.ximalaya.ting.himalaya.data.response.onboaridng.AttributeModel;
import com.ximalaya.ting.himalaya.listener.IParcelableHandlerCallBack;
import com.ximalaya.ting.himalaya.manager.FrequeControllerManager;
import com.ximalaya.ting.himalaya.presenter.UserAttributesPresenter;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.android.framework.manager.StatusBarManager;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserAttributesFragment extends BaseFragment<UserAttributesPresenter> implements UserAttributesView {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fl_content)
    RelativeLayout llContent;
    @BindView(R.id.tv_main_title)
    TextView tvMainTitle;
    @BindView(R.id.tv_sub_title)
    TextView tvSubTitle;
    @BindView(R.id.ctv_male)
    CheckedTextView ctvMale;
    @BindView(R.id.ctv_female)
    CheckedTextView ctvFemale;
    @BindView(R.id.rv_age)
    RecyclerView rvAge;
    @BindView(R.id.ll_no_content_layout)
    LinearLayout llNoContentLayout;
    @BindView(R.id.tv_error_title)
    TextView tvErrorTitle;
    @BindView(R.id.tv_btn_retry)
    TextView tvBtnRetry;
    @BindView(R.id.ll_sex_layout)
    LinearLayoutCompat llSexLayout;
    @BindView(R.id.tv_next)
    TextView tvNextView;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_skip)
    TextView tvSkip;
    /**
     * Created in initAttributeViews; the back, next and skip handlers return early whenever its
     * canTrigger() is false, so it must exist before any of them run.
     */
    FrequeControllerManager clickController;

    GridLayoutManager layoutManager;

    AttributeSetAdapter adapter;
    /**
     * The same list instance is handed to the adapter; showAttributes clears and refills it rather
     * than replacing it.
     */
    List<AgeModel> ages = new ArrayList<>();
    /**
     * Set by the adapter callback; null means no age is chosen, which keeps next disabled.
     */
    AgeModel selectedAge = null;
    /**
     * Null until showAttributes runs; getSelectedGenderId reads its genderList, with index 0 as
     * male and index 1 as female.
     */
    AttributeModel attributeModel;
    /**
     * Read from the "key_type" argument; the two launch types hide back and allow skip.
     */
    private int pageType;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_attributes;
    }


    private void initAttributeViews() {
        clickController = new FrequeControllerManager(1, 1);
        // Back is hidden for the two launch types and shown for every other page type.
        ivBack.setVisibility(pageType == OnboardingType.TYPE_LAUNCH || pageType == OnboardingType.TYPE_LAUNCH_OTHER ? View.GONE : View.VISIBLE);
        layoutManager = new GridLayoutManager(getContext(), 3);

        rvAge.setLayoutManager(layoutManager);

        adapter = new AttributeSetAdapter(getContext(), ages);
        rvAge.setAdapter(adapter);

        // Pushes the spinner down by the status bar height plus 40dp, since onResume makes the
        // page full screen.
        swipeRefreshLayout.setProgressViewOffset(false, 0, StatusBarManager.getStatusBarHeight(mContext) + DensityUtils.dp2px(40.0f));
        swipeRefreshLayout.setColorSchemeResources(R.color.color_timpika_main);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getUserAttr(0);
            }
        });
        // Keeps the spinner showing until showAttributes or showError stops it.
        swipeRefreshLayout.setRefreshing(true);
        adapter.setChangeLineser(new Callback<AgeModel>() {
            @Override
            public void onSuccess(AgeModel object) {
                // The adapter may report null, meaning the age was deselected; the selection is
                // updated either way, but the click is reported only for a real age.
                selectedAge = object;
                updateButtons();
                if (selectedAge != null) {
                    BuriedPoints.newBuilder().item("age").addStatProperty("item_id", object.id).event("Item Click").stat();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
        // Requested after the adapter exists, because the reply in showAttributes feeds the ages
        // into it.
        mPresenter.getUserAttr(0);
        updateButtons();
        // Runs after updateButtons: on launch pages skip starts visible, and elsewhere it is
        // hidden.
        tvSkip.setVisibility(pageType == OnboardingType.TYPE_LAUNCH || pageType == OnboardingType.TYPE_LAUNCH_OTHER ? View.VISIBLE : View.GONE);
    }

    /**
     * 恢复上次选择状态
     */
    private void restoreSelection(AttributeModel userAttributes) {
        // Restores nothing unless both stored ids are positive and the model has genders; for
        // example, checkedAgeId 0 leaves every box and age unselected.
        if (userAttributes == null ||
                userAttributes.checkedAgeId <= 0 ||
                userAttributes.checkedGenderId <= 0 ||
                !userAttributes.hasGender()) {
            return;
        }

        // Matching the first gender entry checks male; any other gender id, even one not in the
        // list, checks female.
        if (userAttributes.checkedGenderId == userAttributes.genderList.get(0).id) {
            ctvMale.setChecked(true);
        } else {
            ctvFemale.setChecked(true);
        }
        adapter.setSelect(userAttributes.checkedAgeId);
    }

    /**
     * Next is enabled only when both a gender and an age are chosen. For example, female checked
     * with no age gives enabled false, so next stays disabled and, on launch pages, skip stays
     * visible; once both are set, skip hides.
     */
    private void updateButtons() {
        boolean genderChecked = ctvFemale.isChecked() || ctvMale.isChecked();
        boolean hasAge = selectedAge != null;
        boolean enabled = genderChecked && hasAge;
        if (pageType == OnboardingType.TYPE_LAUNCH || pageType == OnboardingType.TYPE_LAUNCH_OTHER)
            tvSkip.setVisibility(!enabled ? View.VISIBLE : View.GONE);
        tvNextView.setEnabled(enabled);
    }

    private void toggleFemale() {
        // Toggles rather than sets, so a second click clears female and leaves neither gender
        // checked; checking it unchecks male, so at most one box is checked.
        ctvFemale.setChecked(!ctvFemale.isChecked());
        if (ctvFemale.isChecked()) {
            BuriedPoints.newBuilder()
                    .item("gender")
                    .addStatProperty("item_name", "female")
                    .event("Item Click")
                    .stat();
            ctvMale.setChecked(false);
        }

        updateButtons();
    }

    private void toggleMale() {
        // Mirrors toggleFemale with the two boxes swapped.
        ctvMale.setChecked(!ctvMale.isChecked());
        if (ctvMale.isChecked()) {
            BuriedPoints.newBuilder()
                    .item("gender")
                    .addStatProperty("item_name", "male")
                    .event("Item Click")
                    .stat();
            ctvFemale.setChecked(false);
        }

        updateButtons();
    }


    @Override
    protected void initFromArguments(@NonNull Bundle arguments) {
        super.initFromArguments(arguments);
        // A missing key falls back to 0.
        pageType = arguments.getInt("key_type", 0);
    }

    public int getMaxItemCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new UserAttributesPresenter(this);
    }

    @OnClick({R.id.ctv_female, R.id.ctv_male})
    public void onSelectGender(View view) {
        // Both boxes share this handler, which dispatches on the clicked view id.
        switch (view.getId()) {
            case R.id.ctv_female:
                toggleFemale();
                break;
            case R.id.ctv_male:
                toggleMale();
                break;
        }
    }

    @OnClick(R.id.iv_back)
    public void onBackPress() {
        if (!clickController.canTrigger()) {
            return;
        }
        finishFragment();
    }


    @Override
    public void showError(int errorCode, String desc) {
        // Replaces the gender section and the next button with the error text and retry button;
        // showAttributes reverses each of these changes.
        swipeRefreshLayout.setRefreshing(false);
        tvNextView.setVisibility(View.GONE);
        llNoContentLayout.setVisibility(View.VISIBLE);
        tvErrorTitle.setText(desc);
        tvBtnRetry.setVisibility(View.VISIBLE);
        llSexLayout.setVisibility(View.GONE);
    }

    @Override
    public void navigateToInterests() {
        // Closes the loading dialog opened in onNextStep before moving on; handlerCallBack lets
        // the next fragment finish this one.
        hideLoading();
        InterestChooseFragment.openWithGender(this, getSelectedGenderId(), pageType,handlerCallBack);
    }

    @Override
    public void showToastError(String desc) {
        ToastUtil.showToast(desc);
        hideLoading();
    }


    /**
     * Returns 0 when neither box is checked; otherwise it reads attributeModel, so the model must
     * be loaded and hold at least two genders.
     */
    private int getSelectedGenderId() {
        if (ctvMale.isChecked()) {
            return attributeModel.genderList.get(0).id;
        }
        if (ctvFemale.isChecked()) {
            return attributeModel.genderList.get(1).id;
        }
        return 0;
    }

    @OnClick(R.id.tv_btn_retry)
    void onFresh() {
        // Shows the spinner again and repeats the request that initAttributeViews makes.
        swipeRefreshLayout.setRefreshing(true);
        mPresenter.getUserAttr(0);
    }

    @OnClick(R.id.tv_next)
    void onNextStep() {
        if (!clickController.canTrigger()) {
            return;
        }

        BuriedPoints.newBuilder()
                .item("next")
                .event("Item Click")
                .stat();

        showLoading();
        AgeModel age = selectedAge;

        // With no age, ageId is 0; getSelectedGenderId likewise gives 0 when no gender is checked.
        int ageId = age != null ? age.id : 0;

        // navigateToInterests and showToastError each hide the loading dialog shown above.
        mPresenter.saveUserAttr(getSelectedGenderId(), ageId, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // keep this page full screen
        getHostWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getScreenType() {
        return "UserAttributes";
    }

    public boolean isSkipEnabled() {
        // Uses the same page-type test that decides back and skip visibility.
        return pageType == OnboardingType.TYPE_LAUNCH || pageType == OnboardingType.TYPE_LAUNCH_OTHER;
    }

    public boolean isTopPage() {
        return false;
    }

    public void hideLoading() {
        // The loading dialog exists only on MainActivity hosts; with any other host, showLoading
        // and hideLoading do nothing.
        if (getHostActivity() instanceof MainActivity) {
            ((MainActivity) getHostActivity()).hideLoadingDialog();
        }
    }

    public void showLoading() {
        if (getHostActivity() instanceof MainActivity)
            ((MainActivity) getHostActivity()).showLoadingDialog(null);
    }

    /**
     * Passed to InterestChooseFragment on both the next and skip paths; whatever object it
     * receives, it finishes this fragment.
     */
    private final IParcelableHandlerCallBack handlerCallBack = new IParcelableHandlerCallBack() {
        @Override
        public void onHandlerCallBack(Object object) {
            finishFragment();
        }
    };

    @OnClick(R.id.tv_skip)
    void onSkip() {
        if (!clickController.canTrigger()) {
            return;
        }
        BuriedPoints.newBuilder().item("skip").event("Item Click").stat();
        // Opens the next page without saving, so no gender or age is sent.
        InterestChooseFragment.openSkipped(this, pageType,handlerCallBack);
    }

    @Override
    public void showAttributes(@NonNull AttributeModel attributeModel) {
        // Stored before restoreSelection and any later getSelectedGenderId call, both of which
        // read its gender list.
        this.attributeModel = attributeModel;
        swipeRefreshLayout.setRefreshing(false);
        llNoContentLayout.setVisibility(View.GONE);
        tvNextView.setVisibility(View.VISIBLE);
        llSexLayout.setVisibility(View.VISIBLE);
        tvMainTitle.setText(attributeModel.genderPageTitle);
        tvSubTitle.setText(attributeModel.genderPageSubTitle);
        // Labels come from index 0 for male and index 1 for female, matching getSelectedGenderId.
        if (attributeModel.hasGender()) {
            ctvMale.setText(attributeModel.genderList.get(0).title);
            ctvFemale.setText(attributeModel.genderList.get(1).title);
        }
        if (attributeModel.hasAge()) {
            // Refills the shared list in place, so the field and the adapter keep referring to the
            // same data.
            ages.clear();
            ages.addAll(attributeModel.ageList);
            adapter.setData(ages);
        }
        // Pull-to-refresh is turned off after a successful load; from then on, requests come only
        // from the retry button.
        swipeRefreshLayout.setEnabled(false);
        restoreSelection(attributeModel);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAttributeViews();
    }

}
