/*
 * Adds the paging fields and one page of items to the inherited ret and msg envelope. All fields
 * are public and have no accessors.
 */
package com.ximalaya.ting.himalaya.data.response;

import java.util.List;

/**
 * Reply holding one page of a paged list (same paging fields as {@link ListModel}).
 */
public class BaseListModel<T> extends BaseModel {

    public int totalCount;
    public int pageSize;
    public int pageId;
    public int maxPageId;
    public List<T> list;
}
