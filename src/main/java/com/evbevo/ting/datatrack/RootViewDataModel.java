/*
 * Holds eleven root screen, section, item and recommendation fields that describe where a view
 * sits, and turns them into key-sorted maps for tracking, under either root_ keys or previous_
 * keys. getBaseRVDMByType seeds the screen type from a numeric code. equals, hashCode and
 * cloneBaseDataModel all work on the same eleven fields, and writeToParcel, readFromParcel and
 * CREATOR carry them through a Parcel in one fixed order.
 */
package com.evbevo.ting.datatrack;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.TreeMap;

public class RootViewDataModel extends BaseViewDataModel {
    public String rootScreenId;
    public String rootScreenName;
    public String rootScreenType;

    public String rootSectionId;
    public String rootSectionType;
    public String rootSectionName;

    public String rootItemId;
    public String rootItemName;
    public String rootItemType;
    public String rootRecSrc;
    public String rootRecTrack;

    /**
     * Returns a new model whose only set field is rootScreenType, chosen by the code; for example
     * 6 gives "profile". Codes without a case, such as 4 or 5, leave every field null.
     */
    public static RootViewDataModel getBaseRVDMByType(int type){
        RootViewDataModel rootViewDataModel = new RootViewDataModel();

        switch (type) {
            case 1:
                rootViewDataModel.rootScreenType = "feed";
                break;
            case 2:
                rootViewDataModel.rootScreenType = "library";
                break;
            case 3:
                rootViewDataModel.rootScreenType = "discover";
                break;
            case 6:
                rootViewDataModel.rootScreenType = "profile";
                break;
            case 7:
                rootViewDataModel.rootScreenType = "push";
                break;
            case 8:
                rootViewDataModel.rootScreenType = "search-tab";
                break;
            case 9:
                rootViewDataModel.rootScreenType = "deeplink";
                break;
            default:
        }

        return rootViewDataModel;
    }

    /**
     * A TreeMap makes the keys come out in alphabetical order; each of the eleven fields is passed
     * under its root_ key through the inherited addToMap.
     */
    @Override
    public TreeMap<String, Object> convertToMap() {
        TreeMap<String, Object> viewData = new TreeMap<>();

        addToMap(viewData, "root_item_id", rootItemId);
        addToMap(viewData, "root_item_name", rootItemName);
        addToMap(viewData, "root_item_type", rootItemType);
        addToMap(viewData, "root_screen_id", rootScreenId);
        addToMap(viewData, "root_screen_name", rootScreenName);
        addToMap(viewData, "root_screen_type", rootScreenType);
        addToMap(viewData, "root_section_id", rootSectionId);
        addToMap(viewData, "root_section_type", rootSectionType);
        addToMap(viewData, "root_section_name", rootSectionName);
        addToMap(viewData, "root_rec_src", rootRecSrc);
        addToMap(viewData, "root_rec_track", rootRecTrack);

        return viewData;

    }

    /**
     * Reuses the same values under previous_ keys, so rootScreenId becomes previous_screen_id. The
     * two rec fields are not passed, so only nine fields go to addToMap.
     */
    @Override
    public TreeMap<String, Object> convertPreviousToMap() {
        TreeMap<String, Object> viewData = new TreeMap<>();

        addToMap(viewData, "previous_item_id", rootItemId);
        addToMap(viewData, "previous_item_name", rootItemName);
        addToMap(viewData, "previous_item_type", rootItemType);
        addToMap(viewData, "previous_screen_id", rootScreenId);
        addToMap(viewData, "previous_screen_name", rootScreenName);
        addToMap(viewData, "previous_screen_type", rootScreenType);
        addToMap(viewData, "previous_section_type", rootSectionType);
        addToMap(viewData, "previous_section_name", rootSectionName);
        addToMap(viewData, "previous_section_id", rootSectionId);

        return viewData;
    }

