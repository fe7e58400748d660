/*
 * Creates a MessageMonitorImpl from the first config seen and returns it while the field stays
 * set. The field is public, so code elsewhere can read or replace it.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.message.MessageMonitor;
import com.yy.hiidostatis.message.monitor.MessageMonitorImpl;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

public class MessageMonitorProvider implements Provider<MessageMonitor> {
    public MessageMonitor monitor;

    @Override
    public MessageMonitor provide(MessageConfig config) {
        if(monitor!=null){
            return monitor;
        }

        synchronized (this){
            if(monitor==null){
                // Assigns and returns the new monitor in one expression.
                return monitor = new MessageMonitorImpl(config);
            }
            return monitor;
        }

    }
}
