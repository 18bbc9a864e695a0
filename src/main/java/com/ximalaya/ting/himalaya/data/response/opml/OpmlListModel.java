/*
 * Plain holder of the two import counts, with getters and setters and no checks. The failed count
 * is not stored; it is totalCount minus succeedCount, so 10 sent and 7 succeeded gives 3.
 */
package com.ximalaya.ting.himalaya.data.response.opml;

/**
 * Result of an OPML import: how many feeds were sent and how many became followed shows.
 */
public class OpmlListModel {

    private int totalCount;
    private int succeedCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getSucceedCount() {
        return succeedCount;
    }

    public void setSucceedCount(int succeedCount) {
        this.succeedCount = succeedCount;
    }
}
