/*
 * Cell in a waterfall row that shows either one large album cover or two small covers stacked top
 * and bottom. bindWaterFall picks the layout from the model and wires clicks that open the album
 * detail page and record a click event. It then loads the cover images once the view has a width,
 * deferring through a one-shot layout listener when it has none yet. setViewDataModel must be
 * called before any cover is clicked, because the click and tracking code read mViewDataModel
 * without a null check.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evbevo.ting.datatrack.AlbumModel;
import com.evbevo.ting.datatrack.DataTrack;
import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.data.WaterFallModel;
import com.ximalaya.ting.himalaya.fragment.album.AlbumDetailFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.utils.ImageUrlUtils;

import java.lang.ref.WeakReference;

public class WaterFallItemView extends RelativeLayout {
    /**
     * Guards initChildViews so the child lookups run only once, and only after the inflated layout
     * has added children.
     */
    private boolean mHasInflated = false;

    /**
     * Looked up by id from the inflated layout. They stay null if the layout lacks view_large,
     * view_top or view_bottom.
     */
    private PaidChannelCoverView mCoverLargeView, mCoverTopView, mCoverBottomView;
    /**
     * Pending layout listener for a deferred image load. It is kept so that a rebind or a detach
     * can remove it.
     */
    private OnLayoutChangeListener mOnLayoutChangeListener;
    private ViewDataModel mViewDataModel;
    private RootViewDataModel mRootViewDataModel;

    public WaterFallItemView(Context context) {
        super(context);
    }

    public WaterFallItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!mHasInflated && (getChildCount() > 0)) {
            initChildViews();
            mHasInflated = true;
        }
    }

    private void initChildViews() {
        mCoverLargeView = findViewById(R.id.view_large);
        mCoverTopView = findViewById(R.id.view_top);
        mCoverBottomView = findViewById(R.id.view_bottom);
    }

    /**
     * Expects the view to already have layout params, since they are changed below without a null
     * check. When the model has no large album, its small top album must be set, because
     * loadBitmap reads it unguarded.
     */
    public void bindWaterFall(final WaterFallModel waterFallModel, final WeakReference<BaseFragment> mFraRef) {
        if (waterFallModel == null) {
            return;
        }

        // A large album takes precedence: the two small covers are hidden and only the large one
        // takes clicks.
        if (waterFallModel.getAlbumModelBig() != null) {
            mCoverTopView.setVisibility(GONE);
            mCoverBottomView.setVisibility(GONE);
            mCoverLargeView.setVisibility(VISIBLE);
            mCoverLargeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlbumModel albumModel = waterFallModel.getAlbumModelBig();
                    AlbumDetailFragment.startFromAlbum(mFraRef.get(), albumModel, mViewDataModel.cloneBaseDataModel());
                    statClickEvent(albumModel);
                }
            });
        } else {
            mCoverLargeView.setVisibility(GONE);
            mCoverBottomView.setVisibility(VISIBLE);
            mCoverTopView.setVisibility(VISIBLE);
            mCoverTopView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlbumModel albumModel = waterFallModel.getAlbumModelSmallTop();
                    AlbumDetailFragment.startFromAlbum(mFraRef.get(), albumModel, mViewDataModel.cloneBaseDataModel());
                    statClickEvent(albumModel);
                }
            });
            // The bottom cover gets a click listener only when there is a bottom album. When there
            // is none, loadBitmap later makes the bottom cover INVISIBLE.
            if (waterFallModel.getAlbumModelSmallBottom() != null) {
                mCoverBottomView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlbumModel albumModel = waterFallModel.getAlbumModelSmallBottom();
                        AlbumDetailFragment.startFromAlbum(mFraRef.get(), albumModel, mViewDataModel.cloneBaseDataModel());
                        statClickEvent(albumModel);
                    }
                });
            }
        }

        // Resets the size to wrap content so the cell resizes to whichever covers are now visible.
        ViewGroup.LayoutParams lps = getLayoutParams();
        lps.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
        // Drops a listener left from an earlier bind, so a late layout pass cannot load the
        // previous model's images into this cell.
        if (mOnLayoutChangeListener != null) {
            removeOnLayoutChangeListener(mOnLayoutChangeListener);
            mOnLayoutChangeListener = null;
        }
        // A width above zero means the cell has been laid out and the images can load now.
        // Otherwise the load waits for the next layout change, and the listener removes itself so
        // it fires only once.
        if (getWidth() > 0) {
            loadBitmap(waterFallModel);
        } else {
            mOnLayoutChangeListener = new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    removeOnLayoutChangeListener(mOnLayoutChangeListener);
                    loadBitmap(waterFallModel);
                }
            };
            addOnLayoutChangeListener(mOnLayoutChangeListener);
        }
    }

    /**
     * Builds the click record from a copy of the base view data, marking it as a channel with the
     * album id as text. For example, album id 42 gives itemId "42". When a root model is present,
     * it takes the same type, id and section name and replaces the current root. After that, the
     * data is attached to the album and an Item Click event is built.
     */
    void statClickEvent(AlbumModel channelModel) {
        long channelId = channelModel.getAlbumId();
        ViewDataModel data = mViewDataModel.cloneBaseDataModel();
        data.itemType = "channel";
        data.itemId = String.valueOf(channelId);
        if (mRootViewDataModel != null) {
            mRootViewDataModel.rootItemType = data.itemType;
            mRootViewDataModel.rootItemId = data.itemId;
            mRootViewDataModel.rootSectionName = data.sectionName;
            DataTrackHelper.replaceCurRootViewData(mRootViewDataModel);
        }
        DataTrackHelper.setTrackViewData(channelModel, data, null);
        new DataTrack.Builder()
                .event("Item Click")
                .viewDataModel(data)
                .build();
    }

    /**
     * Each cover first shows its paid marker and the cover_detail_nor placeholder, then the loader
     * fills in the real image. The large cover takes its URL from pickCoverUrl over the large and
     * valid cover addresses. The small covers use the valid cover directly.
     */
    void loadBitmap(WaterFallModel model) {
        if (model.getAlbumModelBig() != null) {
            mCoverLargeView.setPaidView(model.getAlbumModelBig().isPaid());
            mCoverLargeView.getImageView().setImageResource(R.mipmap.cover_detail_nor);
            mCoverLargeView.requestLayout();
            ImageLoader.getInstance()
                    .load(ImageUrlUtils.pickCoverUrl(model.getAlbumModelBig().getCoverLarge(), model.getAlbumModelBig().getValidCover()))
                    .into(mCoverLargeView.getImageView())
                    .display();
        } else {
            mCoverTopView.setPaidView(model.getAlbumModelSmallTop().isPaid());
            mCoverTopView.getImageView().setImageResource(R.mipmap.cover_detail_nor);
            ImageLoader.getInstance()
                    .load(model.getAlbumModelSmallTop().getValidCover())
                    .into(mCoverTopView.getImageView())
                    .display();
            if (model.getAlbumModelSmallBottom() != null) {
                mCoverBottomView.setPaidView(model.getAlbumModelSmallBottom().isPaid());
                mCoverBottomView.getImageView().setImageResource(R.mipmap.cover_detail_nor);
                ImageLoader.getInstance()
                        .load(model.getAlbumModelSmallBottom().getValidCover())
                        .into(mCoverBottomView.getImageView())
                        .display();
            } else {
                // With no bottom album, the slot is made invisible rather than gone, so it still
                // takes up its space in the layout.
                mCoverBottomView.setVisibility(INVISIBLE);
            }
        }
        requestLayout();
    }

    /**
     * Both models are read by the click handlers. The root model may be null, in which case
     * statClickEvent skips the root update.
     */
    public void setViewDataModel(ViewDataModel viewDataModel, RootViewDataModel rootViewDataModel) {
        mViewDataModel = viewDataModel;
        mRootViewDataModel = rootViewDataModel;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes a still-pending deferred load so it cannot run after the view leaves the window.
        if (mOnLayoutChangeListener != null) {
            removeOnLayoutChangeListener(mOnLayoutChangeListener);
        }
    }
}
