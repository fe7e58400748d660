/*
 * Maps GiftKey values to files through a lazily opened YYDiskGiftLruCache whose entries store a
 * file path and a size. Each operation turns the key into a safe string and works on the cache
 * from getCache(), which opens it on first use and again after clear() drops it. put() and
 * refreshKeySize() hold a per-key lock across their read-then-edit steps. Failures are mostly
 * logged and swallowed, so callers see null, 0 or no change. The constructor sets no fields, so
 * the public ones must be filled before any method runs.
 */
package com.yy.mobile.disk.cache;

import android.util.Log;

import androidx.core.graphics.a_2;

import com.yy.mobile.disk.diskLru.GiftKey;
import com.yy.mobile.disk.diskLru.YYDiskGiftLruCache;
import com.yy.mobile.disk.diskLru.YYLruUtil;
import com.yy.mobile.disk.diskLru.YYSafeKeyGenerator;
import com.yy.mobile.util.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

class DiskLruCacheWrapper implements IDiskCache {
    private static final String TAG = "DiskLruCacheWrapper";
    /**
     * Turns a GiftKey into the string used as the cache key, and also supplies the size that put()
     * records.
     */
    public YYSafeKeyGenerator keyGenerator;
    public File directory;
    public int maxSize;
    public DiskCacheWriteLocker writeLocker;
    /**
     * Null until getCache() first opens it, and null again after a successful clear().
     */
    public YYDiskGiftLruCache cache;

    public DiskLruCacheWrapper() {}

    /**
     * Synchronized on this wrapper, so concurrent first calls open the cache only once; clear()
     * locks the same monitor while it deletes the cache and nulls the field.
     */
    public final synchronized YYDiskGiftLruCache getCache() throws IOException {
        if (this.cache == null) {
            this.cache = YYDiskGiftLruCache.open(this.directory, 1, 1, this.maxSize);
        }

        return this.cache;
    }

    @Override
    public void open() {
        try {
            MLog.logInfo(TAG, "open");
            Log.i(TAG, "open11");
            // Forces the cache open early; a failure is only logged, and later calls retry the
            // open through getCache().
            getCache();
            Log.i(TAG, "open2222");
        } catch (Exception e) {
            MLog.logError(TAG, "open fail");
            a_2.z(e, new StringBuilder("fail "), TAG);
        }
    }

    @Override
    public File get(GiftKey Key) {
        // Returns null when there is no entry, when the entry file is missing, or when anything
        // throws; the path read from the entry becomes a File without any check that it exists.
        File result = null;
        String cachekey = this.keyGenerator.getSafeKey(Key);
        try {
            YYDiskGiftLruCache.Value diskGiftLruCache = this.getCache().get(cachekey);
            if (diskGiftLruCache != null) {
                File file = diskGiftLruCache.getFile(0);
                if (file != null && file.exists()) {
                    // the entry file holds the path of the real cached file
                    String realCacheKey = YYLruUtil.readFully(new InputStreamReader(new FileInputStream(file), YYLruUtil.UTF_8));
                    result = new File(realCacheKey);
                }
            }
        } catch (Exception e) {
            if (Log.isLoggable("DiskLruCacheWrapper", Log.WARN)) {
                Log.w(TAG, "Unable to get from disk cache", e);
            }
        }

        return result;
    }

    @Override
    public void delete(GiftKey Key) {
        String cachekey = this.keyGenerator.getSafeKey(Key);

        try {
            MLog.logInfo(TAG, "delete file");
            // Only IOException is caught here, unlike in deleteCompat, so runtime errors from
            // remove reach the caller.
            this.getCache().remove(cachekey, true);
        } catch (IOException e) {
            Log.w(TAG, "Unable to delete from disk cache", e);
        }

    }

    @Override
    public void deleteCompat(GiftKey Key) {
        MLog.logInfo(TAG, "deleteCompat");

        String cachekey = this.keyGenerator.getSafeKey(Key);
        try {
            this.getCache().removeCompat(cachekey, Key.getSource(), true);
        } catch (Exception e) {
            Log.w(TAG, "Unable to delete from disk cache", e);
        }

    }
    @Override
    public void removeLinkFiles(){
        try{
            MLog.logInfo(TAG, "delayRemoveLinkFile");
            this.getCache().removeLinkFiles();
        }catch (Exception e){
            MLog.logTraceFormat(TAG, "Unable to clear disk cache",e);
        }
    }

