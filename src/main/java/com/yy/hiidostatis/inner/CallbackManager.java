/*
 * Holds report callbacks in a static concurrent map keyed by a source string. register adds or
 * replaces an entry, rekey moves one to a new key, and dispatch matches keys against a report
 * string inside a RecordRunnable given to ThreadPool, removing each match so a callback fires at
 * most once.
 */
package com.yy.hiidostatis.inner;

import android.text.TextUtils;

import com.yy.hiidostatis.inner.util.RecordRunnable;
import com.yy.hiidostatis.inner.util.ThreadPool;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 回调管理类
 */
public class CallbackManager {
    private static final String TAG = "CallbackManager";
    /**
     * Shared by all callers; ConcurrentHashMap rejects null keys and values, which register and
     * rekey screen out before writing.
     */
    private static final ConcurrentHashMap<String, ReportCallBack> callbacks = new ConcurrentHashMap<String, ReportCallBack>();

    public interface ReportCallBack {
        /**
         * 上报回调
         *
         * @param errorCode 错误码
         * @param msg       错误信息
         */
        void onReport(int errorCode, String msg);
    }

    /**
     * Returns the live map as a raw type, so callers, dispatch included, must cast values, and any
     * change made through it affects later dispatches.
     */
    public static ConcurrentHashMap getCallbacks() {
        return callbacks;
    }

    /**
     * 注册回调
     *
     * @param source   回调key
     * @param callBack 回调
     */
    public static void register(String source, ReportCallBack callBack) {
        if (TextUtils.isEmpty(source) || callBack == null) {
            return;
        }
        callbacks.put(source, callBack);
    }

    /**
     * 分发回调：移除所有被source包含的key，并通知最后取到的回调
     *
     * @param source    上报字符串
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    public static void dispatch(final String source, final int errorCode, final String msg) {
        if (TextUtils.isEmpty(source) || callbacks.isEmpty()) {
            return;
        }
        ThreadPool.d().a(new RecordRunnable(TAG, "reportCallback") {
            @Override
            public void run() {
                ReportCallBack control = null;
                Set<String> sources = getCallbacks().keySet();
                for (String sou : sources) {
                    // Matching is by substring: with keys abc and bc and a source of xabcx, both
                    // are removed, and only the one the iteration reaches last is called;
                    // ConcurrentHashMap gives no fixed order, so which one is not determined.
                    if (source.contains(sou)) {
                        // remove returns null when another thread took the key first, so one
                        // callback is never invoked by two dispatches.
                        ReportCallBack clb = (ReportCallBack) getCallbacks().remove(sou);
                        if (clb != null) {
                            control = clb;
                        }
                    }
                }
                if (null != control) {
                    control.onReport(errorCode, msg);
                }
            }
        });
    }

    /**
     * 修改source
     *
     * @param oldSource 旧的source
     * @param newSource 新的source
     */
    public static void rekey(String oldSource, String newSource) {
        if (TextUtils.isEmpty(oldSource) || TextUtils.isEmpty(newSource) || !callbacks.containsKey(oldSource)) {
            return;
        }
        ReportCallBack callBack = callbacks.remove(oldSource);
        // Covers a dispatch removing the key between containsKey and remove.
        if (callBack == null) {
            return;
        }
        // Any callback already stored under newSource is overwritten.
        callbacks.put(newSource, callBack);
    }
}
