/*
 * Keeps one process-wide bundle list in a LiveData and answers lookups for business bundles and
 * their common bundles from it. Suspending lookups wait on the main thread for the live data to
 * deliver a list. They match against it and fall back to a network request only when that list
 * yields no match. A successful request posts its result back into the same live data, so waiting
 * coroutines and registered observers all receive it. Synchronous getters read only the current
 * value and return null when no list has been set.
 */
package com.yy.mobile.reactnative.manager

import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.yy.mobile.reactnative.extends_.getYYRnGlobalScope
import com.yy.mobile.reactnative.manager.request.YYRnHttpService
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.BundleListData
import com.yy.mobile.reactnative.manager.request.data.CommonBundle
import com.yy.mobile.reactnative.utils.RLog
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 用于 Bundle 管理
 */
object YYRnStore {
    private const val TAG = "YYRnStore"
    /**
     * Single shared source of truth. Written only through postValue, so writes from any thread
     * reach observers later on the main thread.
     */
    val bundleListLiveData: MutableLiveData<BundleListData> = MutableLiveData<BundleListData>()

    suspend fun getBundleListData(): BundleListData? {
        // Fast path: reading the value needs no main thread, and an already set list is returned
        // without suspending.
        if (bundleListLiveData.value != null) {
            RLog.debug(TAG, "getBundleListData use cached")
            return bundleListLiveData.value
        }
        RLog.info(TAG, "getBundleListWithCache, wait resp")
        // Suspends until the live data delivers a value
        return withContext(Dispatchers.Main) {
            // If no list has been set yet, the coroutine stays suspended until some caller posts
            // one. It does not trigger a request itself.
            suspendCancellableCoroutine<BundleListData?> {
                val ob = object : Observer<BundleListData> {
                    override fun onChanged(data: BundleListData) {
                        // The observer is removed before the active check, so each registration is
                        // one-shot even when the coroutine was already cancelled.
                        bundleListLiveData.removeObserver(this)
                        if (!it.isActive) {
                            return
                        }
                        RLog.info(TAG, "getBundleListWithCache, rec resp")
                        it.resume(data)
                    }

                }
                // Detaches the observer if the caller is cancelled before any value arrives.
                // Without this, the observer would stay registered.
                it.invokeOnCancellation {
                    bundleListLiveData.removeObserver(ob)
                }
                bundleListLiveData.observeForever(ob)
            }
        }
    }

    private suspend fun requestBundleListData(): BundleListData? {
        val response = YYRnHttpService.requestBundleList()
        val data =
            response.data as BundleListData?
        RLog.info(TAG, "requestBundleListData->${response.code}, ${response.message}")
        return if (response.isSuccess() && data != null) {
            // postValue applies the value later, so the method returns the fresh data directly
            // instead of reading the live data back.
            bundleListLiveData.postValue(data)
            data
        } else {
            null
        }
    }

    private fun matchCommonBundle(
        version: String,
        commonId: Int,
        data: BundleListData?
    ): CommonBundle? = if (data == null) {
        null
    } else if (commonId > 0) {
        data.commonBundles.find { it.id == commonId && it.version == version }
    } else {
        data.commonBundles.find { it.version == version }
    }

    suspend fun getCommon(version: String, commonId: Int = -1): CommonBundle? {
        if (TextUtils.isEmpty(version)) {
            RLog.info(TAG, "getCommon version isEmpty")
            return null
        }
        // LiveData requires observeForever and removeObserver on the main thread, hence the
        // switch. With no list set yet, this waits until one is posted. The request below
        // therefore runs only after a delivered list failed to match.
        val cached = withContext(Dispatchers.Main) {
            suspendCancellableCoroutine<CommonBundle?> {
                val ob = object : Observer<BundleListData> {
                    override fun onChanged(data: BundleListData) {
                        bundleListLiveData.removeObserver(this)
                        if (!it.isActive) {
                            return
                        }
                        it.resume(matchCommonBundle(version, commonId, data))
                    }
                }
                it.invokeOnCancellation {
                    bundleListLiveData.removeObserver(ob)
                }
                bundleListLiveData.observeForever(ob)
            }
        }
        if (cached != null) {
            return cached
        }
        // A failed or empty response gives null data, which matchCommonBundle turns into null.
        return requestBundleListData().let {
            matchCommonBundle(version, commonId, it)
        }
    }

