/*
 * Sets the entry's ttl to Long.MAX_VALUE and returns the same entry; softTtl is left unchanged.
 */
package com.yy.mobile.http;

/**
 * 优先缓存,不过期
 */
public class UseCacheFirstCacheController implements CacheController{
    public UseCacheFirstCacheController(){}

    @Override
    public Cache.Entry applyPolicy(Request request, Cache.Entry entry) {
        entry.ttl = Long.MAX_VALUE;
        return entry;
    }
}
