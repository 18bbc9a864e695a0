/*
 * Public-field holder of the onboarding choices. hasGender and hasAge let callers check that each
 * part has data before reading the lists.
 */
package com.ximalaya.ting.himalaya.data.response.onboaridng;

import java.util.List;

/**
 * The user's onboarding attributes: the gender and age choices offered, with the ones already
 * checked (0 when none).
 */
public class AttributeModel {

    public String genderPageTitle;
    public String genderPageSubTitle;
    /** Index 0 is male, index 1 is female. */
    public List<GenderModel> genderList;
    public List<AgeModel> ageList;
    public int checkedGenderId;
    public int checkedAgeId;

    /**
     * Needs two entries so that both fixed indexes exist. A null list or a one-item list returns
     * false.
     */
    public boolean hasGender() {
        return genderList != null && genderList.size() >= 2;
    }

    /**
     * True for any non-empty list. Null and empty both return false.
     */
    public boolean hasAge() {
        return ageList != null && !ageList.isEmpty();
    }

    public static class GenderModel {
        public int id;
        public String title;
    }
}
