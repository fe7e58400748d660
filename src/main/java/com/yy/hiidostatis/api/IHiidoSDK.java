/*
 * Declares the public surface of the statistics SDK, which IHiidoSDK$$AxisBinder satisfies by
 * building a HiidoSDK. It groups setup (initialize, initWithListener, config and setters for user,
 * region, channel, server and app key), many report methods that take an event name or uid plus
 * typed payloads, device and session identity queries, listener registration, and factories for
 * MetricsWorker and IMetricsHandler objects. Most report methods return nothing;
 * reportEventValues, reportCalAction and tryReport return a boolean.
 */
package com.yy.hiidostatis.api;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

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
    * Takes its configuration as a StatisOption object; initWithListener further down takes app
    * key, channel and version as separate strings instead.
    */
   void initialize(Context context, StatisOption option, OnStatisListener listener);

   StatisAPI getStatisApi();

   OnStatisListener getStatisListener();

   /**
    * Returns the same HiidoSDK.Options type as config but is marked deprecated.
    */
   @Deprecated
   HiidoSDK.Options getOptionsLegacy();

   /**
    * Get current initialized default options.
    */
   HiidoSDK.Options config();

   StatisOption getStatisOption();

   void setEnabled(boolean enabled);

   boolean isEnabled();

   void setUserId(String cookie);

   void setRegion(String region);

   void setChannelName(String channelName);

   void setPlatform(String platform);

   void setLanguage(String lang);

   void setServer(String server);

   String getVersion();

   String getAppVersion();

   String getChannel();

   void setExtraInfo(Context context, Map<String, String> extra);

   void startSession(Context context);

   void setSessionTimeout(long sessionTimeout);

   void setDebug(boolean debug);

   boolean isDebugEnabled();

   /**
    * Declared to return IHiidoSDK, so a caller can chain further calls on the result.
    */
   IHiidoSDK setLogWriter(StatisLogWriter statisLogWriter);

   void setAppKey(String accessKey);

   String getAppKey();

   void setLogEnabled(boolean printStack);

   void flush();

   void initWithListener(Context context, String accessKey,String channel, String version,
                         OnStatisListener listener) ;

   void reportStatis(String event, StatisContent keyValue);

   /**
    * The final modifiers on parameters here and below bind nothing, since Java does not carry them
    * from an interface into its implementations.
    */
   void reportWithContext(final Context context, String event, StatisContent keyValue);

   void reportEvent(String event, StatisContent keyValue);

   void reportException(long recordId, Throwable t);

   /**
    * Takes its start and end as Date objects, where reportDuration takes a long start time.
    */
   void reportPeriod(String event, String results, String uid, Date startTime, Date endTime, String socket, int count, String args);

   /**
    * Same content type as reportEvent plus a topActivity flag; reportContext further down adds a
    * Context to this shape.
    */
   void reportWithFlag(String event, StatisContent contentValues, boolean topActivity);

   void reportTag(long uid, String name);

   void reportActivityTime(long uid, Activity activity);

   void reportDuration(final String event, final String from, final long startTime, Map<String, Long> recordMap);

   void reportAction(long uid, String label, String action, String args);

   void reportSimpleEvent(long uid, String event);

   void reportPair(long uid, String label, String feature);

   void reportDouble(long uid, String label, double feature, String action);

   void reportValue(long uid, String label, double feature);

   void reportLog(long uid, String label, String event);

   void reportTimed(long uid, String label, String event, long duration, String action);

   void reportLaunch(long uid, String id);

   void reportMapEvent(String event, int ccid, String name1, String name2, long duration, Map<String, String> map);

   void reportFullEvent(long uid, String id, String data, String image, String param, String source);

   void reportRecord(int ccid, String plugin, long channel, String event, Map<String, String> map);

   void reportSimple(String label, int flag, String from, long startTime, String input);

   void reportProperty(long time, String event, String channel, Property pro);

   /**
    * Same shape as reportProperty with an extra double value.
    */
   void reportValueProperty(long time, String event, double value, String channel, Property pro);

   void reportShare(String event, int input, String platform, ShareType shareType, String url, String imageUrl, String thirdParam);

   void setProperty(String key, String value);

   /**
    * Tags are varargs, so a call with none passes an empty array; getTags returns a String array.
    */
   void addTags(Context context, String... args);

   String[] getTags();

   String getSessionId(Context context);

   /**
    * Takes an HdidReceiver instead of returning a value, unlike getDeviceId and getDeviceToken,
    * which return a String.
    */
   void requestHdid(Context context, HiidoSDK.HdidReceiver hdidReceiver);

   String getDeviceId(Context context);

   @Deprecated
   String getLegacyDeviceId(Context context);

   String getDeviceToken(Context context);

   /**
    * Takes an app key argument of its own, separate from setAppKey and getAppKey.
    */
   String getCookie(Context context, String appKey);

   void addLitenerForProgramIs(OnLineConfigListener listener);

   void addActListener(ActListener listener);
   void removeActListener(ActListener listener);

   /**
    * Both queries are keyed by event id; isWhitelisted takes a caller-supplied Set of values,
    * isFlagSet a single flag name.
    */
   boolean isWhitelisted(String eventId, Set<String> values);

   boolean isFlagSet(String eventId, String flag);

   boolean isSdkReady(Context context);

   void reportMetric(String metrics, int input, String step, String from, long version) ;

   void reportMetricCount(String metrics, int input, String step, String from, long version, int count);

   void reportLocation(double latitude, double longitude, double accuracy) ;

   /**
    * reportPage names the page by string, reportActivityPage by its Activity; both take a
    * HiidoSDK.PageActionReportOption.
    */
   void reportPage(String pageName, HiidoSDK.PageActionReportOption option);

   void reportTouch(MotionEvent event);

   void reportActivityPage(Activity activity, HiidoSDK.PageActionReportOption option);

   void reportData(String perfix, int item, String event, long version, String param, Map<String, String> extra);

   boolean reportEventValues(final String perfix, final String event, final List<EventValue> values, Map<String, String> param, Map<String, String> extra);

   /**
    * Returns a MetricsWorker for an event and begin time; createMetricsHandler returns an
    * IMetricsHandler, whose createSubMetrics also produces MetricsWorker objects.
    */
   MetricsWorker createMetrics(final String event, long atomBegin);

   IMetricsHandler createMetricsHandler(final Context context, final String event, String cc, long version);

   boolean reportCalAction(final String perfix, final String key, CalAction calAction, String event, Number value, Map<String, String> linkParams, Map<String, String> linkIds) ;

   Context getContext();

   /**
    * Takes its perfix as an int, where reportData, reportEventValues and reportWithParams take a
    * String perfix.
    */
   void reportIntEvent(int perfix, String event, String params, long input, Map<String, String> sourceMap) ;

   void reportContext(Context context, String event, StatisContent keyValue, boolean topActivity);

   boolean isTracked(String parentId);

   void reportWithParams(String perfix, String event, String params, Map<String, String> extra);

   boolean tryReport(String labelName, String subLabelName, String indicate);

   void setAdditionDelegate(HiidoSdkAdditionDelegate delegate);

   void reportCount(int sid, String uri, String countName, long count);

   /**
    * Overload of the previous method with an extra times count; reportReturnCode below shares the
    * same sid and uri pair.
    */
   void reportCount(int sid, String uri, String countName, long count, int times);

   void reportReturnCode(int sid, String uri, long timeConsumption, String code);
}
