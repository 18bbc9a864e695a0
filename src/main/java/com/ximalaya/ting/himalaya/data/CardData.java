/*
 * A Gson-mapped card, generic in its item type, so one class holds albums, episodes, playlists or
 * nested cards. Most fields are simply set and read. Only contentList is guarded against null. The
 * JSON key isDeleted is mapped onto the deleted field by annotation.
 */
package com.ximalaya.ting.himalaya.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of a card list (discover feed, category page): its kind (type: 1 albums, 2 episodes,
 * 3/6 nested cards, 5 banners, 7 playlists), where "see all" leads (source), how its items are
 * drawn (template) and the items themselves. A card's own screen fills totalCount for paging.
 */
public class CardData<T> {

    private int id;
    private String title;
    private String coverPath;
    private String intro;
    private int type;
    private int source;
    private String content;
    private int firstPageSize;
    private long createdAt;
    private long updatedAt;
    private int template;
    private boolean showMore;
    /**
     * Gson reads the server's isDeleted key into this field; without the annotation it would look
     * for a key named deleted.
     */
    @SerializedName("isDeleted")
    private boolean deleted;
    private String trackingType;
    private int firstCategoryId;
    private int secondCategoryId;
    /**
     * The field starts as an empty list. Gson keeps field initialisers when it builds the object
     * with the no-argument constructor, so a card whose JSON lacks this key still has an empty
     * list.
     */
    private List<T> contentList = new ArrayList<>();
    private int position;
    private int totalCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFirstPageSize(int firstPageSize) {
        this.firstPageSize = firstPageSize;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setDelete(boolean deleted) {
        this.deleted = deleted;
    }

    public String getTrackingType() {
        return trackingType;
    }

    public void setTrackingType(String trackingType) {
        this.trackingType = trackingType;
    }

    public int getFirstCategoryId() {
        return firstCategoryId;
    }

    public void setFirstCategoryId(int firstCategoryId) {
        this.firstCategoryId = firstCategoryId;
    }

    public int getSecondCategoryId() {
        return secondCategoryId;
    }

    public void setSecondCategoryId(int secondCategoryId) {
        this.secondCategoryId = secondCategoryId;
    }

    /** Never null: a card without items has an empty list. */
    public List<T> getContentList() {
        return contentList;
    }

    public void setContentList(List<T> contentList) {
        // A null argument becomes a new empty list, so callers of getContentList need no null
        // check. For example, setContentList(null) followed by getContentList().size() gives 0. A
        // non-null list is kept by reference, so later changes to it show through.
        this.contentList = contentList == null ? new ArrayList<T>() : contentList;
    }

    /** The card's index in its list, as reported with its impressions. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
