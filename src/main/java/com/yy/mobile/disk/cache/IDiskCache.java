package com.yy.mobile.disk.cache;

import androidx.annotation.Nullable;

import com.yy.mobile.disk.diskLru.GiftKey;

import java.io.File;

/**
 * Disk cache of files keyed by GiftKey. No method declares a checked exception, and get returns
 * null both on a miss and on a read failure.
 */
public interface IDiskCache {

    interface Factory {

        /**
         * Returns a new disk cache, or {@code null} if no disk cache could be created.
         * 返回新的磁盘缓存，如果没有创建磁盘缓存，则返回null。
         */
        @Nullable
        IDiskCache build();
    }

    void clear();

    @Nullable
    File get(GiftKey Key);

    void delete(GiftKey Key);

    void deleteCompat(GiftKey Key);

    void removeLinkFiles();

    void put(GiftKey Key, int index);

    void refreshKeySize(GiftKey Key, long fileSize);

    long getSize();

    void setMaxSize(long maxSize);

    void open();
}
