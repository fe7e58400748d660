/*
 * Parses bridge URLs intercepted from a WebView and forwards them as module/method calls to a
 * YYJSInterface. shouldOverrideUrlLoading checks the scheme, authority and path, then extracts
 * module, method, params and a callback name tagged with IDENTIFY. It hands these to
 * invokeJsMethod, moving the call off the main thread onto one background thread shared by all
 * adapters. The IDENTIFY prefix is what later makes YYJSInterface call the callback as a plain
 * page function.
 */
package com.yy.mobile.js

import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.JvmStatic

import tv.athena.klog.api.KLog

/**
 * Handler包装，加入JsInterface的adapter层
 * 拦截yymobile://jsbridge/v1/[module]/[method]形式的url，并转交给YYJSInterface执行
 */
class YYJSInterfaceAdapter private constructor(private val yjsInterface: YYJSInterface?) {
    /**
     * Each instance takes the next id from the shared counter, so log lines from different
     * adapters can be told apart.
     */
    private val tag = "YYJSInterfaceAdapter-${autoIncrementId.incrementAndGet()}"

    companion object {
        /**
         * 支持的scheme
         */
        private const val SUPPORT_SCHEME = "garvato"
        /**
         * 支持的authority
         */
        private const val SUPPORT_AUTHORITY = "jsbridge"
        /**
         * url传参名称params
         */
        private const val PARAMS_KEY = "params"
        /**
         * url传参名称callback
         */
        private const val CALLBACK_KEY = "callback"

        /**
         * 标识符
         */
        const val IDENTIFY = "garvato#"
        /**
         * The thread name below reads this counter once, when the companion is initialised and
         * before any instance increments it, so that name ends in 0.
         */
        private val autoIncrementId = AtomicInteger(0)

        /**
         * 将部分webview的api丢到子线程里执行
         */
        internal val methodInvokeThread =
            HandlerThread("YYJSInterfaceAdapter-${autoIncrementId.get()}")

        /**
         * 在methodInvokeThread上执行方法调用的Handler
         */
        private val methodHandler: Handler by lazy {
            // The lazy delegate starts the thread once, on first use, so the thread exists only
            // after some URL is intercepted on the main thread.
            methodInvokeThread.start()
            Handler(methodInvokeThread.looper)
        }

        @JvmStatic
        fun obtain(yjsInterface: YYJSInterface?): YYJSInterfaceAdapter {
            return YYJSInterfaceAdapter(yjsInterface)
        }
    }

    /**
     *
     * @param module 模块id
     * @param method 方法id
     * @param params 参数
     * @param callback 回调id
     *
     */
    private fun invokeJsMethod(module: String, method: String, params: String, callback: String) {
        KLog.info(
            tag,
            "invokeJsMethod: $module-$method: params: $params, cb: $callback. thread:${Thread.currentThread().name}"
        )
        yjsInterface?.invoke(
            module,
            method,
            params,
            callback
        )
    }


    fun shouldOverrideUrlLoading(url: String?): Boolean {
        KLog.info(tag, "invoke: $url")

        // A null URL is left to the WebView to handle.
        url ?: return false

        val uri = Uri.parse(url)

        // The scheme is compared case-insensitively and the authority exactly; any mismatch
        // returns false, so the WebView loads the URL normally.
        if (!SUPPORT_SCHEME.equals(uri.scheme, ignoreCase = true) || SUPPORT_AUTHORITY != uri.authority) {
            return false
        }

        val pathSegments = uri.pathSegments
        // At least three segments are required; the first, e.g. v1, is never checked.
        if (pathSegments.size < 3) {
            KLog.d(tag, "Illeagle uri. example: garvato://jsbridge/v1/[module]/[method]")
            return false
        }

        val module = pathSegments[1]
        val method = pathSegments[2]
        val params = uri.getQueryParameter(PARAMS_KEY) ?: ""
        val callback = "${IDENTIFY}${uri.getQueryParameter(CALLBACK_KEY)}"


        // On the main thread the call is posted to methodHandler, so this method returns without
        // waiting; on any other thread the call runs inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            methodHandler.post {
                invokeJsMethod(
                    module,
                    method,
                    params,
                    callback
                )
            }
        } else {
            invokeJsMethod(
                module,
                method,
                params,
                callback
            )
        }
        // True tells the WebView the URL was consumed, even though the posted call may still be
        // pending.
        return true
    }
}
