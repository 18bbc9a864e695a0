/*
 * Public-field holder that pairs a country id and language with their list of first-level
 * categories.
 */
package com.ximalaya.ting.himalaya.data.response.category;

import java.util.List;

/**
 * Categories offered for a country and language.
 */
public class CategoryCountryLanguageModel {

    public String countryId;
    public String language;
    public List<CategoryMainItem> categories;
}
