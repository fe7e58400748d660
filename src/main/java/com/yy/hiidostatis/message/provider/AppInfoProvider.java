/*
 * Creates one AppInfoManager from the context of the first config passed in and then returns that
 * same object, so the configs of later calls are not read.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.message.AppInfo;
import com.yy.hiidostatis.message.sender.AppInfoManager;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

public class AppInfoProvider implements Provider<AppInfo> {
    private volatile AppInfo appInfo;

    @Override
    public AppInfo provide(MessageConfig config) {
        // Lock-free fast path. The field is volatile, so a thread that sees it non-null also sees
        // the object fully built.
        if(appInfo!=null){
            return appInfo;
        }
        // The second null check under the lock stops two threads that both saw null from each
        // building a manager.
        synchronized (this) {
            if (appInfo == null) {
                appInfo = new AppInfoManager(config.getContext());
            }
            return appInfo;
        }
    }
}
