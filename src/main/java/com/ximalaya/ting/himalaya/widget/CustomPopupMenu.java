/*
 * Shows a CommonPopupModel's entries as a vertical RecyclerView list inside a 200dp-wide popup
 * whose height follows its content. The constructor inflates the layout and binds the adapter, and
 * setItemClickListener hands click handling to that adapter.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evbevo.ting.base.DensityUtils;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.CustomPopupMenuAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.data.CommonPopupModel;
import com.ximalaya.ting.himalaya.data.PopupDataModel;
import com.ximalaya.ting.himalaya.manager.MyLinearLayoutManager;

/**
 * 自定义弹窗菜单（竖向列表）
 */
public class CustomPopupMenu extends PopupWindow {
    private RecyclerView mRecyclerView;

    private CommonPopupModel mPopupModel;

    private CustomPopupMenuAdapter mAdapter;

    private BaseRecyclerAdapter.OnItemClickListener<PopupDataModel> mItemClickListener;

    public CustomPopupMenu(Context context, @NonNull CommonPopupModel popupModel) {
        mPopupModel = popupModel;
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_menu, null);
        setContentView(contentView);
        setWidth(DensityUtils.dpToPx(200f));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a background set, lets a tap outside the
        // menu or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
        // setElevation exists only from API 21, so older devices get no elevation shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(DensityUtils.dpToPx(8f));
        }

        mAdapter = new CustomPopupMenuAdapter(context, mPopupModel.modelList);
        mRecyclerView = contentView.findViewById(R.id.rv_common);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(context));
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener<PopupDataModel> itemClickListener) {
        mItemClickListener = itemClickListener;

        // A null listener is ignored, so any listener set earlier stays on the adapter.
        if (mItemClickListener != null)
            mAdapter.setOnItemClickListener(mItemClickListener);
    }
}
