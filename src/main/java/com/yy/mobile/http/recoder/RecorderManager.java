/*
 * Singleton registry that maps each Recorder suffix constant to the one recorder object that
 * handles it. It also holds a process-wide listener that the recorders notify after they write a
 * record. Callers look up a recorder by suffix and then call record, getRecord, clearRecord or
 * migrate on it.
 */
package com.yy.mobile.http.recoder;

import com.yy.mobile.http.recoder.factory.DownloadMd5Recorder;
import com.yy.mobile.http.recoder.factory.DownloadRecorder;
import com.yy.mobile.http.recoder.factory.UnzipMd5Recorder;
import com.yy.mobile.http.recoder.factory.UnzipRecorder;

import java.util.HashMap;

public class RecorderManager {

    /**
     * Static and shared by every recorder; it may be null, so each recorder checks it before
     * calling onRecord.
     */
    private static RecordListener listener;

    public static RecordListener getListener() {
        return listener;
    }

    /**
     * Holder idiom: INSTANCE is built when the holder class is first loaded, which happens on the
     * first getInstance call.
     */
    public static class RecorderManagerHolder {
        public static final RecorderManager INSTANCE = new RecorderManager();
    }

    public static RecorderManager getInstance() {
        return RecorderManagerHolder.INSTANCE;
    }

    public static void setListener(RecordListener listener) {
        RecorderManager.listener = listener;
    }

    /**
     * Filled once in the constructor with exactly four entries, one per suffix constant, and never
     * changed afterwards.
     */
    private HashMap<String, Recorder> recorders = new HashMap<>();

    /**
     * 父类列表初始化，用于http插件注意过程中的记录存取工作
     */
    private RecorderManager() {
        recorders.put(Recorder.DOWNLOAD_SUFFIX, new DownloadRecorder());
        recorders.put(Recorder.DOWNLOAD_MD5_SUFFIX, new DownloadMd5Recorder());
        recorders.put(Recorder.UNZIP_SUFFIX, new UnzipRecorder());
        recorders.put(Recorder.UNZIP_MD5_SUFFIX, new UnzipMd5Recorder());
    }


    /**
     * 根据key值获取对应的记录操作子类，用于进行SP文件中记录的存取操作
     */
    public Recorder getRecorder(String suffix) {
        // Returns null for any suffix other than the four registered constants.
        return recorders.get(suffix);
    }

    public interface RecordListener {
        void onRecord(String id, String key);
    }
}
