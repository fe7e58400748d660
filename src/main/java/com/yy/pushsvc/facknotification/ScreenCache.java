/*
 * Keeps at most one pending entity, both in memory and in a serialized file, so that a pop-up that
 * could not be shown can be fetched later. saveEntity replaces the held entry unless it has the
 * same msgId. getEntity returns the memory copy, or the disk copy if memory is empty, and then
 * clears both, so each saved entity is handed out once. Both public methods are synchronized on
 * the singleton. The file lets an entry survive a new process, where memory starts empty.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;
import android.os.Environment;

import com.yy.pushsvc.util.PushLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ScreenCache implements IScreenCache {

    private static final String TAG = "ScreenCache";

    private volatile static ScreenCache instance;

    public static IScreenCache getInstance() {
        if (instance == null) {
            synchronized (ScreenCache.class) {
                if (instance == null) {
                    instance = new ScreenCache();
                }
            }
        }
        return instance;
    }

    private ScreenCache() {
    }

    /**
     * Memory copy; null after getEntity or in a fresh process.
     */
    private NotificationEntity mEntity;

    /**
     * Empties memory first, then deletes the file, so a later getEntity finds nothing in either
     * place.
     */
    private void clearCache(Context context) {
        try {
            mEntity = null;
            File target = new File(getDiskCachePath(context));
            File parent = target.getParentFile();
            if (!parent.exists())
                parent.createNewFile();
            if (target.exists())
                target.delete();
        } catch (Throwable e) {
            PushLog.log(TAG, ",clearCache()," + e.toString());
        }
    }

    private static final String fileName = "NotificationEntity";

    /**
     * Uses the external cache directory when storage is mounted or not removable, and the internal
     * cache otherwise. On an error it returns "", so opening that path fails and the caller logs
     * it.
     */
    private String getDiskCachePath(Context context) {
        try {
            String cachePath = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                cachePath = context.getExternalCacheDir().getPath() + "/" + fileName;
            } else {
                cachePath = context.getCacheDir().getPath() + "/" + fileName;
            }
            return cachePath;
        } catch (Throwable e) {
            PushLog.log(TAG, ",getDiskCachePath()," + e.toString());
        }
        return "";
    }

    /**
     * Overwrites the file with Java serialization. A failure is only logged, and the memory copy
     * still holds the entity.
     */
    private void saveToDisk(NotificationEntity entity, Context context) {

        FileOutputStream outputStream = null;
        ObjectOutputStream oos = null;
        try {
            outputStream = new FileOutputStream(getDiskCachePath(context));
            oos = new ObjectOutputStream(outputStream);
            oos.writeObject(entity);
            oos.flush();
            oos.close();
        } catch (Throwable e) {
            PushLog.log(TAG, ",saveToDisk()," + e.toString());
        } finally {
            try {
                if (null != outputStream)
                    outputStream.close();
                if (null != oos)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file is missing or cannot be deserialized.
     */
    private NotificationEntity getEntityFromDisk(Context context) {

        NotificationEntity entity = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {

            fis = new FileInputStream(getDiskCachePath(context));
            ois = new ObjectInputStream(fis);
            entity = (NotificationEntity) ois.readObject();
        } catch (Throwable e) {
            PushLog.log(TAG, ",getEntityFromDisk()," + e.toString());
        } finally {
            try {
                if (null != fis)
                    fis.close();
                if (null != ois)
                    ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    @Override
    public synchronized NotificationEntity getEntity(Context context) {
        if (context == null) return null;
        NotificationEntity entity = null;
        try {
            entity = mEntity != null ? mEntity : getEntityFromDisk(context);
            clearCache(context);
        } catch (Throwable e) {
            PushLog.log(TAG, ",getEntity(),erro=" + e.toString());
        }
        return entity;
    }

    @Override
    public synchronized boolean saveEntity(NotificationEntity entity, Context context) {
        try {
            // Example: if msgId 42 is held and msgId 42 arrives again, nothing is rewritten and
            // the method returns true.
            if (mEntity != null && entity != null && mEntity.msgId == entity.msgId) {
                //两次投放重复，不再重复投放
                return true;
            }
            if (context == null) {
                return false;
            }
            // The old file is removed before writing, so a failed write leaves no stale entry on
            // disk.
            clearCache(context);
            mEntity = entity;
            saveToDisk(entity, context);
        } catch (Throwable e) {
            PushLog.log(TAG, ",saveEntity(),erro=" + e.toString());
        }
        return false;
    }
}
