/*
 * Shows PlanTerminateModel entries as a single-choice radio list in a RecyclerView, using the
 * item_check row layout. The selected flag on each model in the caller's list is the only
 * selection state. A row click selects that model, clears the rest and rebinds everything, and
 * getSelectedPosition scans the flags. Every row here takes clicks, with no enabled check.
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
import com.ximalaya.ting.himalaya.data.item.PlanTerminateModel;

import java.util.List;

public class DialogTimerAdapter extends RecyclerView.Adapter {

    private List<PlanTerminateModel> mListData;
    private Context mContext;

    public DialogTimerAdapter(Context context, List<PlanTerminateModel> listData) {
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
        PlanTerminateModel baseDialogModel = mListData.get(position);
        // Text and icon are reset on each bind since recycled holders carry the previous row's
        // content.
        checkViewHolder.mTvLeft.setText(baseDialogModel.getName());
        if (baseDialogModel.isSelected()) {
            checkViewHolder.mCheckBox.setBackgroundResource(R.mipmap.ic_radio_button_on);
        } else {
            checkViewHolder.mCheckBox.setBackgroundResource(R.mipmap.ic_radio_button_off);
        }
        checkViewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap on the selected row returns without touching the list or rebinding.
                if (mListData.get(position).isSelected()) {
                    return;
                }
                // Sets the flag on each model through its setter, leaving only the tapped index
                // selected.
                for (int i = 0; i < mListData.size(); i++) {
                    if (i == position) {
                        mListData.get(i).setSelected(true);
                    } else {
                        mListData.get(i).setSelected(false);
                    }
                }
                // A full refresh is used because the position of the old selection is not tracked.
                DialogTimerAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Linear scan; -1 means no model reports isSelected(), which includes an empty list.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < mListData.size(); i++) {
            if (mListData.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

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
