/*
 * Chooses which SharedPreferences file the SDK uses from the injected context and BeautyMode, and
 * adds a boolean read that cannot throw. getDefaultSharedPreferences goes through
 * SafeContextWrapper, so with no context injected it gets a FakeSharedPreferences instead of
 * crashing.
 */
package tv.athena.live.beauty.utils

import android.content.Context
import android.content.SharedPreferences
import tv.athena.live.beauty.core.api.bean.BeautyMode

private const val TAG = "SPUtils"

/**
 * 读取 Boolean，出错时返回 false
 */
fun SharedPreferences.getBooleanSafe(key: String, del: Boolean): Boolean {
    return try {
        getBoolean(key, del)
    } catch (e: Exception) {
        LogWrapper.info("sharedPreferences", "getBooleanSafe: error: $e")
        false
    }
}


fun getDefaultSharedPreferences(): SharedPreferences {
    return getSharedPreferences(safeContextWrapper.getContext(), getInjectBeautyMode())
}

fun getSharedPreferences(context: Context?, beautyMode: BeautyMode?): SharedPreferences {
    if (context == null) {
        LogWrapper.info(TAG, "sharedPreferences context==null")
        return FakeSharedPreferences()
    }
    // Only BDGASSIST uses "entShowLive". Every other mode, null included, shares "CommonPref".
    val sharedPreferences = if (beautyMode == BeautyMode.BDGASSIST) {
        context.getSharedPreferences("entShowLive", Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS)
    } else {
        context.getSharedPreferences("CommonPref", Context.MODE_PRIVATE or Context.MODE_MULTI_PROCESS)
    }
    return sharedPreferences
}
