/*
 * Keeps one MessageStoreProxy per config cache key, so configs that share a key share a store.
 * Each proxy wraps the config's context and the TaskDataSqLiteCacheManager resolved by class
 * through the global provider.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.inner.implementation.TaskDataSqLiteCacheManager;
import com.yy.hiidostatis.message.MessageStore;
import com.yy.hiidostatis.message.storage.MessageStoreProxy;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

import java.util.concurrent.ConcurrentHashMap;

public class MessageStoreProvider implements Provider<MessageStore> {
    /**
     * Maps each cache key to its store, and nothing here ever removes an entry.
     */
    private ConcurrentHashMap<String, MessageStore> stores = new ConcurrentHashMap<>();

    @Override
    public MessageStore provide(MessageConfig config) {
        // A null cache key makes ConcurrentHashMap.get throw a NullPointerException, so every
        // config must carry a key.
        MessageStore store = stores.get(config.getCacheKey());
        if(store!=null){ return store; }

        synchronized (this){
            // Looks the key up again inside the lock, so two threads that miss the same key at
            // once create only one proxy.
            store = stores.get(config.getCacheKey());
            if(store==null){
                TaskDataSqLiteCacheManager cacheManager = (TaskDataSqLiteCacheManager)GlobalProvider.instance.get(TaskDataSqLiteCacheManager.class, config);
                store = new MessageStoreProxy(config.getContext(), cacheManager);
                stores.put(config.getCacheKey(), store);
                return store;
            }
            return store;
        }
    }
}
