/*
 * Policy hook that receives a request and its cache entry and returns the entry to use, as the two
 * implementations shown do after adjusting it or leaving it unchanged.
 */
package com.yy.mobile.http;

public interface CacheController {

	/**
	 * 对请求应用策略
	 * @return entityCacheEntry
	 */
	Cache.Entry applyPolicy(Request req, Cache.Entry entityCacheEntry);

}
