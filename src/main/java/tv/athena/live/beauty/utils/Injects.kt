/*
 * Holds the beauty SDK's process-wide injected state as top-level properties: the host Context, a
 * ready flag, the BeautyMode and two optional cache directory paths. Each setter stores its value
 * and logs it. Each getter returns whatever was last set, or null or false before any set.
 * beautyInjectContext must be assigned before injectContext or SafeContextWrapper reads it.
 */
package tv.athena.live.beauty.utils

import android.content.Context
import android.content.ContextWrapper
import app.log.LogHelper
import tv.athena.live.beauty.core.api.bean.BeautyMode

private val TAG = "Injects"

/**
 * Reading this lateinit before assignment throws UninitializedPropertyAccessException.
 * SafeContextWrapper catches that and falls back, but injectContext does not.
 */
lateinit var beautyInjectContext: Context

/**
 * The injected context as a wrapper, for callers that reach its base context (the Application is one).
 */
val injectContext: ContextWrapper
    get() = beautyInjectContext as? ContextWrapper ?: ContextWrapper(beautyInjectContext)

private var isReady: Boolean = false

private var injectBeautyMode: BeautyMode? = null

private var outEffectCacheRootDirPath: String? = null
private var outSentinelEffectCacheDirPath: String? = null

fun getInjectBeautyMode(): BeautyMode? {
    return injectBeautyMode
}

val safeContextWrapper = SafeContextWrapper()

fun isReady() = isReady

fun getOutEffectCacheRootDirPath(): String? {
    return outEffectCacheRootDirPath
}

fun getOutSentinelEffectCacheDirPath(): String? {
    return outSentinelEffectCacheDirPath
}

fun setReady(value: Boolean) {
    isReady = value
}

fun setInjectBeautyMode(mode: BeautyMode?) {
    LogWrapper.info(TAG, "set injectBeautyMode:$mode")
    injectBeautyMode = mode
}

fun setOutEffectCacheRootDirPath(path: String?) {
    LogHelper.logConcatError("set injectOutEffectCacheRootDirPath:", path, TAG)
    outEffectCacheRootDirPath = path
}

fun setOutSentinelEffectCacheDirPath(path: String?) {
    LogHelper.logConcatError("set injectOutSentinelEffectCacheDirPath:", path, TAG)
    outSentinelEffectCacheDirPath = path
}
