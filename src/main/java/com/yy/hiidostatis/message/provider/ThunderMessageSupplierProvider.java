/*
 * Builds one ThunderMessageSupplierProxy on first request from the first config, its context, the
 * cache manager and the monitor, and returns it afterwards. The cache manager and monitor come
 * from the global provider under the names THUNDER_TASK_DATA_CACHE_MANAGER and
 * THUNDER_PIPELINE_MESSAGE_MONITOR.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.inner.implementation.ThunderTaskDataSqLiteCacheManager;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.MessageSupplier;
import com.yy.hiidostatis.message.storage.ThunderMessageSupplierProxy;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

public class ThunderMessageSupplierProvider implements Provider<MessageSupplier> {
    private MessageSupplier supplier;

    @Override
    public MessageSupplier provide(MessageConfig config) {
        if(supplier!=null){
            return supplier;
        }
        synchronized (this) {
            if (supplier == null) {
                GlobalProvider instance = GlobalProvider.instance;
                // Both lookups use string names and casts, so the objects registered under those
                // names must have these types, or a ClassCastException is thrown.
                ThunderTaskDataSqLiteCacheManager cacheManager = (ThunderTaskDataSqLiteCacheManager) instance.get("THUNDER_TASK_DATA_CACHE_MANAGER", config);
                MessageMonitor monitor =  (MessageMonitor)instance.get("THUNDER_PIPELINE_MESSAGE_MONITOR", config);
                // The first config is kept by the supplier, and later configs are not read here.
                supplier = new ThunderMessageSupplierProxy(config.getContext(), config, cacheManager, monitor);
            }
            return supplier;
        }
    }
}
