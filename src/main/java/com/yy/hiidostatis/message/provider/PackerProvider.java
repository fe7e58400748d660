/*
 * Keeps one MessagePacker per config cache key. Each is built from its own config and from the
 * MessageMonitor that the global provider resolves by class for that config.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.Packer;
import com.yy.hiidostatis.message.hiidoapi.MessagePacker;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

import java.util.concurrent.ConcurrentHashMap;

public class PackerProvider implements Provider<Packer> {
    /**
     * Cache key to packer, and nothing here ever removes an entry.
     */
    private ConcurrentHashMap<String, Packer> packers = new ConcurrentHashMap<>();

    @Override
    public Packer provide(MessageConfig config) {
        Packer packer = packers.get(config.getCacheKey());
        if(packer!=null){
            return packer;
        }
        synchronized (this) {
            // Re-reads the key under the lock, so concurrent misses on one key create a single
            // packer.
            packer = packers.get(config.getCacheKey());
            if(packer==null) {
                // The monitor is resolved with the current config, while the packer is built from
                // the config that first used the key.
                MessageMonitor monitor =  (MessageMonitor)GlobalProvider.instance.get(MessageMonitor.class, config);
                packer = new MessagePacker(config, monitor);
                packers.put(config.getCacheKey(), packer);
                return packer;
            }
            return packer;
        }
    }
}