    @Override
    public void setMaxSize(long maxSize) {
        try{
            MLog.logInfo(TAG, "freshMaxSize");
            // Failures are only logged, and the wrapper's own maxSize field is not updated, so a
            // cache reopened after clear() uses the original limit.
            this.getCache().setMaxSize(maxSize);
        }catch (Exception e){
            MLog.logError(TAG, "freshMaxSize fail");
        }

    }

    @Override
    public void clear() {
        synchronized(this) {
            try {
                this.getCache().delete();
                // The field is nulled only after delete succeeds, so the next getCache() reopens a
                // fresh cache; if delete throws, the old reference is kept.
                this.cache = null;
            } catch (IOException e) {
                Log.w(TAG, "Unable to clear disk cache", e);
            }

        }
    }

    @Override
    public long getSize() {
        long size = 0L;
        try {
            // A failure yields 0, which callers cannot tell apart from an empty cache.
            size = this.getCache().getSize();
        } catch (Exception e) {
            MLog.logError(TAG, "getCursize fail");
        }
        return size;
    }

    @Override
    public void put(GiftKey key, int fileIndex) {
        YYSafeKeyGenerator keyGenerator = this.keyGenerator;
        final DiskCacheWriteLocker writeLocker = this.writeLocker;
        // The per-key lock is taken before the key is hashed and released in the outer finally, so
        // every return and throw below gives it back.
        writeLocker.acquire(key);

        try {

            String safeKey = keyGenerator.getSafeKey(key);
            try {
                YYDiskGiftLruCache cache = this.getCache();
                YYDiskGiftLruCache.Value value = cache.get(safeKey);
                // An existing entry is left as it is, so put never overwrites a cached key.
                if (value != null) {
                    return;
                }

                YYDiskGiftLruCache.Editor editor = cache.edit(safeKey);
                if (editor != null) {
                    try {
                        File file = key.getSource();
                        editor.setFile(0, file);
                        long fileSize = keyGenerator.getFileSize(key);
                        editor.setSize(fileSize);
                        editor.commit();
                        return;
                    } catch (Exception e) {
                        MLog.logError(TAG, "editor error " + e.getMessage());
                        return;
                    } finally {
                        // Also runs after a commit, but discards the edit only when commit was not
                        // reached, such as when setFile or getFileSize threw.
                        editor.abortUnlessCommitted();
                    }
                }

                // This is not an IOException, so it escapes the catch below and reaches the caller
                // once the lock is released.
                throw new IllegalStateException("Had two simultaneous puts for: " + safeKey);
            } catch (IOException e) {
                if (Log.isLoggable("DiskLruCacheWrapper", Log.WARN)) {
                    Log.w(TAG, "Unable to put to disk cache", e);
                }
            }
        } finally {
            writeLocker.release(key);
        }
    }

    @Override
    public void refreshKeySize(GiftKey key, long fileSize) {
        final DiskCacheWriteLocker writeLocker = this.writeLocker;
        MLog.logInfo(TAG, "freshKeySize");
        // Non-positive sizes return before the lock is taken, so nothing is locked or changed.
        if(fileSize <= 0) {
            return;
        }
        writeLocker.acquire(key);

        try {

            String safeKey = keyGenerator.getSafeKey(key);
            try {
                YYDiskGiftLruCache cache = this.getCache();
                YYDiskGiftLruCache.Value value = cache.get(safeKey);
                // Unlike put, this only acts on keys already cached; a missing entry is skipped.
                if (value == null) {
                    return;
                }

                YYDiskGiftLruCache.Editor editor = cache.edit(safeKey);
                if (editor == null) {
                    MLog.logInfo(TAG, "freshKeySize editor busy");
                    return;
                }
                long oldSize = editor.getSize();
                // Only an entry whose stored size is 0 or less is rewritten: with a stored 0 and
                // fileSize 2048 the entry gets 2048, while a stored 1024 stays 1024.
                if(oldSize <= 0) {
                    try {
                        File file = key.getSource();
                        editor.setFile(0, file);
                        editor.setSize(fileSize);
                        editor.commit();
                        return;
                    } catch (Exception e) {
                        MLog.logError(TAG, "editor error " + e.getMessage());
                        return;
                    } finally {
                        editor.abortUnlessCommitted();
                    }
                }
                MLog.logInfo(TAG, "freshKeySize no need fresh");
                // Ends the edit opened above without committing, since no change is needed.
                editor.abortUnlessCommitted();

            } catch (IOException e) {
                if (Log.isLoggable("DiskLruCacheWrapper", Log.WARN)) {
                    Log.w(TAG, "Unable to put to disk cache", e);
                }
            }
        } finally {
            writeLocker.release(key);
        }
    }
}
