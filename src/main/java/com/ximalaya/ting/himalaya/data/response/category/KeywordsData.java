/*
 * Reply listing keywords under a category together with that category's display info. Each
 * KeywordResult links a keyword to both its root category and its actual category.
 */
package com.ximalaya.ting.himalaya.data.response.category;

import com.evbevo.ting.base.a.BaseReplyModel;

import java.util.List;

public class KeywordsData extends BaseReplyModel {

    public List<KeywordResult> keywords;
    public CategoryInfo categoryInfo;

    public static class KeywordResult {
        public long keywordId;
        public long categoryId;//所属的root级别categoryId
        public String keywordName;
        /**
         * This can differ from categoryId, which always refers to the root level.
         */
        public long realCategoryId;
        public int keywordType;
    }

    public static class CategoryInfo {
        public int categoryType;
        public String contentType;
        public String name;
        public String title;
        public boolean filterSupported;
    }
}
