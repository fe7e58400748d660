/*
 * Holds the log settings and carries them across Android Parcels: process tag, per-file size
 * limit, total cache size limit, log directory and an encryption flag. getDefault builds the usual
 * setup under the app cache directory, and the one-argument constructor fills in only the tag.
 * writeToParcel and the Parcel constructor must keep the same field order: tag, single size, cache
 * size, path, flag.
 */
package com.yy.pushsvc.log;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;


import com.yy.pushsvc.CommonHelper;

import java.io.File;

public class LogConfig implements Parcelable {
    public static final Parcelable.Creator<LogConfig> CREATOR = new Parcelable.Creator<LogConfig>() {

        @Override // android.os.Parcelable.Creator
        public LogConfig createFromParcel(Parcel parcel) {
            return new LogConfig(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public LogConfig[] newArray(int size) {
            return new LogConfig[size];
        }
    };
    /**
     * 104857600 bytes is 100 × 1048576, so 100 MiB; the single-file default is 4 × 1048576 =
     * 4194304 bytes.
     */
    public static final long DEFAULT_CACHE_MAXSIZE = 104857600;
    public static final int DEFAULT_SINGLE_MAXSIZE = 4 * 1048576;
    private long cacheMaxSize;
    private boolean isNeedEncrypt;
    private String logpath;
    private String processTag;
    private int singleMaxSize;

    /**
     * Both sizes stay 0, the path is an empty string and encryption is off; only the tag comes
     * from the caller.
     */
    public LogConfig(String processTag) {
        this(processTag, 0, 0, "", false);
    }

    /**
     * The path is <cacheDir>/<push identification>/<package name>, so each package gets its own
     * folder inside the identification folder; encryption is on by default.
     */
    public static LogConfig getDefault(Context context) {
        return new LogConfig("PushLog", DEFAULT_SINGLE_MAXSIZE, DEFAULT_CACHE_MAXSIZE, context.getCacheDir().getAbsolutePath() + File.separator + CommonHelper.getPushIdentification() + File.separator + context.getPackageName(), true);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public long getCacheMaxSize() {
        return this.cacheMaxSize;
    }

    public String getLogpath() {
        return this.logpath;
    }

    public String getProcessTag() {
        return this.processTag;
    }

    public int getSingleMaxSize() {
        return this.singleMaxSize;
    }

    public boolean isNeedEncrypt() {
        return this.isNeedEncrypt;
    }

    public void setCacheMaxSize(long cacheMaxSize) {
        this.cacheMaxSize = cacheMaxSize;
    }

    public void setLogpath(String logpath) {
        this.logpath = logpath;
    }

    public void setNeedEncrypt(boolean isNeedEncrypt) {
        this.isNeedEncrypt = isNeedEncrypt;
    }

    public void setProcessTag(String processTag) {
        this.processTag = processTag;
    }

    public void setSingleMaxSize(int singleMaxSize) {
        this.singleMaxSize = singleMaxSize;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LogConfig{processTag=");
        sb.append(this.processTag);
        sb.append(", singleMaxSize=");
        sb.append(this.singleMaxSize);
        sb.append(", cacheMaxSize=");
        sb.append(this.cacheMaxSize);
        sb.append(", logpath=");
        sb.append(this.logpath);
        sb.append(", isNeedEncrypt=");
        return sb.append(this.isNeedEncrypt).append('}').toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.processTag);
        parcel.writeInt(this.singleMaxSize);
        parcel.writeLong(this.cacheMaxSize);
        parcel.writeString(this.logpath);
        // A Parcel stores the boolean as an int, 1 or 0, and the Parcel constructor reads any
        // nonzero value back as true.
        parcel.writeInt(this.isNeedEncrypt ? 1 : 0);
    }

    public LogConfig(String processTag, int singleMaxSize, long cacheMaxSize, String logpath, boolean isNeedEncrypt) {
        this.processTag = processTag;
        this.singleMaxSize = singleMaxSize;
        this.cacheMaxSize = cacheMaxSize;
        this.logpath = logpath;
        this.isNeedEncrypt = isNeedEncrypt;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering only one side
     * shifts every later read onto the wrong value.
     */
    public LogConfig(Parcel parcel) {
        this.processTag = parcel.readString();
        this.singleMaxSize = parcel.readInt();
        this.cacheMaxSize = parcel.readLong();
        this.logpath = parcel.readString();
        this.isNeedEncrypt = parcel.readInt() != 0;
    }
}
