/*
 * Plain data holder with four unread counts and one boolean, read and written directly as public
 * fields.
 */
package com.ximalaya.ting.himalaya.data.response.user;

/**
 * Counts of unread notifications by kind.
 */
public class UnreadMessageModel {

    public int like;
    public int comment;
    public int reward;
    public int follow;
    public boolean followingHasUnread;
}
