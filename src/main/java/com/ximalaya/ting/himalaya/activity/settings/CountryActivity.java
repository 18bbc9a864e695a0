/*
 * Lets the user pick a country from an alphabetically sorted list with a letter side bar, then
 * saves the choice and returns to MainActivity. initPresenter reads whether going back is allowed,
 * and the presenter's loadCountries result arrives in showCountries. That method sorts the
 * countries, builds the side-bar letters and a letter-to-first-row map, and refills the shared
 * list the adapter draws from. Tapping a row makes it the only selected country and enables done;
 * done stores the id, opens MainActivity and posts bus events. When the intent forces a selection,
 * toolbar back, the back key and back-finish are all ignored.
 */
package com.ximalaya.ting.himalaya.activity.settings;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.callback.CountryView;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.activity.base.ToolBarActivity;
import com.ximalaya.ting.himalaya.adapter.SortAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.data.event.ExploreMoreEvent;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.rx.bus.RxBus;
import com.ximalaya.ting.himalaya.presenter.CountryPresenter;
import com.ximalaya.ting.himalaya.ui.country.LetterComparator;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CountryActivity extends ToolBarActivity<CountryPresenter> implements CountryView {
    @BindView(R.id.rv_common)
    RecyclerView mRecyclerView;

    @BindView(R.id.tv_done)
    TextView mTvDone;

    @BindView(R.id.sidebar)
    SideBar mSideBar;

    @BindView(R.id.tv_letter)
    TextView mLetter;

    private CountryPresenter mPresenter;

    private SortAdapter mAdapter;

    /**
     * The same list instance is handed to SortAdapter in initView; showCountries refills it in
     * place so that the adapter sees the new contents.
     */
    private List<Country> countriesList;

    /**
     * Maps an upper-case first letter to the index of the first country with that letter in the
     * sorted list; showCountries fills it and the side bar reads it.
     */
    private HashMap<String, Integer> mLetterMap = new HashMap<>();

    private Country mselectedCountry;

    private LinearLayoutManager mLayoutManager;

    // 选择国家之前是否可以被返回
    private boolean canBackBeforeSelect;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_countries;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new CountryPresenter(this, this);
        mPresenter.init();
        // Runs after the presenter is created; with no intent the flag keeps its default of false,
        // so back stays blocked.
        getExtraArguments();
    }

    protected void getExtraArguments() {
        if (getIntent() != null) {
            // An extra of true forces a choice first, so back is allowed only when the extra is
            // absent or false.
            canBackBeforeSelect = !getIntent().getBooleanExtra("key_force_select_country", false);
        }
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.nav_countries));
        countriesList = new ArrayList<>();
        initSideBar();
        // setup adapter
        mAdapter = new SortAdapter(this, countriesList);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter.setOnRecycleItemClickListener(new BaseRecyclerAdapter.IRecycleItemClickListener<Country>() {
            @Override
            public void onItemClick(View view, Country country, int position) {
                // Every flag is cleared first so that at most one country is selected at a time.
                for (Country country1 : countriesList) {
                    country1.setSelected(false);
                }
                // current select
                country.setSelected(true);
                mAdapter.notifyAllItems();
                //save selection
                mselectedCountry = country;
                //enable done button
                updateDone();
            }

            @Override
            public void onItemLongClick(View view, Country country, int position) {

            }
        });
        // Loading starts only after the adapter and click listener exist, because results land in
        // showCountries, which notifies the adapter.
        mPresenter.loadCountries();
    }

    private void initSideBar() {
        mSideBar.setTextView(mLetter);
        //设置右侧SideBar触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (mLetterMap.containsKey(s)) {
                    int position = mLetterMap.get(s);
                    if (mLayoutManager != null) {
                        // Scrolls to the first country with the touched letter and places it about
                        // 40% down the list: a 1000 px tall list gives an offset of 400 px.
                        mLayoutManager.scrollToPositionWithOffset(position, (int) (mLayoutManager.getHeight() / 2.5f));
                    }
                }
            }
        });

    }

    @Override
    public void showProgress(CharSequence message) {
        showLoadingDialog(message);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    private void updateDone() {
        // Enables done as soon as any country is selected; nothing here disables it again.
        for (Country country : countriesList) {
            if (country.isSelected()) {
                mTvDone.setEnabled(true);
                return;
            }
        }
    }

    @OnClick(R.id.tv_done)
    public void onDoneClick() {
        if (mselectedCountry != null) {
            // The id is stored before navigating; with no selection a tap on done does nothing.
            SharedPrefUtil.getInstance().saveString("country_id", mselectedCountry.getId());
            LocationUtils.saveSelectedCountry();
            jumpToMain();
            // Events are posted after MainActivity has been started and this screen is finishing;
            // the first event carries the chosen Country under code 2.
            RxBus.getInstance().post(2, mselectedCountry);
            RxBus.getInstance().post(new ExploreMoreEvent());
        }
    }

    @Override
    protected boolean canBack() {
        // A forced selection blocks toolbar back whatever the parent's own rule says.
        if (!canBackBeforeSelect) return false;
        return super.canBack();
    }

    @Override
    public void onBackFinish() {
        if (canBackBeforeSelect) super.onBackFinish();
    }

    @Override
    public void onBackPressed() {
        if (canBackBeforeSelect) super.onBackPressed();
    }

    private void jumpToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing MainActivity; deep-link data
        // on this screen's intent is passed through unchanged.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        intent.putExtra("return_home", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void showCountries(List<Country> countries) {
        // Null or empty results leave the current list and side bar as they are.
        if (countries == null || countries.isEmpty()) return;
        Collections.sort(countries, new LetterComparator());
        //获取所有的首字母
        String sections = "";
        for (int i = 0, len = countries.size(); i < len; i++) {
            // Takes the first character of the trimmed, upper-cased name, so every display name
            // needs at least one non-space character. For sorted names Albania, Algeria and
            // Brazil, sections becomes "AB" and the map holds A to 0 and B to 2.
            String tag = countries.get(i).getDisplayName().trim().toUpperCase().substring(0, 1);
            // Only the first row for each letter is recorded, which relies on the sort placing
            // names with the same initial next to each other.
            if (!sections.toString().contains(tag)) {
                sections = sections + tag;
                mLetterMap.put(tag, i);
            }
        }
        mSideBar.setSections(sections.toString().toCharArray());
        countriesList.clear();
        countriesList.addAll(countries);
        mAdapter.notifyAllItems();
    }

    @Override
    public void onError(String msg) {
        SnackbarUtil.showToast(this, msg);
    }
}
