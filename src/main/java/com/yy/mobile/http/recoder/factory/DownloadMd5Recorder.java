/*
 * Stores the MD5 of a downloaded file instead of the string the caller passes. The key plus the
 * "_download_md5" suffix names the entry in DownRecordPref, and the listener hears the file name
 * with that suffix.
 */
package com.yy.mobile.http.recoder.factory;

import com.yy.mobile.http.recoder.Recorder;
import com.yy.mobile.http.recoder.RecorderManager;
import com.yy.mobile.util.BasicFileUtils;
import com.yy.mobile.util.FileU;

/**
 *  上一个版本中file md5值存储在common的sp中。通过迁移，改为存储再DownRecordPref文件中
 */
public class DownloadMd5Recorder extends RecoderAbstract {

    @Override
    public void record(String key, String value) {
        String id = key + getSuffix();
        // Here value is treated as a file path, and the stored value is the MD5 that FileU
        // computes for that file.
        downRecordPref.put(id, FileU.getFileMd5(value));
        RecorderManager.RecordListener listener = RecorderManager.getListener();
        if(listener != null){
            String fileName = BasicFileUtils.getFileName(key);
            // For example a key ending in "clip.mp4" gives the name "clip_download_md5", while
            // "pack.zip" gives "pack.zip_download_md5".
            if(fileName.endsWith(".mp4")){
                // mp4文件去掉扩展名后再拼接后缀
                listener.onRecord(fileName.substring(0, fileName.length() - 4) + getSuffix(), id);
            } else {
                listener.onRecord(fileName + getSuffix(), id);
            }

        }
    }

    @Override
    public String getSuffix() {
        return Recorder.DOWNLOAD_MD5_SUFFIX;
    }
}
