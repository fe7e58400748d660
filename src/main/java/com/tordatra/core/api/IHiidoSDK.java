/*
 * Declares the contract for a statistics SDK facade: setup and configuration, device, session and
 * account identity, metrics helpers, and many event-reporting calls, all typed against
 * com.yy.hiidostatis classes. The interface holds no state or logic; every method is abstract, so
 * behavior and any required call order come from the implementing class. Setup takes an
 * OnStatisListener through initialize or startWithListener, and getStatisListener returns one.
 */
package com.tordatra.core.api;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.IMetricsHandler;
import com.yy.hiidostatis.api.MetricsWorker;
import com.yy.hiidostatis.api.OnLineConfigListener;
import com.yy.hiidostatis.api.OnStatisListener;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisLogWriter;
import com.yy.hiidostatis.api.StatisOption;
import com.yy.hiidostatis.defs.StatisAPI;
import com.yy.hiidostatis.defs.listener.ActListener;
import com.yy.hiidostatis.defs.listener.HiidoSdkAdditionDelegate;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.defs.obj.ShareType;
import com.yy.hiidostatis.message.module.sessionreport.CalAction;
import com.yy.hiidostatis.message.module.sessionreport.EventValue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IHiidoSDK {
    /**
     * Returns IHiidoSDK rather than void, so a caller can chain further calls on the result.
     */
    IHiidoSDK setLogWriter(StatisLogWriter logWriter);

    /**
     * 初始化使用这个SDK
     */
    void initialize(Context context, StatisOption statisOption, OnStatisListener onStatisListener);

    void addOnlineConfigListener(OnLineConfigListener l);

    /**
     * Paired with removeActListener below, which takes the same ActListener type.
     */
    void addActListener(ActListener l);

    void removeActListener(ActListener l);

    OnStatisListener getStatisListener();

    void setAdditionDelegate(HiidoSdkAdditionDelegate delegate);

    /**
     * Takes app key, channel and version as separate strings, whereas initialize takes them
     * bundled in a StatisOption and start takes only a Context.
     */
    void startWithListener(Context context, String appKey, String channel, String appVersion, OnStatisListener onStatisListener);

    void start(Context context);

    void flush();

    StatisAPI getStatisApi();

    boolean isLoggingEnabled();

    void setDebugMode(boolean debugMode);

    String getNDUUID();

    @Deprecated
    String getLegacyDeviceId(Context context);

    String getDeviceIdentifier(Context context);

    void setAppVersion(String appVersion);

    String getSdkInfo();

    void setExceptionReporting(boolean enable);

    boolean isRunning();

    void setAccountId(String accountId);

    void requestHdid(Context context, HiidoSDK.HdidReceiver receiver);

    void setDeviceTag(String deviceTag);

    String getDeviceTag();

    /**
     * Returns the same HiidoSDK.Options type as getLegacyOptions, which is deprecated.
     */
    HiidoSDK.Options config();

    String getChannelFor(Context context, String apikey);

    String getHiidoVersion(Context context);

    StatisOption getStatisOption();

    String[] getSdkVersions();

    Context getContext();

    /**
     * The parameter name gives the unit as milliseconds.
     */
    void setReportInterval(long delayMillSecond);

    void setAutoReportEnabled(boolean isAutoReportEnabled);

    String getSessionKey();

    void setCustomProperty(String property, String value);

    void setGlobalProperties(Context context, Map<String, String> properties);

    /**
     * Varargs: callers may pass no tags, one string, or a String array.
     */
    void setTags(Context context, String... tags);

    @Deprecated
    HiidoSDK.Options getLegacyOptions();

    void setProductId(String productId);

    String getSessionId(Context context);

    void setChannelName(String channelName);

    void setUserTag(String userTag);

    void setSessionTag(String sessionTag);

    MetricsWorker createMetricsWorker(String name, long interval);

    IMetricsHandler createMetricsHandler(Context context, String name, String version, long interval);

    void reportCount(int scode, String uri, String countName, long count);

    /**
     * Overload of reportCount that differs only by the trailing int times parameter.
     */
    void reportCount(int scode, String uri, String countName, long count, int times);

    void reportReturnCode(int scode, String uri, long timeConsumption, String code);

    void reportEventTrace(long time, String eventId, String key, String traceInfo);

    void reportCountEvent(long acc, String eventId);

    void reportException(long acc, Throwable throwable);

    void reportLongEvent(long acc, String eventId, String key, long delay, String extra);

    /**
     * reportMapRecord below takes the same types with time and subEvent swapped, so arguments must
     * be ordered per method.
     */
    void reportIntMap(int duration, String eventId, String subEvent, long time, Map<String, String> values);

    void reportMapRecord(int duration, String eventId, long time, String subEvent, Map<String, String> values);

    void reportEventMap(String eventId, int acc, String key, String productId, long time, Map<String, String> values);

    void reportFullEvent(long acc, String eventId, String key, String identify, String content, String extra);

    void reportFullRecord(String eventId, int duration, String subEvent, long accumulatedDelay, String productId, Map<String, String> values);

    void reportEventWithCount(String eventId, int event, String subEvent, String productId, long acc, int count);

    void reportUserEvent(long acc, String eventId, String userIdentify);

    void reportSimpleEvent(long acc, String eventId, String identify);

    void reportContextContent(Context context, String eventId, StatisContent map, boolean isLong);

    /**
     * Returns a boolean result, unlike the void report methods around it.
     */
    boolean addEventRecord(String eventId, String subEvent, String productId);

    boolean isEventEnabled(String eventId);

    void reportContent(String eventId, StatisContent map, boolean isLong);

    void reportEvent(String eventId, StatisContent map);

    boolean isEnabled(Context context);

    void recordTouchEvent(MotionEvent event);

    void reportStatis(String eventId, StatisContent values);

    void reportWithContext(Context context, String eventId, StatisContent content);

    /**
     * Values are Map<String, Long>, unlike the Map<String, String> taken by the other map reports.
     */
    void reportDurations(String eventId, String productId, long lastTime, Map<String, Long> extras);

    void reportLong(long time, String eventId);

    void reportTaggedEvent(String eventId, int duration, String subEvent, long time, String tag);

    void reportNumericProperty(long time, String eventId, double numericValue, String unit, Property property);

    void reportPropertyEvent(long time, String eventId, String productId, Property property);

    void reportMapEvent(String event, String productId, String key, Map<String, String> values);

    void reportNumericValue(long time, String eventId, double numericValue);

    void reportValueWithUnit(long time, String eventId, double value, String unit);

    /**
     * All three parameters are double, so the compiler cannot catch a swapped latitude, longitude
     * or altitude.
     */
    void reportGeoPosition(double latitude, double longitude, double altitude);

    void reportDuration(long time, String eventId);

    void reportActivityDuration(long time, Activity activity);


    /**
     * Checks a Set of keys, while hasProperty below takes a single String.
     */
    boolean hasAnyEventKey(String eventId, Set<String> extensions);

    boolean hasProperty(String eventId, String extensions);

    /**
     * fromDate precedes toDate in the parameter list; the field-name strings follow the id field
     * name and duration.
     */
    void reportTimeRange(String eventId, String key, String productId, Date fromDate, Date toDate, String idFieldName, int duration, String fromDateFieldName);

    void reportShare(String eventId, int sourceType, String productId, ShareType shareType, String imageUrl, String shareUrl, String shareId);

    void reportDurationEvent(String eventId, int duration, String subEvent, String productId, long delay);

    /**
     * Returns boolean; both this and reportCalculatedAction take separate keyValues and
     * extraValues maps.
     */
    boolean reportSessionEvent(String event, String productId, List<EventValue> values, Map<String, String> keyValues, Map<String,
            String> extraValues);

    boolean reportCalculatedAction(String eventName, String key, CalAction action, String reportKey,
                                Number reportValue, Map<String, String> keyValues, Map<String,
                    String> extraValues);

    /**
     * Keyed by event name; reportActivityPageAction below takes an Activity with the same option
     * type.
     */
    void reportPageAction(String event, HiidoSDK.PageActionReportOption option);

    void reportActivityPageAction(Activity activity, HiidoSDK.PageActionReportOption option);
}
