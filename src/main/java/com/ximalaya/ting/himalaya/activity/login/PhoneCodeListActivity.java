/*
 * Fills a list from the countries that CountryPresenter loads, keeping those with a calling code,
 * and returns the picked row's code to the caller as an activity result.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.content.Intent;
import android.widget.ListView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.base.ToolBarActivity;
import com.ximalaya.ting.himalaya.adapter.PhoneCodeAdapter;
import com.ximalaya.ting.himalaya.callback.CountryView;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.data.item.PhoneCodeModel;
import com.ximalaya.ting.himalaya.presenter.CountryPresenter;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The countries with their calling codes, by name; the one picked goes back as key_phone_code
 * ("+" and the code).
 */
public class PhoneCodeListActivity extends ToolBarActivity<CountryPresenter> implements CountryView {

    /**
     * Handed to the adapter as is and only changed in place, so notifyDataSetChanged after an edit
     * is enough to redraw.
     */
    private final List<PhoneCodeModel> mPhoneCodes = new ArrayList<>();
    private PhoneCodeAdapter mAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_phone_code_list;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new CountryPresenter(this, this);
        mPresenter.init();
    }

    @Override
    public void initView() {
        setTitle(R.string.title_phone_code);
        mAdapter = new PhoneCodeAdapter(this, mPhoneCodes);
        ((ListView) findViewById(R.id.list_view)).setAdapter(mAdapter);
        // Needs mPresenter to exist already; results arrive in showCountries or onError.
        mPresenter.loadCountries();
    }

    /** Row position tapped in the list. */
    public void onCountryItemClick(int position) {
        // Out-of-range positions are ignored and no result is set, for example a tap that arrives
        // after the list was refilled shorter.
        if (position < 0 || position >= mPhoneCodes.size()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("key_phone_code", mPhoneCodes.get(position).getPhoneCode());
        // The result carries the stored string with its prefix already added: a call number of 44
        // comes back as "+44".
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showCountries(List<Country> countries) {
        // Replaces the whole list, so a second delivery doesn't add duplicates; a null list leaves
        // it empty.
        mPhoneCodes.clear();
        if (countries != null) {
            for (Country country : countries) {
                if (country.getCallNum() == null || country.getCallNum().isEmpty()) {
                    continue;
                }
                PhoneCodeModel model = new PhoneCodeModel();
                model.setCountryName(country.getDisplayName());
                model.setPhoneCode("+" + country.getCallNum());
                mPhoneCodes.add(model);
            }
        }
        Collections.sort(mPhoneCodes, new Comparator<PhoneCodeModel>() {
            @Override
            public int compare(PhoneCodeModel a, PhoneCodeModel b) {
                // String.valueOf turns a null name into the text "null", so such a row sorts as
                // that word instead of throwing; case is ignored, so "chad" and "Chile" are
                // ordered by their letters alone.
                return String.valueOf(a.getCountryName()).compareToIgnoreCase(String.valueOf(b.getCountryName()));
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProgress(CharSequence message) {
        showLoadingDialog(message);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void onError(String msg) {
        SnackbarUtil.showToast(this, msg);
    }
}
