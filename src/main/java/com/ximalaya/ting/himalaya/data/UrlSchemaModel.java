/*
 * Public mutable fields with no accessors. A field the parser leaves alone keeps its Java default
 * (0, null or false), so a reader must know from messageType which ids are filled.
 */
package com.ximalaya.ting.himalaya.data;

/**
 * A link into the app (an xmly-intl:// link, a web address, a push or a banner), parsed by
 * XmIntentManager: what kind of screen it opens ({@link #messageType}) and the ids it names.
 */
public class UrlSchemaModel {

    /** Which screen: 1/13 album, 2/11 play an episode, 14 web page, 9 discover, 21 library, ... */
    public int messageType;
    /** Where the link came from: 256 a push, 257 a link from outside, 0 in-app. */
    public int urlSchemaSource;
    /** The whole link as received. */
    public String schema;
    public String url;
    public String tag;

    public long albumId;
    public long trackId;
    public String trackTitle;
    public long uid;
    public long categoryId;
    public String categoryName;
    public String countryId;
    public long playlistId;
    public String playlistTitle;
    /**
     * cardId is an int, like CardData's id, while the other ids here are long.
     */
    public int cardId;
    public long rankId;
    public long commentId;
    /** 0 comments of an episode, 2 comments of a playlist. */
    public int commentType;

    public String msgId;
    public String pushType;
    public String pushChannel;
    public boolean isNotification;
}
