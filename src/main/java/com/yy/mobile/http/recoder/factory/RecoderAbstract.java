/*
 * Shared base for the four recorders: each entry is stored in DownRecordPref under the caller's
 * key plus the subclass suffix. record writes the new store, deletes the same key from the common
 * store and tells the listener. migrate moves a leftover value from the common store into the new
 * one and then runs the onMigrate hook, which subclasses use to move related entries.
 */
package com.yy.mobile.http.recoder.factory;

import com.google.gson.annotations.SerializedName;
import com.yy.mobile.http.recoder.DownRecordPref;
import com.yy.mobile.http.recoder.Recorder;
import com.yy.mobile.http.recoder.RecorderManager;
import com.yy.mobile.util.BasicFileUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonPref;

/**
 * 主要负责SP文件中记录的具体操作，比如存取，删除，迁移等，对于新添加的记录文件，建立相应的继承类
 */
public abstract class RecoderAbstract implements Recorder {

    /**
     * Old store, read only so that leftover records can be moved out of it and deleted.
     */
    protected CommonPref commonPref = CommonPref.getInstance();

    /**
     * New store that every read and write of a record goes to.
     */
    protected DownRecordPref downRecordPref = DownRecordPref.getInstance();

    /**
     * Gson serializes this field under the name "SUFIX".
     */
    @SerializedName("SUFIX")
    public String suffix = "";

    public RecoderAbstract() {
        // getSuffix is called from the base constructor, before the subclass's own fields are set
        // up; each subclass returns a constant, so the value is ready in time.
        suffix = getSuffix();
    }

    private void removeRecord(final String key) {
        commonPref.remove(key + suffix);
    }

    /**
     * 记录文件key对应的值
     */
    public void record(final String key, String value) {
        // The new store is written first, and only then is the old entry deleted, so the value is
        // never absent from both stores.
        downRecordPref.put(key + suffix, value);
        removeRecord(key);
        RecorderManager.RecordListener listener = RecorderManager.getListener();
        if(listener != null){
            String fileName = BasicFileUtils.getFileName(key);
            if(fileName.endsWith(".mp4")){
                // mp4文件去掉扩展名后再拼接后缀
                listener.onRecord(fileName.substring(0, fileName.length() - 4) + suffix, key + suffix);
            } else {
                listener.onRecord(fileName + suffix, key + suffix);
            }

        }
    }

    /**
     * 获取文件key对应的记录
     */
    public String getRecord(final String id) {
        return downRecordPref.get(id + suffix);
    }

    /**
     * 清除文件key对应的记录
     */
    public void clearRecord(final String id) {
        // Writes an empty string instead of deleting the entry, so migrate treats a cleared record
        // the same as a missing one.
        downRecordPref.put(id + suffix, "");
    }

    public abstract String getSuffix();

    /**
     * 识别内存中唯一Key值，进行旧版本引入数据的迁移
     */
    public boolean migrate(final String key) {
        // Returns true when either store has a non-empty value, and false when both are empty. A
        // value is copied only when the old store still has one, so a key that is already migrated
        // just returns true.
        String oldRecord = commonPref.get(key + suffix);
        String newRecord = downRecordPref.get(key + suffix);
        if (!FP.isEmptyText(oldRecord) || !FP.isEmptyText(newRecord)) {
            if (!FP.isEmptyText(oldRecord)) {
                MLog.logInfo("下载器-DownloadPlugin", "move record to new " + key);
                // record writes the old value into the new store; onMigrate then moves the entries
                // that belong with it.
                record(key, oldRecord);
                removeRecord(key);
                onMigrate(key);
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing by default; DownloadRecorder and UnzipRecorder override it.
     */
    public void onMigrate(final String key) {
    }
}
