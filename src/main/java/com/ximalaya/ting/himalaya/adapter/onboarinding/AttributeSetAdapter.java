/*
 * Shows the onboarding age ranges as checkable cells and keeps the single choice as an id in
 * mSelectedId, with 0 meaning none. A restored choice (setSelect) and a tap both change that id,
 * redraw every cell, and then pass the matching AgeModel, or null, to the listener.
 */
package com.ximalaya.ting.himalaya.adapter.onboarinding;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;

import com.evbevo.ting.base.Callback;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.response.onboaridng.AgeModel;

import java.util.List;

/**
 * The age ranges of the onboarding page as a grid of choices; at most one is checked, and a tap
 * on the checked one clears it. The listener hears the checked range, or null.
 */
public class AttributeSetAdapter extends BaseRecyclerAdapter<AgeModel> {

    /**
     * Id of the checked range; 0 stands for no choice, which is the value onClick writes on a
     * second tap.
     */
    private int mSelectedId;
    /**
     * Optional; both setSelect and onClick skip it while it is null.
     */
    private Callback<AgeModel> mChangeListener;

    public AttributeSetAdapter(Context context, List<AgeModel> datas) {
        super(context, datas);
    }

    public void setChangeLineser(Callback<AgeModel> listener) {
        mChangeListener = listener;
    }

    /**
     * Checks the range with this id (a choice made before) and tells the listener.
     */
    public void setSelect(int ageId) {
        mSelectedId = ageId;
        // The whole list is redrawn because the previously checked cell, wherever it sits, must be
        // unchecked as well.
        notifyDataSetChanged();
        if (mChangeListener != null) {
            mChangeListener.onSuccess(getSelected());
        }
    }

    /**
     * Linear search by id over the current list. Returns null when the list is null or empty, or
     * when no id matches.
     */
    private AgeModel getSelected() {
        if (mDatas != null) {
            for (AgeModel age : mDatas) {
                if (age.id == mSelectedId) {
                    return age;
                }
            }
        }
        return null;
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_attribute_choice;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, AgeModel age, int position) {
        CheckedTextView choice = holder.getView(R.id.ctv_choice);
        choice.setText(age.title);
        // Checked state is derived from the id on each bind, so recycled cells never keep a stale
        // check.
        choice.setChecked(age.id == mSelectedId);
        setClickListener(choice, age, holder, position);
    }

    @Override
    protected void onClick(View view, AgeModel age, int position, CommonRecyclerViewHolder holder) {
        // Tapping the checked range clears it: with range 3 checked, a tap on 3 sets the id to 0
        // and a tap on 5 sets it to 5.
        mSelectedId = age.id == mSelectedId ? 0 : age.id;
        notifyDataSetChanged();
        if (mChangeListener != null) {
            mChangeListener.onSuccess(getSelected());
        }
    }
}
