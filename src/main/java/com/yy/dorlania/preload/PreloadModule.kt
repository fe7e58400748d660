/*
 * Preloads the React Native bundle behind a Single<Boolean> that resolves with the preload
 * callback's result. It first fetches the entry plugin upgrade strategy and, if that is missing,
 * retries once on the main looper two seconds later. With strategy 2 and the plugin neither
 * downloaded nor downloading, it waits on the download LiveData and then preloads by bundle id.
 * Otherwise it preloads from the packaged common and biz assets. Launch properties carry login
 * state, uid, the auto-login flag and a pasteboard password from the intent URI, and disposing the
 * Single removes a pending download observer on the main thread.
 */
package com.yy.dorlania.preload

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import com.duowan.basesdk.userapi.ILoginCore
import com.duowan.companion.reactnative.ReactNativeInit
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.dorlania.preview.rnpackage.RnToNativePackage
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.reactnative.bundlemanager.BundleUpgradeStrategy
import com.yy.mobile.reactnative.manager.preload.PreloadManager
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.util.log.MLog
import io.reactivex.Single
import io.reactivex.SingleEmitter

class PreloadModule(private val context: Context?, private val intent: Intent?) {

    companion object {
        private const val TAG = "PreloadModule"

        /**
         * Passed as the first argument to fromBundleId on the download path.
         */
        private const val requestCode: Int = 98
        private const val bundleName: String = "DorlaNiaRn"

        /**
         * The biz path is built from bundleName; both paths are also exposed through the companion
         * getters.
         */
        private const val bizBundleAssetPath =
            "assets://${bundleName}.biz.android.hbc.tar.g"
        private const val commonBundleAssetPath = "assets://common.android.hbc.tar.g"

        fun getBizBundleAssetPath() = bizBundleAssetPath

        fun getCommonBundleAssetPath() = commonBundleAssetPath
    }

    /**
     * Runs the two-second strategy retry and the observer removal on cancellation.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set when the module starts waiting on the plugin download.
     */
    private var pluginObserver: PluginDownloadObserver? = null

    fun getContext() = context

    fun getIntent() = intent

    /**
     * No path here calls onError. A completed route always ends in onSuccess from a preload
     * callback, and a disposed wait emits nothing.
     */
    fun preloadBundle(): Single<Boolean> {
        MLog.logInfo(TAG, "preloadBundle: start")
        return Single.create { emitter ->
            fetchStrategyWithRetry(this, emitter)
        }
    }

    /**
     * Uses only the packaged asset paths, not the downloaded plugin, and forwards the callback's
     * flag unchanged, even when it is false.
     */
    private fun loadPreloadBundle(emitter: SingleEmitter<Boolean>) {
        val loadInfo = YYReactNativeLauncher.fromCommonAndBizBundles(
            commonBundleAssetPath,
            bizBundleAssetPath,
            bundleName
        )
            .setInitializeProperties(buildLaunchArgs())
            .addPackage(RnToNativePackage::class.java)
            .loadInfo
        PreloadManager.preloadInstanceWithCallback(loadInfo) { success ->
            MLog.logInfo(TAG, "preloadBundle: loaded successfully")
            emitter.onSuccess(success)
        }
    }

    /**
     * Only one retry happens: the delayed call goes to fetchStrategyAndFinish, which falls back to
     * the assets instead of retrying again.
     */
    private fun fetchStrategyWithRetry(module: PreloadModule, emitter: SingleEmitter<Boolean>) {
        val upgradeStrategy = ReactNativeInit.getEntryPluginUpgradeStrategy()
        if (upgradeStrategy == null) {
            MLog.logError(TAG, "getEntryPluginUpgradeStrategy fail retry after 2 second.")
            mainHandler.postDelayed({
                // Passes the null strategy, which the callee overwrites by fetching again.
                module.fetchStrategyAndFinish(upgradeStrategy, module, emitter)
            }, 2000)
        } else {
            handleUpgradeStrategy(emitter, upgradeStrategy)
        }
    }

    private fun fetchStrategyAndFinish(
        strategy: BundleUpgradeStrategy?,
        module: PreloadModule,
        emitter: SingleEmitter<Boolean>
    ) {
        var upgradeStrategy = strategy
        // The parameter is discarded here; only this second fetch decides the path.
        upgradeStrategy = ReactNativeInit.getEntryPluginUpgradeStrategy()
        if (upgradeStrategy == null) {
            MLog.logError(TAG, "getEntryPluginUpgradeStrategy fail job finish!")
            module.loadPreloadBundle(emitter)
        } else {
            module.handleUpgradeStrategy(emitter, upgradeStrategy)
        }
    }

