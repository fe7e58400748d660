/*
 * Wires an ANRDetector to report creation and upload, and retries stored reports. Each report path
 * (detected ANR, ANR state, memory state) returns early when reporting is disabled. Otherwise it
 * builds an ANRInfo, saves it in anrDb, sends the summary via ReportUploader.sendReport, and then
 * uploads the files on a new thread. A successful upload with status 200 or 201 deletes the
 * report's files and its database row, so rows left behind are retried by uploadAll. Here catonDb
 * is only read by uploadAll, whose entries go through uploadCaton.
 */
package com.yy.sdk.crashreport.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.yy.sdk.crashreport.Log;
import com.yy.sdk.crashreport.ReportDB;
import com.yy.sdk.crashreport.ReportUploader;
import com.yy.sdk.crashreport.ReportUtils;
import com.yy.sdk.crashreport.upload.BusinessUploadFile;
import com.yy.sdk.crashreport.upload.UpLoadFile;

import java.io.File;
import java.util.List;

public class ANRReport {
    private static final String TAG = "ANRReport";
    private final ReportDB<ANRInfo> anrDb;
    private final ReportDB<ANRInfo> catonDb;
    private final ANRDetector detector;
    private ANRDetector.ANRListener listener;

    public ANRReport(final Context context, long timeoutInterval) {
        // The ANR database name carries a suffix from ReportUtils, while the caton database name
        // is fixed.
        String dbName = "ANRDB_" + ReportUtils.getDbNameSuffix();
        anrDb = new ReportDB<>(context, dbName);
        catonDb = new ReportDB<>(context, "CatonDB");

        // The detector starts polling as soon as it is constructed, so detection begins inside
        // this constructor.
        detector = new ANRDetector(context, new ANRDetector.ANRListener() {
            @Override
            public void onProcessError(final ActivityManager.ProcessErrorStateInfo info) {
                // The external listener is optional and set later through setListener; it is told
                // first, and then the report is built on this callback's thread.
                if (listener != null) {
                    Log.info("mANRListener", listener.toString());
                    listener.onProcessError(info);
                }
                reportAnr(info);
            }
        }, timeoutInterval);
    }

    private void reportAnr(ActivityManager.ProcessErrorStateInfo info) {
        if(!ReportUploader.isReportEnabled()) {
            return;
        }
        final ANRInfo anrInfo = ANRInfo.generateANRInfo(info);
        // Stored before any network call so that, until a successful upload removes it, uploadAll
        // can send it again.
        anrDb.add(anrInfo);

        // sendReport's result is only logged; it does not affect the file upload below or the
        // stored row.
        ReportUploader.sendReport(anrInfo, new ReportUploader.Callback() {
            @Override
            public void onResult(String url, boolean success, int statusCode, String ret) {
                Log.info(TAG, "anr report[id = " +  anrInfo.crashId + "] report " + (success ? "success" : "failed")
                        + " [status code = " + statusCode + ", ret = " + ret + "]");
            }
        });

        uploadAnr(anrInfo);
    }

    private void uploadAnr(final ANRInfo anrInfo) {
        //upload to server
        new Thread(new Runnable() {
            @Override
            public void run() {
                //上报日志
                ReportUploader.uploadAnr(anrInfo, new ReportUploader.Callback() {
                    @Override
                    public void onResult(String url, boolean success, int statusCode, String ret) {
                        // The config file for this crash id is deleted whatever the outcome, while
                        // the report files and the row are kept unless the upload succeeded with
                        // 200 or 201.
                        String strRet = "upload anr[id = " + anrInfo.crashId + "] " + (success ? "success" : "failed")
                                + " [status code = " + statusCode + ", ret = " + ret + "]";
                        String configFile = ReportUploader.getConfigFilePath(anrInfo.crashId);
                        if (!TextUtils.isEmpty(configFile)) {
                            File crashConfig = new File(configFile);
                            crashConfig.delete();
                        }
                        Log.info(TAG, strRet);
                        // Any other status, for example 500 even with success true, leaves the
                        // files and the row in place for a later uploadAll.
                        if (success && (statusCode == 201 || statusCode == 200)) {
                            anrInfo.clearFiles(anrInfo.fileList);
                            getAnrDb().remove(anrInfo.crashId);
                        }
                    }
                });
            }
        }).start();
    }

    public void setListener(ANRDetector.ANRListener listener) {
        this.listener = listener;
    }

    public ReportDB<ANRInfo> getAnrDb() {
        return anrDb;
    }

    public ReportDB<ANRInfo> getCatonDb() {
        return catonDb;
    }

