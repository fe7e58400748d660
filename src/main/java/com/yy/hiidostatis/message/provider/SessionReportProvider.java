/*
 * Keeps one SessionReportImpl per config cache key. Each is built from its config and the Packer
 * the global provider resolves by class for that same config.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.message.Packer;
import com.yy.hiidostatis.message.SessionReport;
import com.yy.hiidostatis.message.module.sessionreport.SessionReportImpl;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionReportProvider implements Provider<SessionReport>{
    Map<String, SessionReport> reports = new ConcurrentHashMap<>();

    @Override
    public synchronized SessionReport provide(MessageConfig config) {
        SessionReport sessionReport = reports.get(config.getCacheKey());
        if(sessionReport==null){
            // The Packer lookup runs while this provider's lock is held.
            Packer packer =  (Packer)GlobalProvider.instance.get(Packer.class, config);
            SessionReportImpl SessionReport = new SessionReportImpl(config, packer);
            reports.put(config.getCacheKey(), SessionReport);
            return SessionReport;
        }
        return sessionReport;
    }
}
