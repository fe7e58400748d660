/*
 * Keeps one ThunderPipelineMessagePacker per config cache key. Each is built from its config and
 * the MessageMonitor that the global provider returns for the name
 * THUNDER_PIPELINE_MESSAGE_MONITOR.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.Packer;
import com.yy.hiidostatis.message.hiidoapi.ThunderPipelineMessagePacker;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

import java.util.concurrent.ConcurrentHashMap;

public class ThunderPackerProvider implements Provider<Packer> {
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
            // Re-reads the key under the lock, so concurrent misses on one key create only one
            // packer.
            packer = packers.get(config.getCacheKey());
            if(packer==null) {
                // Resolved by string name and cast, so the object under that name must be a
                // MessageMonitor, or a ClassCastException is thrown.
                MessageMonitor monitor =  (MessageMonitor)GlobalProvider.instance.get("THUNDER_PIPELINE_MESSAGE_MONITOR", config);
                packer = new ThunderPipelineMessagePacker(config, monitor);
                packers.put(config.getCacheKey(), packer);
                return packer;
            }
            return packer;
        }
    }
}
