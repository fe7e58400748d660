// Stand-in for the phone maker's push service SDK (outside service, not on this device): Honor push's pass-through
// message.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
    private final long msgId;
    private final String data;

    HonorPushDataMsg(long msgId, String data) {
        this.msgId = msgId;
        this.data = data;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getData() {
        return data;
    }
}
