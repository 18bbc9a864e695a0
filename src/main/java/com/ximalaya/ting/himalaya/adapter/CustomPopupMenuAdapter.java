/*
 * Shows the popup menu's entries as rows of title text whose colour and clickability follow each
 * entry's enabled and selected flags. Taps on enabled rows are forwarded to the listener set on
 * the base adapter.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.PopupDataModel;

import java.util.List;

/**
 * Rows of the popup menu: a title, greyed and not tappable when disabled, highlighted when
 * selected. A tap reports the row's own position.
 */
public class CustomPopupMenuAdapter extends BaseRecyclerAdapter<PopupDataModel> {
    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_SELECTED = 0xFFF86442;
    private static final int COLOR_DISABLED = 0xFFBBBBBB;

    public CustomPopupMenuAdapter(Context context, List<PopupDataModel> data) {
        super(context, data);
    }

    @Override
    protected int getConvertViewId() {
        return R.layout.item_popup_menu;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, PopupDataModel model, int position) {
        TextView title = holder.getView(R.id.tv_popup_item_title);
        title.setText(model.title);
        // Disabled wins over selected: an entry with isEnabled false and isSelected true is drawn
        // grey, not highlighted.
        title.setTextColor(!model.isEnabled ? COLOR_DISABLED : model.isSelected ? COLOR_SELECTED : COLOR_NORMAL);
        View row = holder.getConvertView();
        row.setEnabled(model.isEnabled);
        if (model.isEnabled) {
            setClickListener(row, model, holder, position);
        } else {
            row.setOnClickListener(null);
            row.setOnLongClickListener(null);
        }
    }

    @Override
    protected void onClick(View view, PopupDataModel model, int position, CommonRecyclerViewHolder holder) {
        if (mOnItemClickListener != null) {
            // Reports the entry's own position field, not the adapter position. Nothing happens
            // when no listener is set.
            mOnItemClickListener.onItemClick(view, model, model.position);
        }
    }
}
