/*
 * Keeps one SessionReportWrapperImpl per config cache key, each wrapping the SessionReport that
 * the global provider resolves by class for that config.
 */
package com.yy.hiidostatis.message.provider;

import com.yy.hiidostatis.message.SessionReport;
import com.yy.hiidostatis.message.SessionReportWrapper;
import com.yy.hiidostatis.message.module.sessionreport.SessionReportWrapperImpl;
import com.yy.hiidostatis.provider.GlobalProvider;
import com.yy.hiidostatis.provider.MessageConfig;
import com.yy.hiidostatis.provider.Provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionReportWrapperProvider implements Provider<SessionReportWrapper>{
    /**
     * Cache key to wrapper, and nothing here ever removes an entry.
     */
    Map<String, SessionReportWrapper> wrappers = new ConcurrentHashMap<>();

    @Override
    public SessionReportWrapper provide(MessageConfig config) {
        SessionReportWrapper wrapper = wrappers.get(config.getCacheKey());
        if(wrapper==null){
            // The report is fetched before the lock. Two threads that miss a new key together may
            // both fetch one, but only the first to enter the lock stores a wrapper, and the
            // second re-reads and returns that stored wrapper.
            SessionReport sessionReport =  (SessionReport)GlobalProvider.instance.get(SessionReport.class, config);
            synchronized (this) {
                // This re-check inside the lock is what keeps the key at one wrapper.
                wrapper = wrappers.get(config.getCacheKey());
                if (wrapper == null) {
                    SessionReportWrapperImpl sessionReportWrapper = new SessionReportWrapperImpl(sessionReport);
                    wrappers.put(config.getCacheKey(), sessionReportWrapper);
                    wrapper = sessionReportWrapper;
                }
            }
        }
        return wrapper;
    }
}
