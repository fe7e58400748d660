/*
 * Location record that Android can pass through a Parcel: writeToParcel writes twelve fields and
 * the Parcel constructor reads them back in the same order. LocationPref builds instances from
 * stored preferences, and a default instance stands for no location. isValid judges a record by
 * its city alone.
 */
package com.yy.mobile.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.mobile.util.FP;

public class LocationCache implements Parcelable {
    /**
     * Android uses this creator to rebuild instances; it delegates to the Parcel constructor
     * below.
     */
    public static final Parcelable.Creator<LocationCache> CREATOR = new Parcelable.Creator<LocationCache>() {
        @Override
        public final LocationCache createFromParcel(Parcel parcel) {
            return new LocationCache(parcel);
        }

        @Override
        public final LocationCache[] newArray(int size) {
            return new LocationCache[size];
        }
    };
    public String addr;
    public String city;
    public String country;
    public String district;
    public int errorCode;
    public int errormsg;
    public double latitude;
    public double longitude;
    public String province;
    public String street;
    public String timeStr;
    public int type;

    /**
     * Leaves every string null and every number 0. isValid returns false for such an instance.
     */
    public LocationCache() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only city counts: a record with coordinates but an empty city is invalid.
     */
    public boolean isValid() {
        return !FP.isEmptyText(this.city);
    }

    /**
     * Every value is wrapped in quotes, numbers included. The field order here differs from the
     * parcel order.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("LocationCache{addr='");
        sb.append(this.addr);
        sb.append("', country='");
        sb.append(this.country);
        sb.append("', province='");
        sb.append(this.province);
        sb.append("', city='");
        sb.append(this.city);
        sb.append("', district='");
        sb.append(this.district);
        sb.append("', street='");
        sb.append(this.street);
        sb.append("', latitude='");
        sb.append(this.latitude);
        sb.append("', longitude='");
        sb.append(this.longitude);
        sb.append("', type='");
        sb.append(this.type);
        sb.append("', timeStr='");
        sb.append(this.timeStr);
        sb.append("', errorCode='");
        sb.append(this.errorCode);
        sb.append("', errormsg='");
        sb.append(this.errormsg);
        sb.append("'}");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(this.addr);
        parcel.writeString(this.country);
        parcel.writeString(this.province);
        parcel.writeString(this.city);
        parcel.writeString(this.district);
        parcel.writeString(this.street);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeInt(this.type);
        parcel.writeString(this.timeStr);
        parcel.writeInt(this.errorCode);
        parcel.writeInt(this.errormsg);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would load values into the wrong
     * fields.
     */
    public LocationCache(Parcel parcel) {
        this.addr = parcel.readString();
        this.country = parcel.readString();
        this.province = parcel.readString();
        this.city = parcel.readString();
        this.district = parcel.readString();
        this.street = parcel.readString();
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.type = parcel.readInt();
        this.timeStr = parcel.readString();
        this.errorCode = parcel.readInt();
        this.errormsg = parcel.readInt();
    }
}
