/*
 * A Serializable record of one push shown as a pop-up. It travels as an intent extra to
 * NotificationActivity, is serialized to disk by ScreenCache, and feeds msgId, pushId and payload
 * to the reports and ScreenClickListener. ScreenCache uses msgId as its duplicate key. toString
 * prints every field, payload included, into the logs.
 */
package com.yy.pushsvc.facknotification;

import java.io.Serializable;

public class NotificationEntity implements Serializable {
    public String pushModel;
    public String payload;
    public String largePushModel;
    public int notificationId;
    public boolean hasLarge;
    public long msgId;
    public int pushType;
    public String channelType;
    public String title;
    public String desc;
    public String pushId;

    /**
     * Arguments are assigned by position, and many are Strings, so swapping title and desc (for
     * example) compiles without error.
     */
    public NotificationEntity(String pushModel, String payload, String largePushModel, int notificationId, boolean hasLarge, long msgId, int pushType, String channelType, String title, String desc, String pushId) {
        this.pushModel = pushModel;
        this.payload = payload;
        this.largePushModel = largePushModel;
        this.notificationId = notificationId;
        this.hasLarge = hasLarge;
        this.msgId = msgId;
        this.pushType = pushType;
        this.channelType = channelType;
        this.title = title;
        this.desc = desc;
        this.pushId = pushId;
    }

    @Override
    public String toString() {
        return "NotificationEntity{" +
                "pushModel=" + pushModel +
                ", payload=" + payload +
                ", largePushModel=" + largePushModel +
                ", notificationId=" + notificationId +
                ", hasLarge=" + hasLarge +
                ", msgId=" + msgId +
                ", pushType=" + pushType +
                ", channelType=" + channelType +
                ", title=" + title +
                ", desc=" + desc +
                ", pushId=" + pushId +
                '}';
    }
}
