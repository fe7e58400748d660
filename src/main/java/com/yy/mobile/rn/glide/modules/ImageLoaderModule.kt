/*
 * Serves React Native image-loader calls with Glide. Size lookups, prefetches and cache queries
 * each submit a bitmap load whose listener settles the caller's promise and then releases the
 * target. Prefetch targets are kept in fetchRequests by integer request id so abortRequest can
 * cancel them, while size-lookup targets go into otherRequests; outside onHostDestroy, both
 * collections are changed only through runOnUiThread. Cache queries run as coroutines in a lazily
 * created main scope and report whether Glide served each URI from memory or from disk. On host
 * destroy the scope is cancelled, tracked requests are cleared and pending main-handler posts are
 * dropped.
 */
package com.yy.mobile.rn.glide.modules

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.facebook.fbreact.specs.NativeImageLoaderAndroidSpec
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.yy.mobile.rn.glide.addHeaders
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The Glide listener overrides must keep Glide's full signatures even though several parameters go
 * unused.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
@ReactModule(name = ImageLoaderModule.NAME)
class ImageLoaderModule(reactContext: ReactApplicationContext) :
    NativeImageLoaderAndroidSpec(reactContext), LifecycleEventListener {
    /**
     * Held as a separate Lazy so onHostDestroy can call isInitialized and avoid creating a scope
     * just to cancel it.
     */
    private val scopeDelegate = lazy { MainScope() }
    private val scope: CoroutineScope by scopeDelegate
    /**
     * runOnUiThread posts to this handler, so onHostDestroy can drop any add or remove calls that
     * have not yet run.
     */
    private val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Keyed by the truncated request id; an entry stays until its listener fires or abortRequest
     * removes it.
     */
    private val fetchRequests = SparseArray<FutureTarget<Bitmap>>()
    /**
     * A plain list, so removal matches the target by equality.
     */
    private val otherRequests = mutableListOf<FutureTarget<Bitmap>>()

    init {
        // Without this registration onHostDestroy would never be called.
        reactContext.addLifecycleEventListener(this)
    }

    override fun getName(): String {
        return NAME
    }

    override fun abortRequest(requestId: Double) {
        // The Double from JS is truncated, so 7.0 and 7.9 both address key 7; clear = true also
        // cancels the future.
        removeRequest(requestId.toInt(), clear = true)
    }

    override fun getSize(uri: String?, promise: Promise) {
        // Catches null and empty in one test: null gives null != false (true), "" gives true !=
        // false (true), "a.png" gives false != false (false), so only a non-empty URI gets
        // through.
        if (uri?.isEmpty() != false) {
            promise.reject(ERROR_INVALID_URI, "Cannot get the size of an image for an empty URI")
            return
        }
        // SIZE_ORIGINAL makes Glide decode at the source dimensions, so the reported width and
        // height are the image's own, not a downsampled size.
        val target: FutureTarget<Bitmap> = Glide.with(reactApplicationContext)
            .asBitmap()
            .load(uri)
            .apply(RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    (target as? FutureTarget<Bitmap>)?.let { removeOtherRequest(it) }
                    // Returning true marks the failure as handled, so Glide does not also pass it
                    // to the target.
                    promise.reject(ERROR_GET_SIZE_FAILURE, e)
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    (target as? FutureTarget<Bitmap>)?.let { removeOtherRequest(it) }
                    // If building the map or resolving throws, the promise is rejected with the
                    // same error code instead.
                    runCatching {
                        val map = Arguments.createMap()
                        map.putInt("width", resource.width)
                        map.putInt("height", resource.height)
                        promise.resolve(map)
                    }.onFailure {
                        promise.reject(ERROR_GET_SIZE_FAILURE, it)
                    }
                    return true
                }
            })
            .submit()
        // Registered after submit so that destroy can clear it; addOtherRequest skips a target
        // that has already completed, so no stale entry is left behind.
        addOtherRequest(target)
    }

    override fun getSizeWithHeaders(uri: String?, headers: ReadableMap?, promise: Promise) {
        if (uri?.isEmpty() != false) {
            promise.reject(ERROR_INVALID_URI, "Cannot get the size of an image for an empty URI")
            return
        }
        // The headers travel inside the GlideUrl model, which is passed to load at the end of the
        // chain.
        val urlWithHeaders = GlideUrl(uri, LazyHeaders.Builder().addHeaders(headers).build())
        val target: FutureTarget<Bitmap> = Glide.with(reactApplicationContext)
            .asBitmap()
            .apply(RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    (target as? FutureTarget<Bitmap>)?.let { removeOtherRequest(it) }
                    promise.reject(ERROR_GET_SIZE_FAILURE, e)
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Here the removal sits inside runCatching, so a failure while removing also
                    // rejects the promise.
                    runCatching {
                        (target as? FutureTarget<Bitmap>)?.let { removeOtherRequest(it) }
                        val map = Arguments.createMap()
                        map.putInt("width", resource.width)
                        map.putInt("height", resource.height)
                        promise.resolve(map)
                    }.onFailure {
                        promise.reject(ERROR_GET_SIZE_FAILURE, it)
                    }
                    return true
                }
            })
            .load(urlWithHeaders)
            .submit()
        addOtherRequest(target)
    }

    override fun onHostDestroy() {
        if (scopeDelegate.isInitialized()) {
            scope.cancel()
        }

        // A SparseArray is walked by index; valueAt returns the stored target whatever its key.
        for (i in 0..<fetchRequests.size()) {
            fetchRequests.valueAt(i)?.request?.clear()
        }
        fetchRequests.clear()

        otherRequests.forEach { it.request?.clear() }
        otherRequests.clear()
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onHostPause() {}

    override fun onHostResume() {}

    override fun prefetchImage(uri: String?, requestId: Double, promise: Promise) {
        if (uri?.isEmpty() != false) {
            promise.reject(ERROR_INVALID_URI, "Cannot prefetch an image for an empty URI")
            return
        }
        // Uses the same truncation as abortRequest, so both calls resolve to the same key.
        val requestIdInt = requestId.toInt()
        val target: FutureTarget<Bitmap> = Glide.with(reactApplicationContext)
            .asBitmap()
            .load(uri)
            .apply(RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
            .listener(
                object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The request has finished, so only the map entry is dropped without
                        // cancelling; clearLater releases the bitmap once the callback returns.
                        removeRequest(requestIdInt)
                        clearLater(target)
                        promise.reject(ERROR_PREFETCH_FAILURE, e)
                        return true
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        removeRequest(requestIdInt)
                        clearLater(target)
                        runCatching {
                            promise.resolve(true)
                        }.onFailure { promise.reject(ERROR_PREFETCH_FAILURE, it) }
                        return true
                    }
                },
            )
            .submit()

        addRequest(requestIdInt, target)
    }

    override fun queryCache(uris: ReadableArray, promise: Promise) {
        // The launch runs on Main, so the result map is built and resolved on the main thread;
        // each async inherits that dispatcher while Glide does the loading elsewhere.
        scope.launch(Dispatchers.Main) {
            val result = Arguments.createMap()
            val deferredList = mutableListOf<Deferred<Pair<String, String>?>>()
            for (i in 0..<uris.size()) {
                deferredList.add(
                    async {
                        return@async getUriCache(uris.getString(i))
                    }
                )
            }
            // awaitAll keeps input order. Null results are skipped, so URIs found in neither cache
            // are absent from the map, and a repeated URI just rewrites the same key.
            deferredList.awaitAll().forEach { pair ->
                if (pair == null) return@forEach
                result.putString(pair.first, pair.second)
            }
            promise.resolve(result)
        }
    }

    /**
     * Turns a single Glide load into a suspension that resumes with (uri, "memory"), (uri, "disk")
     * or null. A URI that is not cached is loaded from its source and yields null.
     */
    private suspend fun getUriCache(uri: String): Pair<String, String>? = suspendCancellableCoroutine { impl ->
        // 定义 future 变量
        var future: FutureTarget<Bitmap>? = null

        // 协程被取消时，释放 Glide 任务
        impl.invokeOnCancellation {
            future?.cancel(true)
        }

        // DATA keeps the fetched source bytes on disk, which Glide reports later as
        // DATA_DISK_CACHE.
        future = Glide.with(reactApplicationContext)
            .asBitmap()
            .load(uri)
            .apply(
                // 允许磁盘缓存
                RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA)
            )
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    clearLater(target)
                    // Skips the resume once the coroutine has been cancelled; the query then gets
                    // no value for this URI.
                    if (impl.isActive) {
                        impl.resume(null)
                    }
                    return true
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    clearLater(target)
                    if (!impl.isActive) {
                        // Returning false leaves the resource to Glide's normal target handling,
                        // since there is no longer a waiting caller.
                        return false
                    }
                    // REMOTE, LOCAL and RESOURCE_DISK_CACHE all fall to the else branch, so only
                    // the two cache sources count as cached.
                    when (dataSource) {
                        DataSource.MEMORY_CACHE -> {
                            impl.resume(uri to "memory")
                        }

                        DataSource.DATA_DISK_CACHE -> {
                            impl.resume(uri to "disk")
                        }

                        else -> {
                            impl.resume(null)
                        }
                    }
                    return true
                }
            })
            .submit()
    }

    private fun addOtherRequest(target: FutureTarget<Bitmap>) {
        runOnUiThread {
            // A target whose listener has already run by the time this executes is not added,
            // because nothing would remove it later.
            if (!target.isDone && !target.isCancelled) {
                otherRequests.add(target)
            }
        }
    }

    private fun addRequest(requestId: Int, target: FutureTarget<Bitmap>) {
        runOnUiThread {
            if (!target.isCancelled && !target.isDone) {
                fetchRequests.put(requestId, target)
            }
        }
    }

    /**
     * List removal goes through the main thread, while clearLater releases the Glide resources
     * separately.
     */
    private fun removeOtherRequest(target: FutureTarget<Bitmap>) {
        runOnUiThread {
            otherRequests.remove(target)
        }
        clearLater(target)
    }

    /**
     * Clears a finished target after the current Glide callback returns, releasing its resources.
     */
    private fun clearLater(target: Target<Bitmap>?) {
        Handler(Looper.getMainLooper()).post { Glide.with(reactApplicationContext).clear(target) }
    }

    private fun removeRequest(requestId: Int, clear: Boolean = false) {
        runOnUiThread {
            val target = fetchRequests[requestId]
            fetchRequests.remove(requestId)
            // Reading scope here creates the MainScope if it does not exist yet. After
            // onHostDestroy has cancelled the scope, isActive is false, so an abort only drops the
            // map entry.
            if (clear && scope.isActive) {
                scope.launch(Dispatchers.Main) {
                    // The target is null when the id was never registered or has already been
                    // removed; cancel(true) stops a load that is still running.
                    target?.cancel(true)
                }
            }
        }
    }

    private fun runOnUiThread(runnable: Runnable) {
        // Calls made on the main thread run inline, keeping their order relative to the caller;
        // calls from other threads are queued on mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    companion object {
        const val NAME = "ImageLoader"

        /**
         * These codes are passed to promise.reject and reach JS as the error code.
         */
        private const val ERROR_GET_SIZE_FAILURE = "E_GET_SIZE_FAILURE"
        private const val ERROR_INVALID_URI = "E_INVALID_URI"
        private const val ERROR_PREFETCH_FAILURE = "E_PREFETCH_FAILURE"
    }
}
