/*
 * Plain holder of one chart's id, title and cover, with getters and setters and no checks. The id
 * is kept as a long, and the strings stay null until set.
 */
package com.ximalaya.ting.himalaya.data.response.home;

/**
 * One chart of the charts list.
 */
public class RankTitleModel {

    private long rankListId;
    private String title;
    private String coverPath;

    public long getRankListId() {
        return rankListId;
    }

    public void setRankListId(long rankListId) {
        this.rankListId = rankListId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
