/*
 * Shows country names with their dialling codes in a list grouped by the first character of each
 * country name, and reports taps to the owning country-list activity. convert() decides per row
 * whether to show a letter header or a divider by comparing with the previous item, and stores the
 * view holder on the row so onClick can look up the row's current position.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.text.TextUtils;
import android.view.View;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.login.PhoneCodeListActivity;
import com.ximalaya.ting.himalaya.adapter.base.CommonAdapter;
import com.ximalaya.ting.himalaya.adapter.base.ViewHolder;
import com.ximalaya.ting.himalaya.data.item.PhoneCodeModel;

import java.util.List;

public class PhoneCodeAdapter extends CommonAdapter<PhoneCodeModel> implements View.OnClickListener {

    /**
     * Activity that receives the tapped row's position through onCountryItemClick.
     */
    private PhoneCodeListActivity mActivity;

    public PhoneCodeAdapter(PhoneCodeListActivity context, List<PhoneCodeModel> datas) {
        super(context, R.layout.item_phone_code, datas);
        mActivity = context;
    }

    @Override protected void convert(ViewHolder viewHolder, PhoneCodeModel phoneCodeModel) {
        viewHolder.setText(R.id.tv_country, phoneCodeModel.getCountryName());
        viewHolder.setText(R.id.tv_phone_code, phoneCodeModel.getPhoneCode());

        String country = phoneCodeModel.getCountryName();
        // Rows whose country name is null or empty get neither header handling nor a click
        // listener.
        if (!TextUtils.isEmpty(country)) {
            char countryFirstWord = country.charAt(0);
            // The first row always gets a header with its initial and no divider.
            if (viewHolder.getPosition() == 0) {
                viewHolder.setVisible(R.id.tv_title, true);
                viewHolder.setText(R.id.tv_title, String.valueOf(countryFirstWord));
                viewHolder.setVisible(R.id.divider, false);
            } else {
                // Compares with the previous entry's first character; the comparison is exact, so
                // 'a' and 'A' count as different groups. E.g. "Chad" after "Canada" shares 'C', so
                // the header is hidden and the divider shown.
                String frontContry = mDatas.get(viewHolder.getPosition() - 1).getCountryName();
                if (!TextUtils.isEmpty(frontContry)) {
                    char frontContryFirstWord = frontContry.charAt(0);
                    boolean isFirstWordDifferent = frontContryFirstWord != countryFirstWord;
                    viewHolder.setVisible(R.id.tv_title, isFirstWordDifferent);
                    viewHolder.setVisible(R.id.divider, !isFirstWordDifferent);
                    if (isFirstWordDifferent) {
                        viewHolder.setText(R.id.tv_title, String.valueOf(countryFirstWord));
                    }
                }
            }
            View itemView = viewHolder.getView(R.id.item_main);
            // The holder is stored as the tag so the click handler reads the holder's position at
            // click time rather than a position captured during binding.
            itemView.setTag(viewHolder);
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a ViewHolder tag are ignored.
        if (v.getTag() != null && v.getTag() instanceof ViewHolder) {
            ViewHolder tag = (ViewHolder) v.getTag();
            mActivity.onCountryItemClick(tag.getPosition());
        }
    }
}
