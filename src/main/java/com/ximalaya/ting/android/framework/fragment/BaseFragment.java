package com.ximalaya.ting.android.framework.fragment;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's base fragment: knows whether it may still touch its views and releases the images
 * it was given once its view is gone.
 */
public abstract class BaseFragment extends Fragment {

    public boolean hasPaused;
    private final List<WeakReference<ImageView>> mRecycleImageViews = new ArrayList<>();

    public boolean canUpdateUi() {
        return isAdded() && !isRemoving() && !isDetached() && getActivity() != null;
    }

    public void addImageViewInRecycleList(ImageView imageView, String url, int defaultImageRes) {
        if (imageView != null) {
            mRecycleImageViews.add(new WeakReference<>(imageView));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hasPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        hasPaused = true;
    }

    @Override
    public void onDestroyView() {
        for (WeakReference<ImageView> ref : mRecycleImageViews) {
            ImageView imageView = ref.get();
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
        mRecycleImageViews.clear();
        super.onDestroyView();
    }
}
