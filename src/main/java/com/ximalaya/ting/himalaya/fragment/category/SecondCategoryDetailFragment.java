/*
 * Opens a second-level category with CategoryDetailFragment's screen and differs from it only in
 * the page type it reports. launch packs the category id, name and caller's tracking model into
 * the arguments under the keys shown.
 */
package com.ximalaya.ting.himalaya.fragment.category;

import android.os.Bundle;

import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.oneactivity.FragmentIntent;

/**
 * A second-level category: its albums, filtered by its keywords.
 */
public class SecondCategoryDetailFragment extends CategoryDetailFragment {

    public static void launch(BaseFragment from, long categoryId, String name, ViewDataModel dataModel) {
        FragmentIntent intent = new FragmentIntent(from, SecondCategoryDetailFragment.class);
        Bundle args = new Bundle();
        args.putLong("category_id", categoryId);
        args.putString("category_name", name);
        args.putParcelable("key_view_data_model", dataModel);
        intent.setArguments(args);
        from.startFragment(intent);
    }

    @Override
    protected String getPageType() {
        return "second-category";
    }
}
