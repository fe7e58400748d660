package com.yy.mobile.http;

/**
 * 使用缓存,缓存没有 -》 读取网络。
 */
public class UseCacheFirstAndGetNetworkCacheController implements CacheController{
	
    public UseCacheFirstAndGetNetworkCacheController(){
    	
    }
	
	/**
	 * Mutates the given entry in place and returns it, so a null entry throws
	 * NullPointerException.
	 */
	@Override
    public Cache.Entry applyPolicy(Request request, Cache.Entry entry) {
        // Set TTL to max (never expire) and soft TTL to 0 (immediate refresh).
		entry.softTtl = 0;
        entry.ttl = Long.MAX_VALUE;
        return entry;
    }	
}
