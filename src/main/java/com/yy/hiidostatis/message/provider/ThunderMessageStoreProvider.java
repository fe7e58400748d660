/*
 * Keeps one ThunderMessageStoreProxy per config cache key. Each wraps the config's context and the
 * ThunderTaskDataSqLiteCacheManager that the global provider returns for the name
 * THUNDER_TASK_DATA_CACHE_MANAGER.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.inner.implementation.ThunderTaskDataSqLiteCacheManager;
import com.yy.hiidostatis.message.MessageStore;
import com.yy.hiidostatis.message.storage.ThunderMessageStoreProxy;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

import java.util.concurrent.ConcurrentHashMap;

public class ThunderMessageStoreProvider implements Provider<MessageStore> {
    /**
     * Cache key to store, and nothing here ever removes an entry.
     */
    private ConcurrentHashMap<String, MessageStore> stores = new ConcurrentHashMap<>();

    @Override
    public MessageStore provide(MessageConfig config) {
        // A null cache key makes ConcurrentHashMap.get throw a NullPointerException.
        MessageStore store = stores.get(config.getCacheKey());
        if(store!=null){ return store; }

        synchronized (this){
            // Re-reads under the lock, so concurrent misses on one key create only one proxy.
            store = stores.get(config.getCacheKey());
            if(store==null){
                // Looked up by string name, not by class, and then cast. Whatever is registered
                // under that name must be a ThunderTaskDataSqLiteCacheManager, or a
                // ClassCastException is thrown.
                ThunderTaskDataSqLiteCacheManager cacheManager = (ThunderTaskDataSqLiteCacheManager)GlobalProvider.instance.get("THUNDER_TASK_DATA_CACHE_MANAGER", config);
                store = new ThunderMessageStoreProxy(config.getContext(), cacheManager);
                stores.put(config.getCacheKey(), store);
                return store;
            }
            return store;
        }
    }
}
