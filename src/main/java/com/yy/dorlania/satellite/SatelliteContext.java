/*
 * Supplies the satellite tracking library with the application, identifiers, a channel, a reporter
 * and a cache interceptor. The constructor reads the feature flags from preferences, defaulting to
 * true and 5000, and then requests remote config. Each tracked event the reporter receives is sent
 * to HiidoSDK under "mbsatellite". The interceptor records every event as the latest one, and
 * marks clicks, pushes, deeplinks and allowed custom events as the current one.
 */
package com.yy.dorlania.satellite;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.baseapi.AppId;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.satellite.SateCacheEvent;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonPref;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import satellite.yy.com.data.TrackEvent;
import satellite.yy.com.data.TrackType;
import satellite.yy.com.lifecycle.ISatelliteContext;
import satellite.yy.com.service.ICacheInterceptor;
import satellite.yy.com.service.ReportDelegate;

public class SatelliteContext implements ISatelliteContext {

    private static final String TAG = "SatelliteContext";
    private Application application;

    public boolean isEnabled;
    public boolean isReportCpu;
    public boolean isReportMemory;
    public long cpuIntervalTime;

    public SatelliteContext(Application application){
        this.application = application;
        // Unset preferences give true for each flag and 5000 for the interval; the fields keep
        // these values for this instance.
        this.isEnabled = CommonPref.getInstance().getBoolean("satellite_config_isEnable", true);
        this.isReportCpu = CommonPref.getInstance().getBoolean("satellite_config_isReportCpu", true);
        this.isReportMemory = CommonPref.getInstance().getBoolean("satellite_config_isReportMemory", true);
        this.cpuIntervalTime = CommonPref.getInstance().getLong("satellite_config_cpuIntervalTime", 5000);
        SatelliteConfigMgr.INSTANCE.requestConfig();
        MLog.logInfo(TAG, "isEnable:" + this.isEnabled + " isReportCpu:" + isReportCpu + " isReportMemory:"+isReportMemory+ " cpuIntervalTime:"+ cpuIntervalTime);
    }

    @Override
    @NonNull
    public String getAppId() {
        // The app id reported to the library is the application's version name.
        return VersionUtil.getVersionName(application);
    }

    @Override
    @NonNull
    public String getVersion() {
        // The version reported to the library is the app token.
        return AppId.INSTANCE.getAppToken();
    }

    @Override
    public Context getContext() {
        return this.application;
    }

    @Override
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        this.application.registerActivityLifecycleCallbacks(callback);
    }


    @Nullable
    @Override
    public String getChannel() {
        return HiidoSDK.instance().getChannel(application);
    }

    @Nullable
    @Override
    public ReportDelegate getReportDelegate() {
        // Each call builds a new delegate; each event is converted with toParams and wrapped in
        // HiidoContent.
        return new ReportDelegate() {
            @Override
            public void report(@NonNull TrackEvent event) {
                //上报一个满足统计协议的事件
                HiidoSDK.instance().reportStatisContent("mbsatellite",new HiidoContent(event.toParams()));
            }
        };
    }

    @Nullable
    @Override
    public ICacheInterceptor getCacheInterceptor() {
        ICacheInterceptor cacheInterceptor = new ICacheInterceptor() {
            @Override
            public boolean intercept(TrackEvent event) {
                if(event != null){
                    if(MLog.isDebugMode()) {
                        event.getType();
                        event.getPageId();
                        event.getEventId();
                        event.getNewEventId();
                        event.getResName();
                    }

                    // Every non-null event becomes the latest event, before any type filtering.
                    SateCacheEvent.INSTANCE.setLatestEvent(event);
                    int type = event.getType();
                    String eventId = event.getEventId();
                    // Click, push and deeplink events always become current; custom events only
                    // when their id is in allowedEvents; other types never do.
                    if(type == TrackType.VIEW_CLICK || type == TrackType.PUSH || type == TrackType.DEEPLINK){
                        SateCacheEvent.INSTANCE.setCurrentEvent(event);
                    }else if(type == TrackType.CUSTOM && isEventAllowed(SatelliteContext.this, eventId)){
                        SateCacheEvent.INSTANCE.setCurrentEvent(event);
                    }

                }
                // Returns false for every event, including null.
                return false;
            }
        };
        return cacheInterceptor;
    }

    public static boolean isEventAllowed(SatelliteContext ctx, String eventId){
        return ctx.containsEvent(eventId);
    }

    /**
     * A copy-on-write set, so the interceptor can read it without locking while it is written.
     */
    private Set<String> allowedEvents = new CopyOnWriteArraySet<String>();
    private boolean containsEvent(String eventId){
        // A null or empty id counts as not allowed, so such custom events never become current.
        if(TextUtils.isEmpty(eventId)){
            return false;
        }
        return allowedEvents.contains(eventId);
    }

    @Override
    @Nullable
    public long getLaunchTime() {
        // The launch time returned is the logged-in uid.
        return LoginUtil.getLoggedUid();
    }
}
