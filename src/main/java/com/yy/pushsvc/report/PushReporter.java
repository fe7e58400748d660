/*
 * Singleton that sends push-service statistics. Events, success and failure records, and
 * notification show and click reports go to a StatisAPI created lazily, while return codes go to a
 * ReportMertics metrics worker. init(Context) creates both. Most report methods drop their data
 * while statisAPI is null; the show and click uploads instead queue a PushThreadPool task that
 * runs init and then retries once. Return-code reports are limited per uri through
 * mReportToMetricsMap and the request-name table in mUriToMetricsReqMap.
 */
package com.yy.pushsvc.report;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisOption;
import com.yy.hiidostatis.defs.StatisAPI;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushReporter {
    private static final String TAG = "PushReporter";
    private Context mContext;
    /**
     * Assigned only in initHiidoSdk, under init's lock, and read without locking by report methods
     * and pool tasks; volatile makes that single assignment visible to those threads.
     */
    private volatile StatisAPI statisAPI;

    private ApplicationInfo appInfo = null;

    private static final PushReporter instance = new PushReporter();

    private ReportMertics reportmetrics;

    /**
     * A value of 0 means it has not been read yet. initMetricsWorker looks it up in the manifest
     * only while it is 0, and it initialises the metrics worker only when the value is nonzero.
     */
    public int scode = 0;

    /**
     * Counters per uri for reportReturnCodeToMetrics; each inner map holds one entry, keyed by the
     * same uri as the outer key.
     */
    private ConcurrentHashMap<String, HashMap<String, Integer>> mReportToMetricsMap = new ConcurrentHashMap<>();
    /**
     * Maps a state uri to the code that counts as a request for it. A uri missing from this table
     * is reported only on its first call, because __isNeedReportReportDetail rejects it after
     * that.
     */
    private ConcurrentHashMap<String, String> mUriToMetricsReqMap = new ConcurrentHashMap<>();


    private PushReporter() {
        mUriToMetricsReqMap.put("LoginPushState", "LoginPushReqCnt");
        mUriToMetricsReqMap.put("AppBindState", "appBindReqCnt");
        mUriToMetricsReqMap.put("AppUnBindState", "appUnBindReqCnt");
        mUriToMetricsReqMap.put("AppBindByHttpState", "appBindReqByHttpCnt");
        mUriToMetricsReqMap.put("AppUnBindByHttpState", "appUnBindReqByHttpCnt");

        mUriToMetricsReqMap.put("Gttokenstate", "GetuiTokenReqCnt");
        mUriToMetricsReqMap.put("Mitokenstate", "MiTokenReqCnt");
        mUriToMetricsReqMap.put("Hwtokenstate", "HwTokenReqCnt");
        mUriToMetricsReqMap.put("Upushtokenstate", "UmengTokenReqCnt");
        mUriToMetricsReqMap.put("YYTokenState", "YYTokenReqCnt");

        mUriToMetricsReqMap.put("Oppotokenstate", "OppoTokenReqCnt");
        mUriToMetricsReqMap.put("Meizutokenstate", "MeizuTokenReqCnt");
        mUriToMetricsReqMap.put("Vivotokenstate", "VivoTokenReqCnt");
    }

    /**
     * Keeps a running balance for each uri. A code equal to the uri's request name adds 1 and any
     * other code subtracts 1. The report goes out while the balance stays at 0 or above; a balance
     * that would drop below 0 is reset to 0 and that report is suppressed. Example for
     * LoginPushState starting at 1: LoginPushReqCnt gives 2, sent; a result code gives 1, sent;
     * another gives 0, sent; another gives -1, reset to 0, not sent. The method also returns false
     * when the uri has no table entry or no counter.
     */
    private boolean __isNeedReportReportDetail(String uri, String code, HashMap<String, Integer> countMap) {
        if (!this.mUriToMetricsReqMap.containsKey(uri)) {
            return false;
        }
        String reqName = this.mUriToMetricsReqMap.get(uri);
        Integer count = countMap.get(uri);
        if (count == null) {
            return false;
        }
        if (code.equals(reqName)) {
            count = Integer.valueOf(count.intValue() + 1);
        } else {
            count = Integer.valueOf(count.intValue() - 1);
        }
        if (count.intValue() < 0) {
            countMap.put(uri, 0);
            return false;
        }
        countMap.put(uri, count);
        int intValue = count.intValue();
        if (intValue < 0) {
            return false;
        }
        return true;
    }

    public static PushReporter getInstance() {
        return instance;
    }

    /**
     * Returns 1 when both ids are 0 or when reporting throws, and 0 otherwise, including the lazy
     * path, where the event is only queued. With no StatisAPI yet, a pool task runs init and calls
     * this method again only if init produced an API. A failed init therefore drops the event
     * instead of queuing again.
     */
    private int handleUploadClickEvtToHiido(final Context context, final String channelType, final long msgId, final long pushId, final boolean isUnreadMsg) {
        if (pushId == 0 && msgId == 0) {
            return 1;
        }
        try {
            if (this.statisAPI == null) {
                PushLog.log("PushReporter", ".uploadClickEvtToHiido lazy msgid:" + msgId);
                PushThreadPool.getPool().execute(new Runnable() {

                    @Override // java.lang.Runnable
                    public void run() {
                        PushReporter.this.init(context);
                        if (PushReporter.this.statisAPI != null) {
                            PushReporter.this.handleUploadClickEvtToHiido(context, channelType, msgId, pushId, isUnreadMsg);
                        }
                    }
                });
            } else {
                PushLog.log("PushReporter", ".uploadClickEvtToHiido msgid:" + msgId);
                Property property = new Property();
                property.putString("msgid", String.valueOf(msgId));
                property.putString("pushid", String.valueOf(pushId));
                property.putString("unread", String.valueOf(isUnreadMsg));
                // The uid is PushMgr's current account, the event id is fixed, and channelType is
                // sent as the label.
                reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushNotificationClicked", channelType, property);
            }
            return 0;
        } catch (Throwable e) {
            Log.e("PushReporter", "uploadClickEvtToHiido: ", e);
            return 1;
        }
    }

    /**
     * Same lazy-init-then-retry pattern as the click upload, but with no result; exceptions are
     * only logged. A report where both ids are 0 is skipped before any init is tried.
     */
    private void handleUploadNotificationShowReport(final Context context, final String channelType, final long msgId, final long pushId, final boolean unreadFlag) {
        try {
            if (pushId == 0 && msgId == 0) {
                PushLog.log("PushReporter", "- uploadNotificationShowReport: pushid&msgid is 0");
                return;
            }
            if (this.statisAPI == null) {
                PushLog.log("PushReporter", ".uploadNotificationShowReport lazy msgid:" + msgId);
                PushThreadPool.getPool().execute(new Runnable() {

                    @Override // java.lang.Runnable
                    public void run() {
                        PushReporter.this.init(context);
                        if (PushReporter.this.statisAPI != null) {
                            PushReporter.this.handleUploadNotificationShowReport(context, channelType, msgId, pushId, unreadFlag);
                        }
                    }
                });
                return;
            }
            PushLog.log("PushReporter", ".uploadNotificationShowReport msgid:" + msgId);
            Property property = new Property();
            property.putString("msgid", String.valueOf(msgId));
            property.putString("pushid", String.valueOf(pushId));
            property.putString("unread", String.valueOf(unreadFlag));
            reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushNotificationShowed", channelType, property);
        } catch (Throwable e) {
            PushLog.log("PushReporter", "- uploadNotificationShowReport exception:" + e);
        }
    }

    private void initHiidoSdk(Context context) {
        PushLog.log("PushReporter", ".initHiidoSdk");
        // Runs at most once, because init is synchronized and later calls find the field already
        // set.
        if (this.statisAPI == null) {
            StatisOption statisOption = new StatisOption();
            statisOption.setAppkey(CommonHelper.HIIDO_APP_KEY);
            statisOption.setAppId("");
            // The from field is the app key from AppPackageUtil written as decimal text.
            statisOption.setFrom(Integer.toString(AppPackageUtil.getAppKey(context)));
            statisOption.setVer(AppPackageUtil.getAppVersion(context));
            StatisAPI api = HiidoSDK.instance().createNewStatisApi();
            api.init(context, statisOption);
            api.setCurrentUid(0);
            // Published only after init and setCurrentUid have run, so readers of the volatile
            // field never see an API that is still being set up.
            this.statisAPI = api;
        }
    }

    /**
     * The ReportMertics object is created on the first call even when scode is still 0, but its
     * own initMetricsWorker is called only for a nonzero scode.
     */
    private void initMetricsWorker(Context context) {
        PushLog.log("PushReporter", ".initMetricsWorker");

        if (this.scode == 0) {
            setMetricsScodeFromManifest(context);
        }

        if (this.reportmetrics == null) {
            this.reportmetrics = new ReportMertics();

            if (this.scode != 0) {
                this.reportmetrics.initMetricsWorker(context, CommonHelper.HIIDO_APP_KEY, CommonHelper.getSdkVersion());
            }
        }
    }

    private void setMetricsScodeFromManifest(Context context) {
        try {
            // 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled. If
            // metaData is null or the package lookup fails, the exception is caught and only
            // logged.
            this.appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if (this.appInfo.metaData.containsKey("metricsScode")) {
                this.scode = this.appInfo.metaData.getInt("metricsScode");
                PushLog.log("PushMgr.setMetricsScodeFromManifest, will upload thirdparty tokenstate, get metricsScode from AndroidManifest, metricsScode = " + this.scode);
                return;
            }
            // With no metricsScode key, scode keeps its previous value and is just logged.
            PushLog.log("PushMgr.setMetricsScodeFromManifest, will upload thirdparty tokenstate, get metricsScode from AndroidManifest, metricsScode = " + this.scode);
        } catch (Exception e) {
            PushLog.log("AppPackageUtil.getmetricsScode error: " + StringUtil.exception2String(e));
        }
    }


    /**
     * Synchronized so that concurrent callers and lazy-init tasks build the metrics worker and
     * StatisAPI at most once. mContext is stored as the application context unless the context is
     * already an Application or is null, but the raw context is what goes to the initialisers.
     * Metrics setup runs first, so an exception there also skips creating the StatisAPI for that
     * call. Any Throwable is logged and swallowed, which leaves statisAPI null for later reports.
     */
    public synchronized void init(Context context) {
        this.mContext = context;
        if (context != null && !(context instanceof Application)) {
            this.mContext = context.getApplicationContext();
        }
        try {
            initMetricsWorker(context);

            initHiidoSdk(context);
        } catch (Throwable e) {
            PushLog.log("PushReporter", "PushReport init failed!");
        }
    }

    public void newReportFailEvtToHiido(long uid, String aid, String failCode, String failMsg, String moreInfo) {
        // Passes an empty type to the six-argument overload.
        newReportFailEvtToHiido(uid, aid, "", failCode, failMsg, moreInfo);
    }

    /**
     * Unlike reportReturnCodeToMetrics, this sends every code with no per-uri counting; it does
     * nothing until initMetricsWorker has created reportmetrics.
     */
    public void newReportReturnCodeToMetrics(String uri, String code) {
        ReportMertics reportMertics = this.reportmetrics;
        if (reportMertics != null) {
            reportMertics.reportReturnCode(this.scode, uri, 10, code);
        }
    }

    public void newReportSucEvtToHiido(long uid, String aid, String moreInfo) {
        newReportSucEvtToHiido(uid, aid, "", moreInfo);
    }

    public void reportABTestEventToHiido(String event, String bak1) {
        // Goes through the singleton, which is this same object, because the private constructor
        // is used only for the static instance.
        getInstance().reportEvent(event, bak1);
    }

    /**
     * Does nothing until StatisAPI exists. Otherwise the content is built and sent on
     * PushThreadPool: bak1 holds the time the task runs, not the time of the call, and report_type
     * is 1 for a heartbeat and 0 otherwise.
     */
    public void reportAliveEvent(final boolean isToBack, final String sid, final String subsid, final int fState, final int tState, final boolean isHeartbeat) {
        if (this.statisAPI != null) {
            PushThreadPool.getPool().execute(new Runnable() {

                @Override // java.lang.Runnable
                public void run() {
                    PushLog.log("PushReporter", "- reportAliveEvent: isToBack=" + isToBack + ",\nsid=" + sid + ",\nsubsid=" + subsid + ",\nfsate=" + fState + ",\ntstate=" + tState + ",\nisHeartbeat=" + isHeartbeat);
                    StatisContent statisContent = new StatisContent();
                    statisContent.put("event", isToBack ? "reportAppBackgroupTime" : "reportAppFrontTime");
                    statisContent.put("business_app", AppPackageUtil.getAppKey(PushReporter.this.mContext));
                    statisContent.put("business_appver", AppPackageUtil.getAppVersion(PushReporter.this.mContext));
                    statisContent.put("sessionid", sid);
                    statisContent.put("subsessionid", subsid);
                    statisContent.put("from_state", fState);
                    statisContent.put("to_state", tState);
                    statisContent.put("report_type", isHeartbeat ? 1 : 0);
                    statisContent.put("bak1", System.currentTimeMillis());
                    PushReporter.this.statisAPI.reportStatisticContent("yypushservice", statisContent, true, true);
                }
            });
        }
    }

    /**
     * bak2 and bak3 default to empty strings.
     */
    public void reportEvent(String event, String bak1) {
        reportEvent(event, bak1, "", "");
    }

    /**
     * map must not be null, since it is logged before any check; its entries are copied into a
     * Property as string pairs.
     */
    public void reportFetchOutlieMsgEventToHiido(String eid, String label, Map<String, String> map) {
        PushLog.log("PushReporter", ".reportFetchOutlieMsgEventToHiido, label:" + label + ", eid:" + eid + ", property:" + map.toString());
        if (this.statisAPI != null) {
            Property property = new Property();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                property.putString(entry.getKey(), entry.getValue());
            }
            this.statisAPI.reportEvent(PushMgr.getInstace().getAccount(), eid, label, property);
        }
    }

    public void reportHmsVersionEventToHiido(long uid, String eid, String label, Property property) {
        PushLog.log("PushReporter", ".reportHmsVersionEventToHiido eid:" + eid);
        // Reading the volatile field once into a local makes the null check and the call use the
        // same instance; the next two methods and the success and failure reporters do the same.
        StatisAPI api = this.statisAPI;
        if (api != null) {
            api.reportEvent(uid, eid, label, property);
        }
    }

    public void reportNotificationEventToHiido(long uid, String eid, String label, Property property) {
        PushLog.log("PushReporter", ".reportNotificationEventToHiido, label:" + label + ", eid:" + eid);
        StatisAPI api = this.statisAPI;
        if (api != null) {
            api.reportEvent(uid, eid, label, property);
        }
    }

    public void reportPermissionEventToHiido(long uid, String eid, String label, Property property) {
        PushLog.log("PushReporter", ".reportPermissionEventToHiido, label:" + label + ", eid:" + eid);
        StatisAPI api = this.statisAPI;
        if (api != null) {
            api.reportEvent(uid, eid, label, property);
        }
    }

    /**
     * This is the limited path. The first report for a uri seeds its counter at 1 and goes out,
     * but only if reportmetrics exists; later reports pass only when __isNeedReportReportDetail
     * allows them. A null uri or code is ignored. Example for Mitokenstate: the first call with
     * any code is sent and the counter is 1; a following non-request code brings it to 0 and is
     * sent; one more is reset to 0 and not sent.
     */
    public void reportReturnCodeToMetrics(String uri, String code) {
        ConcurrentHashMap<String, HashMap<String, Integer>> reportToMetricsMap = this.mReportToMetricsMap;
        if (!(reportToMetricsMap == null || uri == null || code == null)) {
            HashMap<String, Integer> countMap = reportToMetricsMap.get(uri);
            if (countMap == null) {
                HashMap<String, Integer> newCountMap = new HashMap<>();
                newCountMap.put(uri, 1);
                this.mReportToMetricsMap.put(uri, newCountMap);
                ReportMertics reportMertics = this.reportmetrics;
                if (reportMertics != null) {
                    reportMertics.reportReturnCode(this.scode, uri, 10, code);
                    return;
                }
                return;
            } else if (__isNeedReportReportDetail(uri, code, countMap)) {
                ReportMertics metrics = this.reportmetrics;
                if (metrics != null) {
                    metrics.reportReturnCode(this.scode, uri, 10, code);
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Unlike the other report methods, this has no null check, so init must already have created
     * statisAPI.
     */
    public void reportRun() {
        this.statisAPI.reportRun(0);
    }

    /**
     * The event id is fixed and eid is sent as the label; fromCronet is sent as "1" or "0".
     */
    public void reportThirdTokenEventToHiido(String eid, String reason, boolean fromCronet) {
        PushLog.log("PushReporter", ".reportThirdTokenEventToHiido eid:" + eid + " reason:" + reason);
        if (this.statisAPI != null) {
            Property property = new Property();
            property.putString("reportReason", reason);
            property.putString("fromCronet", fromCronet ? "1" : "0");
            this.statisAPI.reportEvent(PushMgr.getInstace().getAccount(), "reportThirdPartyTokenEvent", eid, property);
        }
    }

    /**
     * Logs all arguments, then returns handleUploadClickEvtToHiido's result of 0 or 1.
     */
    public int uploadClickEvtToHiido(Context context, String channelType, long msgId, long pushId, boolean isUnreadMsg) {
        PushLog.log("PushReporter", ".uploadClickEvtToHiido msgid:" + msgId + ", pushid:" + pushId + ", channelType:" + channelType);
        return handleUploadClickEvtToHiido(context, channelType, msgId, pushId, isUnreadMsg);
    }

    /**
     * Always returns 0, whether the report was sent, queued or skipped.
     */
    public int uploadNotificationShowReport(Context context, String channelType, long msgId, long pushId, boolean unreadFlag) {
        PushLog.log("PushReporter", "- uploadNotificationShowReport channelType:" + channelType + ", msgID:" + msgId + ", pushId:" + pushId + ", unreadFlag " + unreadFlag);
        handleUploadNotificationShowReport(context, channelType, msgId, pushId, unreadFlag);
        return 0;
    }

    /**
     * Value object whose equals and hashCode cover all five fields, so two nodes with equal fields
     * are equal as map or set keys.
     */
    public static class InnerNode {
        final String channelType;
        final String event;
        final boolean isUnreadMsg;
        final long msgId;
        final long pushId;

        public InnerNode(String event, String channelType, long msgId, long pushId, boolean isUnreadMsg) {
            this.event = event;
            this.channelType = channelType;
            this.msgId = msgId;
            this.pushId = pushId;
            this.isUnreadMsg = isUnreadMsg;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            InnerNode innerNode = (InnerNode) obj;
            if (this.msgId != innerNode.msgId || this.pushId != innerNode.pushId || this.isUnreadMsg != innerNode.isUnreadMsg) {
                return false;
            }
            String event = this.event;
            // A null event or channelType equals only a null one.
            if (event == null ? innerNode.event != null : !event.equals(innerNode.event)) {
                return false;
            }
            String channelType = this.channelType;
            if (channelType != null) {
                return channelType.equals(innerNode.channelType);
            }
            if (innerNode.channelType == null) {
                return true;
            }
            return false;
        }

        /**
         * Combines the fields with the usual multiplier of 31. Each long is folded to an int by
         * XOR of its high and low 32 bits, and the flag adds 1 or 0. Example: null event and
         * channelType, msgId 1, pushId 0, unread false gives ((0·31 + 1)·31 + 0)·31 + 0 = 961.
         */
        @Override
        public int hashCode() {
            String event = this.event;
            int channelHash = 0;
            int hashCode = (event != null ? event.hashCode() : 0) * 31;
            String channelType = this.channelType;
            if (channelType != null) {
                channelHash = channelType.hashCode();
            }
            long msgId = this.msgId;
            long pushId = this.pushId;
            return ((((((hashCode + channelHash) * 31) + ((int) (msgId ^ (msgId >>> 32)))) * 31) + ((int) (pushId ^ (pushId >>> 32)))) * 31) + (this.isUnreadMsg ? 1 : 0);
        }
    }

    /**
     * Logged every time, but dropped when StatisAPI has not been created.
     */
    public void newReportFailEvtToHiido(long uid, String aid, String type, String failCode, String failMsg, String moreInfo) {
        PushLog.log("PushReporter.newReportFailEvtToHiido: upload fail to hiido, aid = " + aid);
        StatisAPI api = this.statisAPI;
        if (api != null) {
            api.reportFailure(uid, aid, type, failCode, failMsg, moreInfo);
        }
    }

    /**
     * Same as the failure report: logged, then dropped if StatisAPI is missing.
     */
    public void newReportSucEvtToHiido(long uid, String aid, String type, String moreInfo) {
        PushLog.log("PushReporter.newReportSucEvtToHiido: upload success to hiido, aid = " + aid);
        StatisAPI api = this.statisAPI;
        if (api != null) {
            api.reportSuccess(uid, aid, type, 0, moreInfo);
        }
    }

    public void reportEvent(String event, String bak1, String bak2) {
        reportEvent(event, bak1, bak2, "");
    }

    public void reportEvent(String event, String bak1, String bak2, String bak3) {
        reportEvent(event, bak1, bak2, bak3, null);
    }

    /**
     * statisAPI is checked on the caller's thread, while the content is built and sent on
     * PushThreadPool, which reads mContext there. At most six reserves are sent, named reserve3 to
     * reserve8, and any further entries are ignored; three reserves, for example, become reserve3,
     * reserve4 and reserve5. The catch covers only scheduling the task, not exceptions thrown
     * inside it.
     */
    public void reportEvent(final String event, final String bak1, final String bak2, final String bak3, final List<String> reserves) {
        try {
            if (this.statisAPI != null) {
                PushThreadPool.getPool().execute(new Runnable() {

                    @Override // java.lang.Runnable
                    public void run() {
                        StatisContent statisContent = new StatisContent();
                        statisContent.put("event", event);
                        statisContent.put("business_app", AppPackageUtil.getAppKey(PushReporter.this.mContext));
                        statisContent.put("business_appver", AppPackageUtil.getAppVersion(PushReporter.this.mContext));
                        statisContent.put("net", NetUtil.getNetWorkType(PushReporter.this.mContext));
                        statisContent.put("rom", RomUtils.getRomInfo().display());
                        statisContent.put("bak1", bak1);
                        statisContent.put("bak2", bak2);
                        statisContent.put("bak3", bak3);
                        if (reserves != null) {
                            for (int i = 0; i < reserves.size() && i < 6; i++) {
                                statisContent.put("reserve" + (i + 3), reserves.get(i));
                            }
                        }
                        PushReporter.this.statisAPI.reportStatisticContent("pushevent", statisContent, true, true);
                        PushLog.log("PushReporter.reportEvent:" + statisContent);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("PushReporter", "reportEvent exception:" + e);
        }
    }
}
