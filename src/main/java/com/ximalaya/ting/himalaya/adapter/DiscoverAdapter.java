/*
 * Supplies the analytics models for discover cards on top of MultiCardListAdapter. Both overrides
 * fill in a section type, an id and a name from a CardData, and both pick the id by the same
 * source-based rule. Source 7 prefers the first category id, then the second, then the card id;
 * source 3 uses the content string; any other source uses the card id.
 */
package com.ximalaya.ting.himalaya.adapter;

import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;

import java.util.List;

public class DiscoverAdapter extends MultiCardListAdapter {
    public DiscoverAdapter(BaseFragment fragment, List list) {
        super(fragment, list);
    }

    @Override
    protected RootViewDataModel generateRootViewDataModel(CardData data) {
        // Starts from the base root model that RootViewDataModel gives for type 3, then overwrites
        // its section fields.
        RootViewDataModel rootViewDataModel = RootViewDataModel.getBaseRVDMByType(3);

        rootViewDataModel.rootSectionType = data.getTrackingType();

        switch (data.getSource()) {
            case 7:
                // Only positive category ids count; e.g. first 0 and second 12 gives rootSectionId
                // "12", and both 0 falls back to getId().
                if (data.getFirstCategoryId() > 0) {
                    rootViewDataModel.rootSectionId = String.valueOf(data.getFirstCategoryId());
                } else if (data.getSecondCategoryId() > 0) {
                    rootViewDataModel.rootSectionId = String.valueOf(data.getSecondCategoryId());
                } else {
                    rootViewDataModel.rootSectionId = String.valueOf(data.getId());
                }
                break;
            case 3:
                // For source 3 the id is the content string as it is, with no numeric conversion.
                rootViewDataModel.rootSectionId = data.getContent();
                break;
            default:
                rootViewDataModel.rootSectionId = String.valueOf(data.getId());
                break;
        }

        rootViewDataModel.rootSectionName = data.getTitle();
        return rootViewDataModel;
    }

    @Override
    protected ViewDataModel generateViewDataModel(CardData data) {
        // A null card yields a blank ViewDataModel rather than a clone of the adapter's base
        // model.
        if (data == null) {
            return new ViewDataModel();
        }
        ViewDataModel baseDataModel = getViewDataModel().cloneBaseDataModel();
        baseDataModel.sectionType = data.getTrackingType();
        // preItemType is copied from the current root view data only when one is set; otherwise it
        // keeps whatever the clone carried.
        if (DataTrackHelper.getCurRootViewData() != null) {
            baseDataModel.preItemType = DataTrackHelper.getCurRootViewData().rootItemType;
        }
        switch (data.getSource()) {
            case 7:
                if (data.getFirstCategoryId() > 0) {
                    baseDataModel.sectionId = String.valueOf(data.getFirstCategoryId());
                } else if (data.getSecondCategoryId() > 0) {
                    baseDataModel.sectionId = String.valueOf(data.getSecondCategoryId());
                } else {
                    baseDataModel.sectionId = String.valueOf(data.getId());
                }
                break;
            case 3:
                baseDataModel.sectionId = data.getContent();
                break;
            default:
                baseDataModel.sectionId = String.valueOf(data.getId());
                break;
        }
        baseDataModel.sectionName = data.getTitle();

        return baseDataModel;
    }
}
