package com.yy.mobile.gc.photopick.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album of the device's media store: a bucket id, or all of the device's media.
 */
public class Album implements Parcelable {

    public static final String ALBUM_ID_ALL = String.valueOf(-1);

    private final String mId;

    public Album(String id) {
        mId = id;
    }

    /** The album of every picture on the device. */
    public static Album all() {
        return new Album(ALBUM_ID_ALL);
    }

    public String getId() {
        return mId;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(mId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source.readString());
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
