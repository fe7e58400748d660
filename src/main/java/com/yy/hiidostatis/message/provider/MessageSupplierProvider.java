/*
 * Builds one MessageSupplierProxy on first request from the first config, its context, the
 * TaskDataSqLiteCacheManager and the MessageMonitor, and returns it afterwards. The manager and
 * monitor are both resolved by class through the global provider.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.inner.implementation.TaskDataSqLiteCacheManager;
import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.MessageSupplier;
import com.yy.hiidostatis.message.storage.MessageSupplierProxy;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

public class MessageSupplierProvider implements Provider<MessageSupplier> {
    private MessageSupplier supplier;

    @Override
    public MessageSupplier provide(MessageConfig config) {
        if(supplier!=null){
            return supplier;
        }
        synchronized (this) {
            if (supplier == null) {
                GlobalProvider instance = GlobalProvider.instance;
                // Lookups happen under this provider's lock, so the global provider may in turn
                // run the cache-manager and monitor providers while it is held.
                TaskDataSqLiteCacheManager cacheManager = (TaskDataSqLiteCacheManager) instance.get(TaskDataSqLiteCacheManager.class, config);
                MessageMonitor monitor =  (MessageMonitor)instance.get(MessageMonitor.class, config);
                // The first config itself is stored in the supplier, and later configs are ignored
                // here.
                supplier = new MessageSupplierProxy(config.getContext(), config, cacheManager, monitor);
            }
            return supplier;
        }
    }
}
