/*
 * Locates the animation-player subfolder under the React Native cache directory; getCachePath
 * yields an empty string when that directory is unavailable.
 */
package com.yy.mobile.animationplayer

import com.yy.mobile.reactnative.manager.YYReactInstanceManager

import java.io.File

object PlayerCache {

    @JvmStatic
    fun getCacheDir(): File? {
        return YYReactInstanceManager.getRnCacheDir()?.run { File(this, "animation-player") }
    }

    @JvmStatic
    fun getCachePath(): String {
        return getCacheDir()?.absolutePath ?: ""
    }

}
