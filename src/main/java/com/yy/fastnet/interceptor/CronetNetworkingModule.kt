/*
 * Keeps one process-wide Cronet engine, request executor, coroutine scope and finished-request
 * listener in a companion object. Constructing a module builds the engine through CronetUtil only
 * if none exists yet, then records the listener. Later constructions keep the existing engine but
 * replace the listener. releaseEngine clears the engine, so the next construction builds a new
 * one.
 */
package com.yy.fastnet.interceptor

import android.content.Context
import com.yy.fastnet.FastNet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.ExperimentalUrlRequest
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.UrlRequest
import tv.athena.klog.api.KLog

class CronetNetworkingModule (
        context: Context,
        enableGslb: Boolean,
        config: FastNet.Config,
        listener: RequestFinishedInfo.Listener?,
        enableHostResolver: Boolean = false
) {

    init {
        initializeCronetEngine(context, enableGslb, enableHostResolver, config)
        // This is set after the engine exists and overwrites any listener stored by an earlier
        // instance.
        sListener = listener
    }

    companion object {
        private const val TAG = "FastNet-CronetNetworkingModule"
        /**
         * This cached pool is created once and passed as the callback executor for builders
         * returned by getRequestBuilder.
         */
        private var executorService: ExecutorService? = null
        private var mCellularExecutorService: ExecutorService? = null
        /**
         * SupervisorJob stops one failed child coroutine from cancelling the others in this shared
         * scope.
         */
        private val mScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob() + CoroutineName("FastNetCoroutine"))

        private var sListener: RequestFinishedInfo.Listener? = null
        val listener: RequestFinishedInfo.Listener?
            get() = sListener

        /**
         * Synchronizing on the companion means concurrent constructions build at most one engine.
         */
        @Synchronized
        private fun initializeCronetEngine(
                context: Context,
                enableGslb: Boolean,
                enableHostResolver: Boolean = false,
                config: FastNet.Config) {
            KLog.info(TAG, "initializeCronetEngine ${mCronetEngine.toString()}")

            if (executorService == null) {
                executorService = Executors.newCachedThreadPool()
            }
            if (mCronetEngine == null) {
                    var builder: ExperimentalCronetEngine.Builder? = null
                    builder = CronetUtil.constructNormalCronetEngineBuilder(context, enableGslb, config)
                    mCronetEngine = CronetUtil.constructCronetEngine(context, enableGslb, enableHostResolver, builder)
            }
        }
        private var mCronetEngine: ExperimentalCronetEngine? = null
        val cronetEngine: ExperimentalCronetEngine?
            get() = mCronetEngine

        fun getRequestBuilder (url: String, callback: UrlRequest.Callback) : ExperimentalUrlRequest.Builder? {
            // This returns null when no engine exists, such as before any module is constructed or
            // after releaseEngine.
            return cronetEngine?.newUrlRequestBuilder(url, callback, executorService)
        }

        fun getExecutor() : CoroutineScope {
            return mScope
        }

        fun releaseEngine() {
            KLog.info(TAG, "releaseEngine")
            // This only drops the engine reference; the executors, scope and listener stay as they
            // are.
            mCronetEngine = null
        }
    }
}
