/*
 * Name-and-rank record that Android can pass through a Parcel, with the name written first and
 * then the rank as a double. The Parcel constructor reads the two values back in that same order.
 */
package com.yy.mobile.location;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationCachePoi implements Parcelable {
    public static final Parcelable.Creator<LocationCachePoi> CREATOR = new Parcelable.Creator<LocationCachePoi>() {
        @Override
        public final LocationCachePoi createFromParcel(Parcel parcel) {
            return new LocationCachePoi(parcel);
        }

        @Override
        public final LocationCachePoi[] newArray(int size) {
            return new LocationCachePoi[size];
        }
    };
    public String mName;
    public double mRank;

    public LocationCachePoi() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "LocationCachePoi{mName='" + this.mName + ",mRank='" + this.mRank + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(this.mName);
        parcel.writeDouble(this.mRank);
    }

    public LocationCachePoi(Parcel parcel) {
        this.mName = parcel.readString();
        this.mRank = parcel.readDouble();
    }
}
