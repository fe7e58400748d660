/*
 * Cache policy that makes every entry it receives never expire, by setting both expiry times to
 * the largest long.
 */
package com.yy.mobile.http;

/**
 * 永久缓存
 */
public class CacheForeverCacheController implements CacheController {

    /**
     * 将缓存时间设置为Long.MAX_VALUE
     */
    @Override
    public Cache.Entry applyPolicy(Request req, Cache.Entry entityCacheEntry) {
        // Changes the passed entry in place, so isExpired and isSoftExpired, which compare against
        // currentTimeMillis, stay false; a null entry throws NullPointerException.
        entityCacheEntry.ttl = Long.MAX_VALUE;
        entityCacheEntry.softTtl = Long.MAX_VALUE;

        return entityCacheEntry;
    }
}
