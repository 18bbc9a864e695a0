/*
 * Shows a list of BaseDialogModel rows as single-choice radio items in a RecyclerView, each using
 * the item_check layout. Selection lives only in the isSelected flags of the list passed in, so
 * clicks change the caller's models directly and getSelectedPosition reads them back. Tapping an
 * enabled row marks its model selected, clears every other model and rebinds all rows, while rows
 * whose isEnabled is false only display their state.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.data.BaseDialogModel;

import java.util.List;

public class DialogSpeedAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference: selection changes made here are visible to whoever passed the list in.
     */
    List<BaseDialogModel> mListData;
    Context mContext;

    public DialogSpeedAdapter(Context context, List<BaseDialogModel> listData) {
        mListData = listData;
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CheckViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        CheckViewHolder checkViewHolder = (CheckViewHolder) holder;
        BaseDialogModel baseDialogModel = mListData.get(position);
        // Disabled rows show their own title and radio icon but are marked disabled and get no new
        // click handler.
        if (baseDialogModel.isEnabled) {
            checkViewHolder.mView.setEnabled(true);
            checkViewHolder.mTvLeft.setText(baseDialogModel.title);
            // The icon is set on every bind because a recycled holder still shows the previous
            // row's state.
            if (baseDialogModel.isSelected) {
                checkViewHolder.mCheckBox.setBackgroundResource(R.mipmap.ic_radio_button_on);
            } else {
                checkViewHolder.mCheckBox.setBackgroundResource(R.mipmap.ic_radio_button_off);
            }
            checkViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already selected returns early and skips the full
                    // rebind.
                    if (mListData.get(position).isSelected)
                        return;
                    // Walks the whole list so that exactly the tapped row ends up selected, even
                    // if several were selected before; e.g. tapping position 2 of 4 leaves only
                    // index 2 true.
                    for (int i = 0; i < mListData.size(); i++) {
                        if (i == position)
                            mListData.get(i).isSelected = true;
                        else
                            mListData.get(i).isSelected = false;
                    }
                    // Every row is rebound because the previously selected row, wherever it is,
                    // must switch its icon off.
                    DialogSpeedAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            checkViewHolder.mView.setEnabled(false);
            checkViewHolder.mTvLeft.setText(baseDialogModel.title);
            checkViewHolder.mCheckBox.setBackgroundResource(baseDialogModel.isSelected
                    ? R.mipmap.ic_radio_button_on : R.mipmap.ic_radio_button_off);
        }
    }

    /**
     * Returns the index of the first selected model, or -1 when none is selected or the list is
     * empty.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < mListData.size(); i++) {
            if (mListData.get(i).isSelected) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * Caches the row root, which is the click target, its title text and the radio icon view.
     */
    class CheckViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView mTvLeft;
        ImageView mCheckBox;

        public CheckViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mTvLeft = itemView.findViewById(R.id.tv_left);
            mCheckBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
