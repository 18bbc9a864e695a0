/*
 * A Gson-mapped card list. Screens read the ordered cards and the title; the other fields are only
 * set. cardList holds raw CardData, so whoever reads a card decides its item type from the card's
 * type.
 */
package com.ximalaya.ting.himalaya.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A card list as the server sends it (the discover feed or a category's page): its cards in
 * order, with the list's own id, title and the countries it is meant for.
 */
public class CardDataList {

    private int id;
    private String title;
    private String intro;
    private String countryIds;
    private String cardIds;
    private int position;
    private boolean deleted;
    private long createdAt;
    private long updatedAt;
    private String userGroup;
    /**
     * The list starts empty, but setCardList stores its argument as given, null included. This
     * differs from CardData.setContentList, so readers of getCardList must check for null.
     */
    private List<CardData> cardList = new ArrayList<>();

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setCountryIds(String countryIds) {
        this.countryIds = countryIds;
    }

    public void setCardIds(String cardIds) {
        this.cardIds = cardIds;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserGroup(String userGroup) {
        this.userGroup = userGroup;
    }

    /**
     * This returns the stored list itself, not a copy.
     */
    public List<CardData> getCardList() {
        return cardList;
    }

    public void setCardList(List<CardData> cardList) {
        this.cardList = cardList;
    }
}
