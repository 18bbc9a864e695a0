/*
 * Binds a RecyclerView list that mixes section title rows with message rows, where each item's
 * view type picks one of two layouts. convert fills a title row with its text, or fills a message
 * row with a small cover, a large or playlist cover, rich text and a formatted time. Only message
 * rows get a click listener. A tap records an "Item Click" tracking event and then opens the
 * message's schema through XmIntentManager. The page type given to the constructor chooses the
 * fallback icons and the section name that is tracked.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.adapter.base.ItemModel;
import com.ximalaya.ting.himalaya.data.ItemViewType;
import com.ximalaya.ting.himalaya.data.UrlSchemaModel;
import com.ximalaya.ting.himalaya.data.response.user.MessageItemModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseSubFragment;
import com.ximalaya.ting.himalaya.manager.XmIntentManager;
import com.ximalaya.ting.himalaya.utils.MessageHelper;
import com.ximalaya.ting.himalaya.utils.TimeUtils;
import com.ximalaya.ting.himalaya.widget.MixImageView;

import java.util.List;

public class MessageListAdapter extends BaseRecyclerAdapter<ItemModel> {
    /**
     * Host fragment kept for the adapter's lifetime; the adapter's context comes from this
     * fragment's activity in the constructor.
     */
    BaseSubFragment mFragment;
    /**
     * Passed to MessageHelper to choose fallback icons; in click tracking, 2 is reported as
     * "following" and any other value as "you".
     */
    private int mPageType;


    public MessageListAdapter(BaseSubFragment fragment, List<ItemModel> datas, int pageType) {
        super(fragment.getActivity(), datas);
        mFragment = fragment;
        mPageType = pageType;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type: TITLE items use the title layout, and
        // every other type, including ROW_DATA, uses the content layout.
        switch (mDatas.get(position).getViewType()) {
            case TITLE:
                return R.layout.item_message_title;
            default:
                return R.layout.item_message_content;
        }
    }

    @Override
    protected int getConvertViewId(int position) {
        // Returns the adapter position unchanged as the id the base adapter asks for.
        return position;
    }

    @Override
    protected void convert(CommonRecyclerViewHolder holder, ItemModel item, int position) {
        if (item.getViewType() == ItemViewType.TITLE) {
            // The divider above a title is hidden only for the very first item, so the list never
            // starts with a line.
            holder.setVisible(R.id.line, position != 0);
            holder.setText(R.id.tv_title, (String) (item.getModel()));
        } else if (item.getViewType() == ItemViewType.ROW_DATA) {
            View line = holder.getView(R.id.line);
            // A row's divider turns INVISIBLE, keeping its space, when the next item is a title.
            // For example, a row at 3 followed by a title at 4 hides its line. The size check
            // stops a read past the end, so the last row keeps its divider.
            line.setVisibility(mDatas.size() > position + 1 && mDatas.get(position + 1).getViewType() == ItemViewType.TITLE ? View.INVISIBLE : View.VISIBLE);
            MessageItemModel messageItemModel = (MessageItemModel) item.getModel();
            // A non-empty fromCover is loaded remotely. Otherwise a resource icon is chosen by
            // page type and action, and a result of -1 leaves the view untouched.
            if (!TextUtils.isEmpty(messageItemModel.fromCover)) {
                ImageLoader.getInstance().load(messageItemModel.fromCover)
                        .tag(this)
                        .placeholder(R.drawable.round_rect_8_ef)
                        .into((ImageView) holder.getView(R.id.iv_small_cover)).start();
            } else {
                int resId = MessageHelper.getSmallIcon(mPageType, messageItemModel.action);
                if (resId != -1) {
                    holder.setImageResource(R.id.iv_small_cover, resId);
                }
            }
            if (!TextUtils.isEmpty(messageItemModel.toCover)) {
                // Type 3 shows the MixImageView playlist cover and hides the large cover; other
                // types do the reverse. Each branch sets both visibilities because holders are
                // reused across rows.
                if (messageItemModel.type == 3) {
                    holder.setVisible(R.id.iv_playlist_cover, true);
                    holder.setVisible(R.id.iv_large_cover, false);
                    ((MixImageView) holder.getView(R.id.iv_playlist_cover)).loadBitmap(messageItemModel.toCover);
                } else {
                    holder.setVisible(R.id.iv_playlist_cover, false);
                    holder.setVisible(R.id.iv_large_cover, true);
                    ImageLoader.getInstance().load(messageItemModel.toCover)
                            .tag(this)
                            .placeholder(R.drawable.round_rect_8_ef)
                            .into((ImageView) holder.getView(R.id.iv_large_cover)).start();
                }
            } else {
                // With no toCover, type 3 still shows the playlist view, but with its default
                // cover.
                if (messageItemModel.type == 3) {
                    holder.setVisible(R.id.iv_playlist_cover, true);
                    holder.setVisible(R.id.iv_large_cover, false);
                    ((MixImageView) holder.getView(R.id.iv_playlist_cover)).setDefaultCover();
                } else {
                    holder.setVisible(R.id.iv_playlist_cover, false);
                    // For other types the large icon comes from MessageHelper; a result of -1
                    // hides the large cover entirely.
                    int resId = MessageHelper.getLargeIcon(mPageType, messageItemModel.action);
                    if (resId != -1) {
                        holder.setVisible(R.id.iv_large_cover, true);
                        holder.setImageResource(R.id.iv_large_cover, resId);
                    } else {
                        holder.setVisible(R.id.iv_large_cover, false);
                    }
                }
            }

            ((TextView) holder.getView(R.id.tv_title)).setText(messageItemModel.fixedRich);
            // The message time is in milliseconds and is formatted by TimeUtils.
            holder.setText(R.id.tv_subtitle, TimeUtils.formatDateFromMilliseconds2(messageItemModel.time));
            // Only ROW_DATA items register this listener, which is why onClick can cast the model
            // to MessageItemModel.
            setClickListener(holder.itemView, item, holder, position);
        }
    }

    @Override
    protected void onClick(View v, ItemModel item, int position, CommonRecyclerViewHolder holder) {
        MessageItemModel messageItemModel = (MessageItemModel) item.getModel();
        // The schema is resolved before tracking so the resolved model can be handed to
        // handleIntent afterwards.
        UrlSchemaModel urlSchemaModel = XmIntentManager.resolveDataFromUri(messageItemModel.schema);
        // Starts from the adapter's base tracking model and adds the action and object type as
        // string properties, plus the section name from the page type.
        ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
        viewDataModel.itemType = "activities-click";
        viewDataModel.addProperties("action", String.valueOf(messageItemModel.action));
        viewDataModel.addProperties("object", String.valueOf(messageItemModel.type));
        viewDataModel.sectionType = mPageType == 2 ? "following" : "you";
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(viewDataModel)
                .build();
        // The context must be a MainActivity, or this cast throws ClassCastException.
        XmIntentManager.handleIntent((MainActivity) mContext, urlSchemaModel, viewDataModel);
    }
}
