package com.ximalaya.ting.himalaya.data;

public class XmIntentModel {

    /**
     * long albumId 专辑id
     * int messageType 消息跳转类型
     * long uid 用户id
     */
    public long albumId;
    /**
     * The schema and url fields have no comment in the block above. messageType selects the jump
     * type for the message.
     */
    public int  messageType;
    public String schema;
    public String url;
    public long trackId;
    public long uid;
}
