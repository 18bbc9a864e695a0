/*
 * ListView adapter that shows a list of PlanTerminateModel options, each with a title, a checkbox
 * and an optional remaining-time label. It inflates each row once and caches its views in a
 * ViewHolder stored as the row's tag. The list is kept by reference, so the caller's changes
 * appear after notifyDataSetChanged.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.data.item.PlanTerminateModel;
import com.ximalaya.ting.himalaya.utils.TimeUtils;

import java.util.List;

public class PlanTerminateAdapter2 extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<PlanTerminateModel> mData;

    public PlanTerminateAdapter2(Context context, List<PlanTerminateModel> data) {
        layoutInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    public int getCount() {
        // mData must be non-null, because the count is read from it directly.
        return mData.size();
    }

    @Override
    public PlanTerminateModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when there is no view to recycle; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_terminate_list_2, parent, false);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.tvTimeLeft = convertView.findViewById(R.id.tv_time_left);
            viewHolder.checkBox = convertView.findViewById(R.id.checkbox);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PlanTerminateModel item = getItem(position);
        viewHolder.tvTitle.setText(item.getName());
        viewHolder.checkBox.setChecked(item.isSelected());
        // The first row never shows a time. Later rows show it only when selected and timeLeft is
        // above 0, formatted from seconds by TimeUtils; otherwise the label is hidden.
        if (position == 0) {
            viewHolder.tvTimeLeft.setVisibility(View.GONE);
        } else {
            if (item.isSelected() && item.getTimeLeft() > 0) {
                viewHolder.tvTimeLeft.setVisibility(View.VISIBLE);
                viewHolder.tvTimeLeft.setText(TimeUtils.generateTimeBySeconds(item.getTimeLeft()));
            } else {
                viewHolder.tvTimeLeft.setVisibility(View.GONE);
            }
        }
        // The last row hides its divider; with 5 items, only position 4 has none.
        viewHolder.divider.setVisibility(position >= getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Static holder, so it keeps no reference to the adapter; its fields are filled once when the
     * row is inflated.
     */
    private static class ViewHolder {
        TextView tvTitle;
        TextView tvTimeLeft;
        CheckBox checkBox;
        View divider;
    }
}
