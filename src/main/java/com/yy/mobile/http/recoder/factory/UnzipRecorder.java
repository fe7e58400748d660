/*
 * Records the directory that a zip package was unpacked to, under the "_unzip" suffix. When an old
 * record is migrated, the matching unzip MD5 entry is moved from the common store.
 */
package com.yy.mobile.http.recoder.factory;

import com.yy.mobile.http.recoder.Recorder;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

/**
 * zip包解压主路径记录和存取
 */
public class UnzipRecorder extends RecoderAbstract {

    @Override
    public String getSuffix() {
        return Recorder.UNZIP_SUFFIX;
    }

    @Override
    public void onMigrate(String key) {
        // Runs from migrate after the path record has been moved. It copies a non-empty
        // "_unzip_md5" entry from commonPref to downRecordPref and then deletes it from
        // commonPref.
        String md5UnzipRecord = commonPref.get(key + Recorder.UNZIP_MD5_SUFFIX);
        if (!FP.isEmptyText(md5UnzipRecord)) {
            MLog.logInfo("下载器-DownloadPlugin", "move md5 upzip to new " + key);
            downRecordPref.put(key + Recorder.UNZIP_MD5_SUFFIX, md5UnzipRecord);
            commonPref.remove(key + Recorder.UNZIP_MD5_SUFFIX);
        }
    }
}
