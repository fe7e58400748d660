/*
 * Builds IDiskCache instances backed by DiskLruCacheWrapper for a directory given by a path, a
 * path plus a name, or a supplied getter. build() resolves the directory again on each call and
 * makes sure it exists as a directory. It then hands the wrapper that directory, the size limit, a
 * new write locker and a new key generator, without opening the cache itself.
 */
package com.yy.mobile.disk.cache;

import com.yy.mobile.disk.diskLru.YYSafeKeyGenerator;

import java.io.File;

public class DiskLruCacheFactory implements IDiskCache.Factory {

    private final int maxSize;
    private final CacheDirectoryGetter directoryGetter;

    public DiskLruCacheFactory(String path, int maxSize) {
        this(new CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                return new File(path);
            }
        }, maxSize);
    }

    public DiskLruCacheFactory(String path, final String name, int maxSize) {
        this(new CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                return new File(path, name);
            }
        }, maxSize);
    }

    public DiskLruCacheFactory(CacheDirectoryGetter directoryGetter, int maxSize) {
        this.maxSize = maxSize;
        this.directoryGetter = directoryGetter;
    }

    @Override
    public IDiskCache build() {
        File cacheDir = directoryGetter.getCacheDirectory();
        if (cacheDir == null) {
            return null;
        }
        // mkdirs() returns false when the directory already exists, so that case still proceeds;
        // null comes back only if creation failed and the path is missing or is a plain file.
        if(!cacheDir.mkdirs() && (!cacheDir.exists() || !cacheDir.isDirectory())) {
            return null;
        } else {
            int maxSize = this.maxSize;
            DiskLruCacheWrapper wrapper;
            synchronized (DiskLruCacheWrapper.class) {
                wrapper = new DiskLruCacheWrapper();
                wrapper.writeLocker = new DiskCacheWriteLocker();
                wrapper.directory = cacheDir;
                wrapper.maxSize = maxSize;
                wrapper.keyGenerator = new YYSafeKeyGenerator();
            }
            return wrapper;
        }
    }

    public interface CacheDirectoryGetter {
        File getCacheDirectory();
    }
}
