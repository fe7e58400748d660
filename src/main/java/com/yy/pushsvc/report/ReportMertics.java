/*
 * Wraps a hiido MetricsWorker for push metrics. initMetricsWorker creates the worker once,
 * building a shared HttpSendController that keeps its cache in a hiido_metrics folder under the
 * app cache directory. The report methods forward to the worker only when the index is nonzero and
 * a worker exists; earlier calls are dropped.
 */
package com.yy.pushsvc.report;

import android.content.Context;

import com.yy.hiidostatis.api.MetricsWorker;
import com.yy.hiidostatis.defs.controller.HttpSendController;
import com.yy.hiidostatis.inner.AbstractConfig;
import com.yy.hiidostatis.inner.util.http.MetricsHttpEncryptUtil;
import com.yy.hiidostatis.pref.HdStatisConfig;
import com.yy.pushsvc.util.PushLog;

import java.io.File;

public class ReportMertics {

    private HttpSendController metricsSend;
    /**
     * 30 * 60 = 1800, passed to MetricsWorker as its expiry argument.
     */
    private int defaultMetricsExpire = 30 * 60;
    /**
     * Written under the lock in initMetricsWorker but read without it in reportCount, so volatile
     * makes the new worker visible to those readers.
     */
    private volatile MetricsWorker worker = null;

    /**
     * metricsSend is built on the first successful pass and reused afterwards. On any throwable
     * this returns null, so worker stays null and a later initMetricsWorker call tries again.
     */
    private MetricsWorker createMetricsWorker(Context context, String appKey, String channel){
        try {
            PushLog.log ( "MetricsWorker.createMetricsWorker" );

            AbstractConfig config = HdStatisConfig.getConfig(appKey);
            String cacheDir = context.getCacheDir().getAbsolutePath() + "/hiido_metrics";
            File directory = new File(cacheDir);
            directory.mkdirs();

            if (metricsSend == null) {
                MetricsHttpEncryptUtil httpEncryptUtil = new MetricsHttpEncryptUtil(config.getUrl(), config.getAppKey());
                metricsSend = new HttpSendController(
                        httpEncryptUtil, directory, 20, 2);
            }

            return new MetricsWorker(context, 0, metricsSend, defaultMetricsExpire, appKey, channel, "3.4.40", 2);
        }
        catch (Throwable t) {
            PushLog.log("ReportMertics.createMetricsWorker exception:" + t.toString());
        }
        return null;
    }

    /**
     * Synchronized so concurrent callers build one worker; once it exists, later calls with
     * another appKey or channel change nothing.
     */
    public synchronized void initMetricsWorker(Context context, String appKey, String channel)
    {
        if( worker == null )
        {
            worker = createMetricsWorker(context, appKey, channel);
        }
    }

    /**
     * Index 0 is skipped. Like reportReturnCode, calls made before a worker exists
     * are dropped.
     */
    public void reportCount(int index, String tag_msg, String indId, long appCnt0) {
        if(index != 0 && worker != null) {
            worker.reportCount(index, tag_msg, indId, appCnt0);
        }
    }

    /**
     * Unlike reportCount this is synchronized and logs and swallows exceptions thrown by the
     * worker.
     */
    public synchronized void reportReturnCode(int index, String tag_msg, long eventTime, String resCode) {
        try {
            PushLog.inst().log( "ReportsMetrics::reportReturnCode, scode = " + index + ", uri = " + tag_msg + ", code = " + resCode);

            if (index != 0) {
                if( worker != null ) {
                    worker.reportReturnCode(index, tag_msg, eventTime, resCode);
                }
            }
        }
        catch (Exception e) {
            PushLog.log("ReportMertics.reportReturnCode exception:" + e.toString());
        }
    }

    /**
     * Same as the four-argument reportCount: calls made before a worker exists are dropped.
     */
    public void reportCount(int index, String tag_msg, String indId, long appCnt0, int cnt) {
        if(index != 0 && worker != null) {
            worker.reportCount(index, tag_msg, indId, appCnt0, cnt);
        }
    }
}
