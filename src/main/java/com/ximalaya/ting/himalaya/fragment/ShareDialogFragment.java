/*
 * Bottom-anchored share sheet that shows a grid of share targets chosen by the device's country
 * and hands the tapped target, together with the caller's share model, to SharePresenter. initView
 * builds the target list, sorts it with StringUtils.sortArrayListByIndex, wraps it in the nested
 * ShareAdapter and attaches itemClickListener. The adapter forwards icon taps through its
 * ItemClickListener; the listener then shares, dismisses the dialog and logs a tracking event.
 * Callers must call setShareModel before the user taps; with no model a tap does nothing.
 */
package com.ximalaya.ting.himalaya.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.android.framework.adapter.HolderAdapter;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.ShareView;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.share.BaseShareModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseDialogFragment;
import com.ximalaya.ting.himalaya.manager.ShareManager;
import com.ximalaya.ting.himalaya.presenter.SharePresenter;
import com.ximalaya.ting.himalaya.utils.LocationUtils;
import com.ximalaya.ting.himalaya.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareDialogFragment extends BaseDialogFragment<SharePresenter> implements View.OnClickListener, ShareView{


    /**
     * Progress callbacks of ShareView are no-ops here.
     */
    @Override
    public void showProgress(CharSequence loadingText) {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Grid adapter over ShareToType values; only each item's icon is made clickable, and its
     * clicks are passed to a single ItemClickListener.
     */
    private static class ShareAdapter extends HolderAdapter {

        public interface ItemClickListener{

            void onItemClick(View view, ShareManager.ShareToType shareToType, int position);
        }

        private ItemClickListener itemClickListener;

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * With no listener set the click is dropped silently.
         */
        public void dispatchClick(View v, ShareManager.ShareToType obj, int position, BaseViewHolder holder) {
            if( itemClickListener != null ){
                itemClickListener.onItemClick(v, obj, position);
            }
        }

        public ShareAdapter(Context mCtx, List<ShareManager.ShareToType> mListData) {
            super(mCtx, mListData);
        }

        @Override
        public int getConvertViewId() {
            return R.layout.item_panel_share_grid;
        }

        @Override
        public BaseViewHolder buildHolder(View convertView) {
            return new ShareItemHolder(convertView);
        }

        /**
         * Holds the title and icon views of one item_panel_share_grid cell so they are looked up
         * once per cell.
         */
        class ShareItemHolder extends BaseViewHolder {

            final TextView titleView;
            final ImageView iconView;

            public ShareItemHolder(View itemView) {
                titleView = ((TextView) itemView.findViewById(R.id.tv_name));
                iconView = (ImageView) itemView.findViewById(R.id.iv_channel);
            }
        }

        @Override
        public void bindViewDatas(BaseViewHolder holder, Object shareToType, int position) {
            // Every list element is cast to ShareToType, so the list passed in must hold only that
            // type.
            bindShareItem( holder, (ShareManager.ShareToType) shareToType, position );
        }

        @Override
        public void onClick(View v, Object shareToType, int position, BaseViewHolder holder) {
            // HolderAdapter's click callback is routed to dispatchClick, which reaches the
            // dialog's listener.
            dispatchClick(v, (ShareManager.ShareToType) shareToType, position, holder);
        }

        /**
         *  绑定分享项的图标、标题和点击事件
         * @param holder 分享项的ViewHolder
         * @param position 当前数据的索引
         */
        public void bindShareItem(BaseViewHolder holder, ShareManager.ShareToType shareToType, int position) {
            ShareItemHolder mHolder = (ShareItemHolder) holder;
            mHolder.iconView.setImageResource( shareToType.getIconResId() );
            mHolder.titleView.setText( shareToType.getTitleResId() );
            // The listener goes on the icon only, so taps on the title text do not trigger a
            // share.
            setClickListener( mHolder.iconView, shareToType, position, holder );
        }
    }

    @BindView(R.id.share_grid)
    GridView mGridView;

    ShareAdapter adapter ;

    /**
     * Required for a share to happen; itemClickListener ignores taps while this is null.
     */
    private BaseShareModel shareModel;

    public void setShareModel( BaseShareModel shareModel ) {
        this.shareModel = shareModel;
    }

    private ViewDataModel viewDataModel;

    /** Tracking data of the screen that opened the sheet. */
    public void setViewDataModel(ViewDataModel viewDataModel) {
        this.viewDataModel = viewDataModel;
    }

    @Override
    public int getGravity(){
        // Anchors the dialog to the bottom of the screen.
        return Gravity.BOTTOM;
    }

    private List<ShareManager.ShareToType> shareTypes ;

    @Override
    protected void getExtraArguments() {

    }

    @Override
    public int getContentViewId() {
        return R.layout.dialog_share;
    }

    @Override
    public void initView() {

        // Compares the current locale's country code with Locale.CHINA's ("CN") ignoring case.
        // Both lists start with the same five entries; the China list adds TO_WEIXIN_GROUP,
        // TO_WEIXIN_FRIEND and TO_SINA (eight in all), the other adds TO_LINE and TO_MAIL (seven).
        if (Locale.CHINA.getCountry().equalsIgnoreCase( LocationUtils.getCurrentLocale().getCountry())){
            // 中国地区, 加入微信,新浪
            shareTypes = new ArrayList<ShareManager.ShareToType>(){
                {
                    add( ShareManager.ShareToType.TO_COPY_LINK );
                    add( ShareManager.ShareToType.TO_FACEBOOK );
                    add( ShareManager.ShareToType.TO_TWITTER );
                    add( ShareManager.ShareToType.TO_MESSAGE );
                    add( ShareManager.ShareToType.TO_MORE );
                    add( ShareManager.ShareToType.TO_WEIXIN_GROUP );
                    add( ShareManager.ShareToType.TO_WEIXIN_FRIEND );
                    add( ShareManager.ShareToType.TO_SINA );
                }
            };
        }else{
            shareTypes = new ArrayList<ShareManager.ShareToType>(){
                {
                    add( ShareManager.ShareToType.TO_COPY_LINK );
                    add( ShareManager.ShareToType.TO_FACEBOOK );
                    add( ShareManager.ShareToType.TO_TWITTER );
                    add( ShareManager.ShareToType.TO_MESSAGE );
                    add( ShareManager.ShareToType.TO_MORE );
                    add( ShareManager.ShareToType.TO_LINE );
                    add( ShareManager.ShareToType.TO_MAIL );
                }
            };
        }

        // The displayed order comes from this sort, not from the order of the add calls above.
        StringUtils.sortArrayListByIndex(shareTypes);
        adapter = new ShareAdapter(mContext, shareTypes);
        mGridView.setAdapter(adapter);

        //分享事件回调
        adapter.setItemClickListener(itemClickListener);
    }

    /**
     * Initialised with the field, so it already exists when initView passes it to the adapter.
     */
    private ShareAdapter.ItemClickListener itemClickListener = new ShareAdapter.ItemClickListener() {

        @Override
        public void onItemClick(View view, ShareManager.ShareToType shareToType, int position) {
            if( shareModel != null ){
                // Even without a presenter the dialog still closes and the tap is still tracked.
                if( mPresenter != null ){
                    mPresenter.share( shareToType, shareModel );
                }
                // Dismisses allowing state loss, so a tap that lands after the state was saved
                // does not throw.
                dismissAllowingStateLoss();

                // shareType 3 sends no tracking event; 2 logs as "album" with hyAlbumPageClick,
                // any other value as "track" with hyTrackPageClick. Example: shareType 2, id 42
                // gives srcPage "album", srcPageId "42".
                if( shareModel.shareType != 3 ){
                    new DataTrack.Builder()
                            .srcPage( (shareModel.shareType == 2) ? "album":"track")
                            .srcPageId(shareModel.id+"")
                            .srcModule("selectSharePlatform")
                            .item("button")
                            .itemId( shareToType.getShareToType() )
                            .appName("event")
                            .serviceId( (shareModel.shareType == 2) ? "hyAlbumPageClick" : "hyTrackPageClick")
                            .build();
                }

            }
        }
    };

    @Override
    public void bindView(View target) {
        // Lets the back key and outside taps close the sheet.
        setCancelable( true );
    }

    @Override
    protected void initPresenter() {
        mPresenter = new SharePresenter(mContext, this);
        mPresenter.init();
    }

    @OnClick(R.id.tv_dismiss)
    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }
}
