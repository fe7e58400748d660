package com.yy.pushsvc.msg;

/** A push message as the database records it. */
public class PushMessage {
    public long msgID;
    public int appKey;
    public byte[] msgBody;
}
