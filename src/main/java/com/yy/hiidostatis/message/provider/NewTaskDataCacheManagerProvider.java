/*
 * Creates one ThunderTaskDataSqLiteCacheManager from the first config's context and database name,
 * plus the MessageMonitor resolved by class through the global provider. It returns that instance
 * on later calls.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.inner.implementation.ThunderTaskDataSqLiteCacheManager;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

public class NewTaskDataCacheManagerProvider implements Provider<ThunderTaskDataSqLiteCacheManager> {
    private ThunderTaskDataSqLiteCacheManager cacheManager;
    @Override
    public ThunderTaskDataSqLiteCacheManager provide(MessageConfig config) {
        if(cacheManager!=null){
            return cacheManager;
        }
        synchronized (this) {
            if (cacheManager == null) {
                // The monitor is looked up by class, whereas the Thunder store and supplier
                // providers fetch their dependencies by string names.
                MessageMonitor monitor = (MessageMonitor) GlobalProvider.instance.get(MessageMonitor.class, config);
                cacheManager = new ThunderTaskDataSqLiteCacheManager(config.getContext(), config.getDbName(), monitor);
            }
            return cacheManager;
        }
    }
}
