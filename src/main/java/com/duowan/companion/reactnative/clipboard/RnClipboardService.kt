/*
 * Exposes the system clipboard to JavaScript and keeps a user opt-in flag for reading it. The flag
 * and the time of the last refusal live in a private SharedPreferences file. Each instance caches
 * them in isEnable and showPermission on first read, and onAllow and onDisallow update both the
 * cache and the file. A companion initializer, run once when the class is first used, clears
 * ClipboardUtil's cached text on every return to the foreground.
 */
package com.duowan.companion.reactnative.clipboard

import android.annotation.SuppressLint
import android.content.Context
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.yy.mobile.foreground.IForeBackgroundClient_onBack2foreground_EventArgs
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_dorlaNiaNewArch.NativeClipboardServiceSpec
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.ClipboardUtil
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.log.MLog

class RnClipboardService(app: ReactApplicationContext) : NativeClipboardServiceSpec(app) {

    @SuppressLint("CheckResult")
    companion object {
        private const val TAG = "RnClipboardService"
        private const val CLIPBOARD_NAME = "clipboard_name"
        private const val IS_CLIPBOARD_ENABLE = "clipboard_is_enable"
        private const val DISALLOW_CLIPBOARD_TIME = "clipboard_disallow_time"
        /**
         * This is 48 hours in milliseconds: 48 * 60 * 60 * 1000 = 172,800,000, which still fits in
         * an Int.
         */
        private const val MAX_TIME = 48 * 60 * 60 * 1000

        init {
            RLog.info(TAG, "RnClipboardService static init")
            // Drop the cached clipboard text whenever the app returns to the foreground
            RxBus.getDefault().toObservable(IForeBackgroundClient_onBack2foreground_EventArgs::class.java)
                    .subscribe({ args ->
                        RLog.info(TAG, "RnClipboardService onBack2foreground clear cache clipboard")
                        ClipboardUtil.clearCachedText()
                    }, RxUtils.errorConsumer(TAG))
        }

        fun isClipboardEnable(context: Context): Boolean {
            return context.getSharedPreferences(CLIPBOARD_NAME, Context.MODE_PRIVATE)
                    .getBoolean(IS_CLIPBOARD_ENABLE, false)
        }

        /**
         * Writes the flag and a fresh timestamp but leaves every instance's isEnable cache
         * untouched, so an instance that already read the flag keeps its earlier answer.
         */
        fun setClipboardEnable(context: Context, allow: Boolean) {
            context.getSharedPreferences(CLIPBOARD_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(IS_CLIPBOARD_ENABLE, allow)
                    .putLong(DISALLOW_CLIPBOARD_TIME, System.currentTimeMillis())
                    .apply()
        }
    }

    private var isEnable: Boolean? = null
    private var showPermission: Boolean? = null

    override fun isAllow(): Boolean {
        return getCacheEnable()
    }

    private fun getCacheEnable(): Boolean {
        // Once cached, the value is returned without reading preferences again. Only onAllow and
        // onDisallow change it.
        isEnable?.let { return it }
        reactApplicationContext?.let {
            isEnable = it.getSharedPreferences(CLIPBOARD_NAME, Context.MODE_PRIVATE)
                    .getBoolean(IS_CLIPBOARD_ENABLE, false)
            return isEnable!!
        }
        // Without a context nothing is cached, so a later call tries preferences again.
        return false
    }

    override fun checkPermission(): Boolean {
        // An enabled clipboard needs no prompt, so this reports false.
        if (getCacheEnable()) {
            return false
        }
        showPermission?.let { return it }
        reactApplicationContext?.let {
            val time = it.getSharedPreferences(CLIPBOARD_NAME, Context.MODE_PRIVATE)
                    .getLong(DISALLOW_CLIPBOARD_TIME, 0L)
            // Prompts again only once more than 48 hours have passed since the last refusal. For
            // example, a refusal 50 hours ago gives 180,000,000 > 172,800,000, so the result is
            // true. With no stored time, the default of 0 makes the gap huge, so the first check
            // is true.
            showPermission = System.currentTimeMillis() - time > MAX_TIME
            return showPermission!!
        }
        return false
    }


    override fun onAllow() {
        // Stores only the flag; the refusal timestamp keeps its earlier value.
        isEnable = true
        reactApplicationContext?.let {
            it.getSharedPreferences(CLIPBOARD_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(IS_CLIPBOARD_ENABLE, true)
                    .apply()
        }
    }

    override fun onDisallow() {
        isEnable = false
        // Dropping the cached answer makes the next checkPermission recompute from the new
        // timestamp. It then returns false for the following 48 hours.
        showPermission = null
        reactApplicationContext?.let {
            it.getSharedPreferences(CLIPBOARD_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(IS_CLIPBOARD_ENABLE, false)
                    .putLong(DISALLOW_CLIPBOARD_TIME, System.currentTimeMillis())
                    .apply()
        }
    }

    override fun setText(text: String?) {
        reactApplicationContext?.let {
            ClipboardUtil.copyToClipboard(it, text)
        } ?: run {
            MLog.logInfo(TAG, "setText text: $text")
        }
    }

    override fun getText(promise: Promise?) {
        reactApplicationContext?.let {
            // The promise is resolved inside the callback, at whatever point ClipboardUtil
            // delivers the text.
            ClipboardUtil.getTextFromClipboard(it) { s ->
                MLog.logInfo(TAG, "getText success: $s")
                promise?.resolve(s)
            }
        } ?: run {
            // With no context, JS gets an empty string rather than a rejection.
            promise?.resolve("")
            MLog.logDebugMessage(TAG, "getText err")
        }
    }
}
