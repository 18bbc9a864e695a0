/*
 * Public-field holder of three lists from one reply. Chart is a nested public-field holder for one
 * chart entry with its id, title, cover and position.
 */
package com.ximalaya.ting.himalaya.data.response.category;

import java.util.List;

/**
 * The search tab's list: charts, trending categories and the other categories.
 */
public class CategoryRecommendListModel {

    public List<Chart> charts;
    public List<SecondCategoryItemModel> trendingCategories;
    public List<SecondCategoryItemModel> categories;

    public static class Chart {
        public long rankId;
        public String title;
        public String coverPath;
        public int position;
    }
}
