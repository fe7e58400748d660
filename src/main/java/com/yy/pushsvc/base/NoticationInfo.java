/*
 * Carries one push notification's message id, channel type, payload string, image ids and
 * big-image path as an immutable Parcelable so it can be passed between Android components.
 * writeToParcel and CREATOR must agree on field order, because the reader passes values by
 * position into the six-argument constructor.
 */
package com.yy.pushsvc.base;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticationInfo implements Parcelable {
    public final long msgId;
    public final int bigImgId;
    public final int smallImgId;
    public final String channelType;
    public final String payloadStr;
    public final String bigImgPath;

    /**
     * Text-only form: both image ids become 0 and bigImgPath becomes the empty string rather than
     * null.
     */
    public NoticationInfo(long msgId, String channelType, String payloadStr) {
        this.bigImgId = 0;
        this.smallImgId = 0;
        this.msgId = msgId;
        this.channelType = channelType;
        this.payloadStr = payloadStr;
        this.bigImgPath = "";
    }

    public NoticationInfo(int bigImgId, int smallImgId, long msgId,
                          String channelType, String payloadStr, String bigImgPath) {
        this.bigImgId = bigImgId;
        this.smallImgId = smallImgId;
        this.msgId = msgId;
        this.channelType = channelType;
        this.payloadStr = payloadStr;
        this.bigImgPath = bigImgPath;
    }

    @Override
    public String toString() {
        return "NoticationInfo{" +
                "msgId=" + msgId +
                ", bigImgId=" + bigImgId +
                ", smallImgId=" + smallImgId +
                ", channelType=" + channelType +
                ", payloadStr=" + payloadStr +
                ", bigImgPath=" + bigImgPath +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order int, int, long, String, String, String must match the read order in
        // createFromParcel. Adding or reordering a field here without changing that side would
        // shift every later value.
        dest.writeInt(bigImgId);
        dest.writeInt(smallImgId);
        dest.writeLong(msgId);
        dest.writeString(channelType);
        dest.writeString(payloadStr);
        dest.writeString(bigImgPath);
    }

    /**
     * Android finds this static CREATOR field by name when unparcelling. Each readX call takes the
     * next value in the parcel, so the argument order here mirrors writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public NoticationInfo createFromParcel(Parcel source) {
            return new NoticationInfo(source.readInt(),
                    source.readInt(),
                    source.readLong(),
                    source.readString(),
                    source.readString(),
                    source.readString());
        }

        @Override
        public Object[] newArray(int size) {
            return new NoticationInfo[size];
        }
    };
}
