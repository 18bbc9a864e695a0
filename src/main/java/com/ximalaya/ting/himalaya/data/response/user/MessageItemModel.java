/*
 * Public-field holder of one notification, with no accessors or logic. action, type and time are
 * kept as the raw numbers the reply carries.
 */
package com.ximalaya.ting.himalaya.data.response.user;

/**
 * One notification of the message centre: who did what (action) to which object (type), with the
 * covers of both sides and the link it opens.
 */
public class MessageItemModel {

    public long id;
    public int action;
    /** Kind of the object acted on; 3 is a playlist. */
    public int type;
    public String fromCover;
    public String toCover;
    public String fixedRich;
    public long time;
    /**
     * The link string is kept as sent; nothing here parses or checks it.
     */
    public String schema;
}
