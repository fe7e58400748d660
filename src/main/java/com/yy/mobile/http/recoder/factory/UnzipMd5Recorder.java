/*
 * Stores one MD5 over the contents of an unzipped directory. The key plus "_unzip_md5" names the
 * entry in DownRecordPref, and the listener hears the file name with that suffix.
 */
package com.yy.mobile.http.recoder.factory;

import com.yy.mobile.http.recoder.Recorder;
import com.yy.mobile.http.recoder.RecorderManager;
import com.yy.mobile.util.BasicFileUtils;
import com.yy.mobile.util.FileU;

import java.io.File;

/**
 *  上一个版本中zip解压md5值存储在common的sp中。通过迁移，改为存储再DownRecordPref文件中
 */
public class UnzipMd5Recorder extends RecoderAbstract {

    @Override
    public void record(String key, String value) {
        String id = key + getSuffix();
        File targetFile = new File(value);
        // value is the path of the unzip directory; File.listFiles returns null when the path is
        // not a readable directory.
        File[] files = targetFile.listFiles();
        downRecordPref.put(id, FileU.getFilesMd5(files));
        RecorderManager.RecordListener listener = RecorderManager.getListener();
        if(listener != null){
            // Unlike the download recorders, a ".mp4" extension is kept in the name passed to the
            // listener.
            listener.onRecord(BasicFileUtils.getFileName(key) + getSuffix(), id);
        }
    }

    @Override
    public String getSuffix() {
        return Recorder.UNZIP_MD5_SUFFIX;
    }
}
