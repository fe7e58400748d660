/*
 * Wraps a media store row as its id and MIME type and derives the content Uri from them. Only the
 * id and MIME type go into a parcel, and the Uri is rebuilt on reading, so it always matches them.
 */
package com.yy.mobile.gc.photopick.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * One picture or video of the media store, read from a row of the album's query; two items are
 * the same when their row ids are.
 */
public class Item implements Parcelable {

    public final long id;
    public final String mimeType;
    public final Uri uri;

    private Item(long id, String mimeType) {
        this.id = id;
        this.mimeType = mimeType;
        // A MIME type starting with video/ picks the video table, and any other type, null
        // included, picks the images table. For example, id 42 with image/png gives the images Uri
        // with /42 appended.
        Uri contentUri = isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        this.uri = ContentUris.withAppendedId(contentUri, id);
    }

    public static Item valueOf(Cursor cursor) {
        // Throws when the cursor lacks the _id or mime_type column, so the query must project
        // both.
        return new Item(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Item && ((Item) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source.readLong(), source.readString());
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
