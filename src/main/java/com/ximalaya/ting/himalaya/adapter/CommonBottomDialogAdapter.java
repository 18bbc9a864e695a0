/*
 * Draws each BaseDialogModel as a sheet row whose icon, alignment, colour and clickability all
 * come from the model's fields. Taps and long presses go to the item listener with the model's own
 * position field rather than the adapter row.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.BaseDialogModel;

import java.util.List;

/**
 * Rows of the bottom sheet of choices: an optional icon and a title; a disabled row is greyed and
 * takes no tap, a selected one is highlighted. A tap reports the row's own position.
 */
public class CommonBottomDialogAdapter extends BaseRecyclerAdapter<BaseDialogModel> {
    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_SELECTED = 0xFFF86442;
    private static final int COLOR_DISABLED = 0xFFBBBBBB;

    /**
     * True when the sheet shows a heading; it affects text alignment only.
     */
    private final boolean mHasTitle;

    public CommonBottomDialogAdapter(Context context, List<BaseDialogModel> data, boolean hasTitle) {
        super(context, data);
        mHasTitle = hasTitle;
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_common_bottom_dialog;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, BaseDialogModel model, int position) {
        ImageView icon = holder.getView(R.id.iv_dialog_item_icon);
        // A resId of 0 means no icon, and the icon view is removed from the layout with GONE
        // rather than left as blank space.
        if (model.resId != 0) {
            icon.setImageResource(model.resId);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        // An icon also forces start alignment for the title below, even without a heading.
        TextView title = holder.getView(R.id.tv_dialog_item_title);
        title.setText(model.title);
        // under a title the choices are indented like list items; alone they are centred
        title.setGravity(mHasTitle || model.resId != 0 ? android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL
                : android.view.Gravity.CENTER);
        // Disabled wins over selected: a model that is both disabled and selected is drawn in the
        // disabled colour.
        title.setTextColor(!model.isEnabled ? COLOR_DISABLED : model.isSelected ? COLOR_SELECTED : COLOR_NORMAL);
        View row = holder.getConvertView();
        row.setEnabled(model.isEnabled);
        if (model.isEnabled) {
            setClickListener(row, model, holder, position);
        } else {
            // The listeners are cleared rather than just skipped, because a recycled row may still
            // hold the ones set for an enabled model.
            row.setOnClickListener(null);
            row.setOnLongClickListener(null);
        }
    }

    @Override
    protected void onClick(View view, BaseDialogModel model, int position, CommonRecyclerViewHolder holder) {
        if (mOnItemClickListener != null) {
            // Example: a model whose position field is 3, shown in row 0, reports 3.
            mOnItemClickListener.onItemClick(view, model, model.position);
        }
    }

    @Override
    protected boolean onLongClick(View view, BaseDialogModel model, int position, CommonRecyclerViewHolder holder) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemLongClick(view, model, model.position);
            // The long press is consumed only when a listener exists; otherwise returning false
            // lets the view handle it.
            return true;
        }
        return false;
    }
}
