/*
 * Records where a downloaded file was saved, under the "_download" suffix. When an old record is
 * migrated, the file's MD5 entry is moved from the common store as well.
 */
package com.yy.mobile.http.recoder.factory;

import com.yy.mobile.http.recoder.Recorder;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

/**
 * 基础文件下载主路径记录和存取
 */
public class DownloadRecorder extends RecoderAbstract {

    @Override
    public String getSuffix() {
        return Recorder.DOWNLOAD_SUFFIX;
    }

    @Override
    public void onMigrate(String key) {
        // Runs from migrate after the path record has been moved. It copies a non-empty
        // "_download_md5" entry from commonPref to downRecordPref and then deletes it from
        // commonPref.
        String md5Record = commonPref.get(key + Recorder.DOWNLOAD_MD5_SUFFIX);
        if (!FP.isEmptyText(md5Record)) {
            MLog.logInfo("下载器-DownloadPlugin", "move md5record to new " + key);
            downRecordPref.put(key + Recorder.DOWNLOAD_MD5_SUFFIX, md5Record);
            commonPref.remove(key + Recorder.DOWNLOAD_MD5_SUFFIX);
        }
    }
}
