/*
 * Builds one TaskDataSqLiteCacheManager on first request and returns it afterwards. It opens the
 * manager with the first config's context and database name and hands it the MessageMonitor
 * resolved through the global provider.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.inner.implementation.TaskDataSqLiteCacheManager;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

public class CacheManagerProvider implements Provider<TaskDataSqLiteCacheManager> {
    private TaskDataSqLiteCacheManager cacheManager;
    @Override
    public TaskDataSqLiteCacheManager provide(MessageConfig config) {
        if(cacheManager!=null){
            return cacheManager;
        }
        synchronized (this) {
            if (cacheManager == null) {
                // The monitor is resolved while this provider's lock is held, so the global
                // provider's lookup runs inside that lock.
                MessageMonitor monitor = (MessageMonitor) GlobalProvider.instance.get(MessageMonitor.class, config);
                // Only the first config's database name is used, and later configs naming another
                // database still get this manager.
                cacheManager = new TaskDataSqLiteCacheManager(config.getContext(), config.getDbName(), monitor);
            }
            return cacheManager;
        }
    }
}