    val cachedBundleList: BundleListData?
        get() = bundleListLiveData.value

    private fun matchBundlePair(
        bundleId: Int,
        data: BundleListData?
    ): Pair<BizBundle, CommonBundle>? {
        if (data == null) {
            return null
        }
        val bundleInfo: BizBundle = data.bizBundles.find {
            it.id == bundleId
        } ?: run {
            RLog.info(TAG, "getBundle not found bizBundle->bundleId:$bundleId")
            return null
        }
        // The common bundle is chosen only by the business bundle's commonVersion, taking the
        // first match. A missing half makes the whole pair null.
        val commonBundle: CommonBundle = data.commonBundles.find {
            it.version == bundleInfo.commonVersion
        } ?: run {
            RLog.info(
                TAG,
                "getBundle not found commonBundle->bundleId:$bundleId, bundleVersion:${bundleInfo.version}"
            )
            return null
        }

        return bundleInfo to commonBundle
    }

    /**
     * Non-suspending lookup against whatever list is cached now. It gives null before the first
     * list arrives.
     */
    fun getBundlePair(bundleId: Int): Pair<BizBundle, CommonBundle>? =
        matchBundlePair(bundleId, bundleListLiveData.value)

    suspend fun getBundle(bundleId: Int, useCache: Boolean = true): Pair<BizBundle, CommonBundle>? {
        // With useCache false, the live data wait is skipped and a fresh request is always made.
        if (useCache) {
            val result = withContext(Dispatchers.Main) {
                suspendCancellableCoroutine<Pair<BizBundle, CommonBundle>?> {
                    val ob = object : Observer<BundleListData> {
                        override fun onChanged(data: BundleListData) {
                            bundleListLiveData.removeObserver(this)
                            if (!it.isActive) {
                                return
                            }
                            it.resume(matchBundlePair(bundleId, data))
                        }
                    }
                    it.invokeOnCancellation {
                        bundleListLiveData.removeObserver(ob)
                    }
                    bundleListLiveData.observeForever(ob)
                }
            }
            if (result != null) {
                return result
            }
        }
        return requestBundleListData().let {
            matchBundlePair(bundleId, it)
        }
    }

    fun getBizBundleInfo(bundleId: Int): BizBundle? {
        // Uses only the current value and never waits or requests, so it gives null before any
        // list is set.
        return bundleListLiveData.value?.let {
            val bundleInfo: BizBundle? = it.bizBundles.find { bundle ->
                bundle.id == bundleId
            }
            if (bundleInfo == null) {
                RLog.info(TAG, "getBizBundleInfo not found bizBundle->bundleId:$bundleId")
            }
            bundleInfo
        }
    }

    fun observe(observer: Observer<BundleListData>) {
        // Called off the main thread, registration happens later in a launched coroutine, so it
        // may not be in place when this returns.
        runOnUiThread {
            bundleListLiveData.observeForever(observer)
        }
    }

    fun removeObserver(observer: Observer<BundleListData>) {
        runOnUiThread {
            bundleListLiveData.removeObserver(observer)
        }
    }

    private fun runOnUiThread(run: () -> Unit) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // Dispatches to the main thread on the global scope, because LiveData observer calls
            // must run there.
            getYYRnGlobalScope().launch(Dispatchers.Main) {
                run()
            }
        } else {
            run()
        }
    }

    fun updateBundleListData(data: BundleListData) {
        // Several posts made before the main thread runs deliver only the last value to observers.
        bundleListLiveData.postValue(data)
    }
}
