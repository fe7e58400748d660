/*
 * Hands out one HostInfo, made with no arguments on first use, as the HostManager for all callers.
 * The config argument is never read.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.message.HostManager;
import com.yy.hiidostatis.message.sender.HostInfo;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

public class HostManagerProvider implements Provider<HostManager> {

    private HostInfo hostInfo;

    @Override
    public HostManager provide(MessageConfig config) {
        if(hostInfo!=null){
            return hostInfo;
        }
        // Re-checks under the lock so that threads racing past the unlocked check create only one
        // HostInfo.
        synchronized (this) {
                if (hostInfo == null) {
                    hostInfo = new HostInfo();
                }
                return hostInfo;
        }
    }
}