    private fun handleUpgradeStrategy(
        emitter: SingleEmitter<Boolean>,
        upgradeStrategy: BundleUpgradeStrategy
    ) {
        // Download state is read once, at the moment the strategy is handled.
        val downloaded = ReactNativeInit.isPluginDownloaded()
        val isDownloading = ReactNativeInit.getPluginDownloadLiveData().value == true

        MLog.logInfo(
            TAG,
            "preload  upgradeStrategy: $upgradeStrategy [$downloaded, $isDownloading]"
        )

        // wait for the plugin download before preloading
        if (!downloaded && !isDownloading && upgradeStrategy.strategy == 2) {
            // For example, strategy 2 with the plugin neither downloaded nor downloading waits
            // here. Strategy 2 with a download already running, or any other strategy, preloads
            // from the assets at once.
            val downloadObserver = PluginDownloadObserver(emitter)
            ReactNativeInit.getPluginDownloadLiveData().observeForever(downloadObserver)
            pluginObserver = downloadObserver
        } else {
            loadPreloadBundle(emitter)
        }
    }

    private fun buildLaunchArgs(): Bundle {
        val isAutoLogin = DartsApi.getDartsNullable(ILoginCore::class.java)?.isAutoLoginAble()
        val isLoggedIn = LoginUtil.isLoggedIn()
        MLog.logInfo(
            TAG,
            "onCreate，start load rn:$isLoggedIn uid:${LoginUtil.getLoggedUid()} isAutoLogin:$isAutoLogin"
        )
        return Bundle().apply {
            putBoolean("isLogin", isLoggedIn)
            putLong("uid", LoginUtil.getLoggedUid())
            // Sends an empty string when there is no intent, no data URI or no pasteboardPwd
            // parameter.
            putString("pasteboard", extractPasteboardPwd(intent?.data) ?: "")
            putBoolean("isAutoLogin", isAutoLogin ?: false)
        }
    }

    private fun extractPasteboardPwd(uri: Uri?): String? {
        return uri?.run { getQueryParameter("pasteboardPwd") }
    }

    /**
     * Declared inner so it can reach buildLaunchArgs and unregister on the enclosing module.
     */
    inner class PluginDownloadObserver(private val emitter: SingleEmitter<Boolean>) :
        Observer<Boolean> {

        init {
            // when cancelled, remove the downloadObserver.
            emitter.setCancellable {
                // Registered at construction, so disposing the Single detaches this observer from
                // the LiveData.
                onEmitterCancelled(this@PreloadModule, this)
            }
        }

        fun getEmitter() = emitter

        /**
         * The delivered value is ignored, and any emission triggers the preload. Unregistering
         * first makes the body run at most once, and a disposed emitter skips the preload.
         */
        override fun onChanged(value: Boolean) {
            val disposed = emitter.isDisposed
            MLog.logInfo(TAG, "Download plugin success! $disposed")
            unregister(this)
            if (!disposed) {
                // Loads by bundle id rather than from the packaged asset paths.
                val loadInfo = YYReactNativeLauncher.fromBundleId(requestCode, bundleName)
                    .setInitializeProperties(buildLaunchArgs())
                    .addPackage(RnToNativePackage::class.java)
                    .loadInfo
                PreloadManager.preloadInstanceWithCallback(loadInfo) { result ->
                    MLog.logInfo(TAG, "Download and preloadBundle: loaded successfully")
                    emitter.onSuccess(result)
                }
            }
        }
    }

    private fun unregister(observer: PluginDownloadObserver) {
        removeFromLiveData(observer)
    }

    private fun removeFromLiveData(downloadObserver: PluginDownloadObserver) {
        ReactNativeInit.getPluginDownloadLiveData().removeObserver(downloadObserver)
    }

    /**
     * LiveData.removeObserver must run on the main thread, and the cancel action may fire on
     * another thread, so the removal is posted to the main looper.
     */
    private fun onEmitterCancelled(module: PreloadModule, downloadObserver: PluginDownloadObserver) {
        MLog.logError(TAG, "emitter cancellable...")
        module.mainHandler.post { unregister(downloadObserver) }
    }

}
