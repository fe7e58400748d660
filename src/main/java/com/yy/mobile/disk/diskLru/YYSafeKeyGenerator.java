/*
 * Maps gift keys to their hash keys, and source paths to their sizes, each through a 40-entry LRU
 * cache keyed by the source string. Each cache is locked on itself only for get and put, while
 * hash computation and file inspection run outside the locks. Directory sizes are measured by a
 * background task that fills the size cache and reports the size to DiskClearFacade, so a later
 * call can return the cached value.
 */
package com.yy.mobile.disk.diskLru;

import com.yy.mobile.disk.DiskClearFacade;
import com.yy.mobile.disk.YYDiskUtils;
import com.yy.mobile.util.YYLruCache;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.io.File;

public class YYSafeKeyGenerator {
    private final YYLruCache<String, String> hashCache = new YYLruCache<>(40);
    private final YYLruCache<String, Long> sizeCache = new YYLruCache<>(40);

    public YYSafeKeyGenerator() {
    }

    private String computeKey(GiftKey key) {
        return key.getHashKey();
    }

    /**
     * Two threads can both miss and both compute the key; the later put overwrites the earlier
     * one. The put also runs on a hit, which refreshes the entry's recency in the LRU cache.
     */
    public String getSafeKey(GiftKey key) {
        String safeKey = null;
        synchronized (this.hashCache) {
            safeKey = this.hashCache.get(key.getSource());
        }

        if (safeKey == null) {
            safeKey = this.computeKey(key);
        }

        synchronized (this.hashCache) {
            this.hashCache.put(key.getSource(), safeKey);
            return safeKey;
        }
    }

    /**
     * Returns the cached size when it is positive. Otherwise a regular file is measured, cached
     * and returned, while a directory returns 0 on this call and gets its size cached by the
     * background task. A missing path returns 0 and caches nothing.
     */
    public long getFileSize(final GiftKey custom) {
        long size;
        synchronized (this.sizeCache) {
            Long cached = this.sizeCache.get(custom.getSource());
            if (cached != null)
                size = cached;
            else
                size = 0L;
        }
        if (size <= 0) {
            final File local = new File(custom.getSource());
            if (local.exists()) {
                if (local.isFile()) {
                    long len = local.length();
                    synchronized (sizeCache) {
                        sizeCache.put(custom.getSource(), len);
                    }
                    return len;
                } else {
                    // directory sizes are computed in the background and cached for later calls
                    YYTaskExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            double pathSize = YYDiskUtils.INSTANCE.getPathSizeInUnit(custom.getSource(), 1, false);
                            // A zero or negative measured size is not cached, so the next call for
                            // the same directory posts another measurement.
                            if (pathSize > 0.0) {
                                synchronized (sizeCache) {
                                    sizeCache.put(custom.getSource(), (long) pathSize);
                                    DiskClearFacade.INSTANCE.refreshKeySize("GIFT", custom.getSource(), (long) pathSize);
                                }
                            }
                        }
                    });
                }
            }
        }
        return size;
    }
}
