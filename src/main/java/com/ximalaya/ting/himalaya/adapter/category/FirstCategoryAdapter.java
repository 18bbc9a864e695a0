/*
 * Builds the tracking model for each category card in a multi-card list, with the section type,
 * name and id taken from the card. The previous screen's root item type is recorded as preItemType
 * when a current root model exists. No root tracking model is produced for any card.
 */
package com.ximalaya.ting.himalaya.adapter.category;

import com.evbevo.ting.datatrack.DataTrackHelper;
import com.evbevo.ting.datatrack.RootViewDataModel;
import com.evbevo.ting.datatrack.ViewDataModel;
import com.ximalaya.ting.himalaya.adapter.MultiCardListAdapter;
import com.ximalaya.ting.himalaya.data.CardData;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;

import java.util.List;

public class FirstCategoryAdapter extends MultiCardListAdapter {
    public FirstCategoryAdapter(BaseFragment fragment, List dataArray) {
        super(fragment, dataArray);
    }


    @Override
    protected ViewDataModel generateViewDataModel(CardData item) {
        // A null card gets a new empty model instead of a clone of the base model.
        if (item == null) {
            return new ViewDataModel();
        }
        ViewDataModel viewDataModel = getViewDataModel().cloneBaseDataModel();
        viewDataModel.sectionType = item.getTrackingType();

        if (DataTrackHelper.getCurRootViewData() != null) {//保存上级的itemType
            viewDataModel.preItemType = DataTrackHelper.getCurRootViewData().rootItemType;
        }

        // The section id comes from the card's source: source 3 uses the content string, and
        // source 7 uses the first positive id of first category, second category, then the card
        // id. For example, a source 7 card with first id 0 and second id 12 gets "12". Any other
        // source uses the card id.
        switch (item.getSource()) {
            case 3:
                viewDataModel.sectionId = item.getContent();
                break;
            case 7:
                if (item.getFirstCategoryId() > 0) {
                    viewDataModel.sectionId = String.valueOf(item.getFirstCategoryId());
                } else if (item.getSecondCategoryId() > 0) {
                    viewDataModel.sectionId = String.valueOf(item.getSecondCategoryId());
                } else {
                    viewDataModel.sectionId = String.valueOf(item.getId());
                }
                break;
            default:
                viewDataModel.sectionId = String.valueOf(item.getId());
        }
        viewDataModel.sectionName = item.getTitle();
        return viewDataModel;
    }

    @Override
    protected RootViewDataModel generateRootViewDataModel(CardData item) {
        // Returns null for every card, so these cards never supply a root tracking model.
        return null;
    }
}
