package com.yy.mobile.js

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.JvmStatic

import tv.athena.klog.api.KLog

class NewYYJSInterfaceAdapter private constructor(private val yjsInterface: NewYYJSInterface?) {
    companion object {
        @JvmStatic
        fun obtain(yjsInterface: NewYYJSInterface?): NewYYJSInterfaceAdapter {
            return NewYYJSInterfaceAdapter(yjsInterface)
        }
        private const val SUPPORT_AUTHORITY = "jsbridge"
        private const val SUPPORT_SCHEME = "garvato"
        private const val PARAMS_KEY = "params"
        private const val CALLBACK_KEY = "callback"
        const val IDENTIFY = "garvato#"

        /**
         * Shared by all adapters. The thread name is built once, when the companion initialises,
         * while each instance's tag takes the next number, so the first adapter logs as
         * YYJSInterfaceAdapter-1.
         */
        private val autoIncrementId = AtomicInteger(0)
        private val methodInvokeThread: HandlerThread = HandlerThread("YYJSInterfaceAdapter-${autoIncrementId.get()}")
        /**
         * One thread serves every adapter, and it is started lazily on the first post from the
         * main thread.
         */
        private val methodHandler: Handler by lazy {
            methodInvokeThread.start()
            Handler(methodInvokeThread.looper)
        }
    }

    private val tag= "YYJSInterfaceAdapter-${autoIncrementId.incrementAndGet()}"

    private fun invokeJsMethod(module: String, method: String, params: String, callback: String?) {
        KLog.info(tag, "invokeJsMethod: $module-$method: params: $params, cb: $callback. thread:${Thread.currentThread().name}")
        yjsInterface?.invoke(module, method, params, callback)
    }

    fun shouldOverrideUrlLoading(url: String?): Boolean {
        KLog.info(tag, "invoke: $url")
        if (url == null) { return false }
        val uri = Uri.parse(url)
        if (SUPPORT_AUTHORITY != uri.authority) {
            //  不支持的请求类型直接忽略
            return false
        }
        val paths = uri.pathSegments
        if (paths.size < 3) {
            KLog.d(tag, "Illeagle uri. example: garvato://jsbridge/v1/[module]/[method]")
            return false
        }
        //  [v1, [crafts, header]]
        val module = paths[1]
        val method = paths[2]
        val params = uri.getQueryParameter(PARAMS_KEY) ?: ""
        val callback = IDENTIFY + uri.getQueryParameter(CALLBACK_KEY)
        // Calls arriving on the main thread are moved to the shared handler thread; calls from
        // other threads invoke directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            methodHandler.post(object : Runnable {
                override fun run() {
                    invokeJsMethod(module, method, params, callback)
                }
            })
        } else {
            invokeJsMethod(module, method, params, callback)
        }
        // Returning true tells the WebView the URL was consumed and must not be loaded.
        return true
    }
}
