/*
 * Plain holder of one comment, with a getter and setter for every field. It holds the ids of the
 * comment, its episode and its author, the author's name and avatar, the text, the creation time
 * and the like and reply counts, with no checks.
 */
package com.ximalaya.ting.himalaya.data.response.comment;

/**
 * A comment on an episode or playlist, with its author and reply count.
 */
public class CommentModel {

    private long commentId;
    private long trackId;
    private long uid;
    private String nickname;
    private String avatarUrl;
    private String content;
    /**
     * Kept as the long the reply carries; nothing here converts or formats it.
     */
    private long createdAt;
    private int likes;
    /**
     * A stored count, not derived from any list. No replies are held here to count, so it changes
     * only through the setter or parsing.
     */
    private int replyCount;

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
}
