/*
 * Cache policy that leaves the entry unchanged and returns the same object.
 */
package com.yy.mobile.http;

public class DefaultCacheController implements CacheController {
    @Override
    public Cache.Entry applyPolicy(Request req, Cache.Entry entityCacheEntry) {
        return entityCacheEntry;
    }
}