    /**
     * Compares all eleven fields with TextUtils.equals, which treats two nulls as equal. A null
     * argument returns false, and the instanceof check lets subclass instances compare equal when
     * these fields match.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if(!(obj instanceof RootViewDataModel)){
            return false;
        }

        RootViewDataModel target = (RootViewDataModel)obj;

        return TextUtils.equals(this.rootScreenId, target.rootScreenId)
                && TextUtils.equals(this.rootScreenName, target.rootScreenName)
                && TextUtils.equals(this.rootScreenType, target.rootScreenType)
                && TextUtils.equals(this.rootSectionType, target.rootSectionType)
                && TextUtils.equals(this.rootSectionId, target.rootSectionId)
                && TextUtils.equals(this.rootItemType, target.rootItemType)
                && TextUtils.equals(this.rootItemName, target.rootItemName)
                && TextUtils.equals(this.rootItemId, target.rootItemId)
                && TextUtils.equals(this.rootSectionName, target.rootSectionName)
                && TextUtils.equals(this.rootRecSrc, target.rootRecSrc)
                && TextUtils.equals(this.rootRecTrack, target.rootRecTrack);
    }

    /**
     * Copies only the eleven root fields into a new instance; they are immutable Strings, so the
     * copy shares nothing that can change.
     */
    public RootViewDataModel cloneBaseDataModel() {
        RootViewDataModel baseViewDataModel = new RootViewDataModel();
        baseViewDataModel.rootScreenType = this.rootScreenType;
        baseViewDataModel.rootScreenName = this.rootScreenName;
        baseViewDataModel.rootScreenId = this.rootScreenId;
        baseViewDataModel.rootSectionType = this.rootSectionType;
        baseViewDataModel.rootSectionId = this.rootSectionId;
        baseViewDataModel.rootItemType = this.rootItemType;
        baseViewDataModel.rootItemName = this.rootItemName;
        baseViewDataModel.rootItemId = this.rootItemId;
        baseViewDataModel.rootRecSrc = this.rootRecSrc;
        baseViewDataModel.rootRecTrack = this.rootRecTrack;
        baseViewDataModel.rootSectionName = this.rootSectionName;
        return baseViewDataModel;
    }

    /**
     * Hashes the same eleven fields that equals compares, so equal models get equal hash codes;
     * Arrays.hashCode counts a null field as 0.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{rootScreenId, rootScreenName, rootScreenType,
                rootSectionId, rootSectionType, rootSectionName, rootItemId, rootItemName,
                rootItemType, rootRecSrc, rootRecTrack});
    }

    /**
     * No file descriptors are written, so there are no content flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in this order: screen, then section (type, name, id), then item, then the two rec
     * fields. readFromParcel must read in exactly this order, because a Parcel holds no field
     * names and a swap would silently move values between fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rootScreenId);
        dest.writeString(this.rootScreenName);
        dest.writeString(this.rootScreenType);

        dest.writeString(this.rootSectionType);
        dest.writeString(this.rootSectionName);
        dest.writeString(this.rootSectionId);

        dest.writeString(this.rootItemId);
        dest.writeString(this.rootItemName);
        dest.writeString(this.rootItemType);
        dest.writeString(this.rootRecSrc);
        dest.writeString(this.rootRecTrack);

    }

    /**
     * Reads in writeToParcel's order, including section type before name before id, which differs
     * from the order the fields are declared.
     */
    public void readFromParcel(Parcel source) {
        this.rootScreenId = source.readString();
        this.rootScreenName = source.readString();
        this.rootScreenType = source.readString();

        this.rootSectionType = source.readString();
        this.rootSectionName = source.readString();
        this.rootSectionId = source.readString();

        this.rootItemId = source.readString();
        this.rootItemName = source.readString();
        this.rootItemType = source.readString();
        this.rootRecSrc = source.readString();
        this.rootRecTrack = source.readString();
    }

    /**
     * Empty model with every field null; used by getBaseRVDMByType and cloneBaseDataModel.
     */
    public RootViewDataModel() {
    }

    public RootViewDataModel(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * The Parcelable contract uses this creator to rebuild models from a Parcel and to allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<RootViewDataModel> CREATOR = new Parcelable.Creator<RootViewDataModel>() {
        @Override
        public RootViewDataModel createFromParcel(Parcel source) {
            return new RootViewDataModel(source);
        }

        @Override
        public RootViewDataModel[] newArray(int size) {
            return new RootViewDataModel[size];
        }
    };
}