    public void reportAnrState(ActivityManager.ProcessErrorStateInfo info) {
        if(!ReportUploader.isReportEnabled()) {
            return;
        }
        // State reports follow the same steps but build the info with generateANRStateInfo.
        final ANRInfo anrInfo = ANRInfo.generateANRStateInfo(info);
        anrDb.add(anrInfo);

        ReportUploader.sendReport(anrInfo, new ReportUploader.Callback() {
            @Override
            public void onResult(String url, boolean success, int statusCode, String ret) {
                Log.info(TAG, "anr report[id = " +  anrInfo.crashId + "] report " + (success ? "success" : "failed")
                        + " [status code = " + statusCode + ", ret = " + ret + "]");
            }
        });

        uploadAnr(anrInfo);
    }

    public void reportMemoryState(ActivityManager.ProcessErrorStateInfo info, String... paths) {
        if (!ReportUploader.isReportEnabled())
            return;
        // Memory reports share anrDb and uploadAnr with ANR reports, so they are retried and
        // cleaned up the same way.
        final ANRInfo anrInfo = ANRInfo.generateMemoryStateInfo(info, paths);
        anrDb.add(anrInfo);
        ReportUploader.sendReport(anrInfo, new ReportUploader.Callback() {
            @Override
            public void onResult(String url, boolean success, int statusCode, String ret) {
                Log.info(TAG, "anr report[id = " + anrInfo.crashId + "] report " + (success ? "success" : "failed") + " [status code = " + statusCode + ", ret = " + ret + "]");
            }
        });
        uploadAnr(anrInfo);
    }

    private void uploadCaton(final ANRInfo anrInfo) {
        //upload to server
        new Thread(new Runnable() {
            @Override
            public void run() {
                //上报日志
                ReportUploader.uploadCaton(anrInfo, new ReportUploader.Callback() {
                    @Override
                    public void onResult(String url, boolean success, int statusCode, String ret) {
                        String strRet = "upload caton[id = " + anrInfo.crashId + "] " + (success ? "success" : "failed")
                                + " [status code = " + statusCode + ", ret = " + ret + "]";
                        String configFile = ReportUploader.getConfigFilePath(anrInfo.crashId);
                        if (!TextUtils.isEmpty(configFile)) {
                            File crashConfig = new File(configFile);
                            crashConfig.delete();
                        }
                        Log.info(TAG, strRet);
                        // Cleanup differs from clearFiles: only .syslog and .dmp files, or names
                        // containing the crash id, are deleted, and the row is removed from
                        // catonDb.
                        if (success && (statusCode == 201 || statusCode == 200)) {
                            for (UpLoadFile file : anrInfo.fileList) {
                                if (file instanceof BusinessUploadFile) continue;
                                if ((file != null) && (file.getFilePath() != null)) {
                                    File file_ = new File(file.getFilePath());
                                    if (file_.getName().endsWith(".syslog") || file_.getName().endsWith(".dmp")) {
                                        if (file_.exists()) {
                                            file_.delete();
                                        }
                                    } else if (file_.getName().contains(anrInfo.crashId)) {
                                        if (file_.exists()) {
                                            file_.delete();
                                        }
                                    }
                                }
                            }
                            getCatonDb().remove(anrInfo.crashId);
                        }
                    }
                });
            }
        }).start();
    }

    public void setUploadWithUserLog(boolean b) {
        ANRInfo.setANRUploadWithUserLog(b);
    }

    /**
     * Each stored entry gets its own upload thread; rows are removed only by the upload callbacks,
     * so an entry stays queued until a 200/201 success.
     */
    public void uploadAll() {
        Log.info("ANRReport", "upload all ANRs");
        ReportDB<ANRInfo> anrReportDB = getAnrDb();
        List<ANRInfo> anrInfos = anrReportDB.getAll();
        int len = anrInfos.size();
        for (int i = 0; i < len; ++i) {
            ANRInfo info = anrInfos.get(i);
            uploadAnr(info);
        }

        ReportDB<ANRInfo> catonReportDB = getCatonDb();
        List<ANRInfo> catonInfos = catonReportDB.getAll();
        len = catonInfos.size();
        for (int i = 0; i < len; ++i) {
            ANRInfo info = catonInfos.get(i);
            uploadCaton(info);
        }

        // traces.txt in the report directory is deleted right after the uploads are started,
        // without waiting for them to finish.
        String path = ReportUtils.getReportDir() + File.separator + "traces.txt";
        File recordFile = new File(path);
        if (recordFile.exists()) {
            recordFile.delete();
        }
    }
}
