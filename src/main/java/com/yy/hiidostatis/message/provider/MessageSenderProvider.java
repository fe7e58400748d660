/*
 * Builds one OKSender on first request and returns it afterwards. It takes the HostManager and
 * AppInfo resolved by class through the global provider and passes false as its last argument.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.message.AppInfo;
import com.yy.hiidostatis.message.HostManager;
import com.yy.hiidostatis.message.MessageSender;
import com.yy.hiidostatis.message.sender.OKSender;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

public class MessageSenderProvider implements Provider<MessageSender> {
    private MessageSender sender;

    @Override
    public MessageSender provide(MessageConfig config) {
        if(sender!=null){
            return sender;
        }

        synchronized (this){
            if(sender==null){
                GlobalProvider instance = GlobalProvider.instance;
                // Both dependencies are resolved with the same config and while this provider's
                // lock is held.
                HostManager hostManager =  (HostManager)instance.get(HostManager.class, config);
                AppInfo appInfo =  (AppInfo)instance.get(AppInfo.class, config);
                // The last argument is the only thing that differs from the sender built by
                // ThunderMessageSenderProvider, which passes true.
                return sender = new OKSender(hostManager, appInfo, false);
            }
            return sender;
        }
    }
}
