/*
 * Decides whether the device is a foldable and whether it is currently unfolded.
 * isFoldableFlatScreen first asks isFoldableDevice, which tries the Huawei, OPPO-family and
 * Samsung tests in turn and stops at the first true; only then is the screen size class consulted.
 * Each vendor test first filters on Build.MANUFACTURER or Build.BRAND, so the reflection and model
 * checks run only on that vendor's devices. Nothing is cached, so every call repeats the checks
 * and their logging.
 */
package com.yy.mobile.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.yy.mobile.util.log.MLog

/**
 * 折叠屏设备判断工具类
 */
object LargeScreenUtils {

    private const val logTag = "LargeScreenUtils"

    /**
     * 通过反射读取系统属性
     */
    private fun getSystemProperty(key: String): String {
        // Calls the hidden SystemProperties.get(String) through reflection; if the class or method
        // cannot be found, the stack trace is printed and an empty string is returned, which
        // callers read as the property not being set.
        val result: String
        try {
            val clz: Class<*> = Class.forName("android.os.SystemProperties")
            val method = clz.getDeclaredMethod("get", *arrayOf<Class<*>>(String::class.java))
            result = method.invoke(null, key) as String
            return result
        } catch (t: ClassNotFoundException) {
            t.printStackTrace()
        } catch (t: NoSuchMethodException) {
            t.printStackTrace()
        }
        return ""
    }

    private fun isHuawei(): Boolean {
        return Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
    }

    private fun isHuaweiFoldable(): Boolean {
        if (!isHuawei()) {
            return false
        }
        // Any non-empty value of this property counts as foldable, and its content is not
        // inspected.
        val value = getSystemProperty("ro.config.hw_fold_disp")
        return value.isNotEmpty().also {
            MLog.logInfo(logTag, "is HW Foldable device: $it")
        }
    }

    private fun isFlatScreenModel(activity: Context): Boolean {
        // Only the exact LARGE size class counts as flat, so for example an XLARGE or NORMAL
        // layout returns false and is logged as FOLD.
        val screenLayout: Int = activity.resources.configuration.screenLayout
        // 屏幕尺寸为 LARGE 时视为展开状态
        return if ((screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            MLog.logInfo(logTag, "screen model: FLAT")
            true
        } else {
            MLog.logInfo(logTag, "screen model: FOLD")
            false
        }
    }

    /**
     * 判断是否为 OPPO/OnePlus/realme 品牌
     */
    private fun isOppoBrand(): Boolean {
        val brand = Build.BRAND
        return brand.equals("OPPO", ignoreCase = true) || brand.equals(
            "OnePlus",
            ignoreCase = true
        ) || brand.equals(
            "realme", ignoreCase = true
        )
    }


    private fun isOppoFoldable(): Boolean {
        if (!isOppoBrand()) {
            return false
        }
        // Stays false unless the reflective hasFeature call succeeds and returns a Boolean; a null
        // or non-Boolean result, or any exception from the lookup or invocation, leaves it false,
        // and exceptions are logged.
        var isFoldable = false
        try {
            // 通过 OplusFeatureConfigManager 查询折叠屏特性
            val mOplusFeatureConfigManger =
                Class.forName("com.oplus.content.OplusFeatureConfigManager")
            val invoke = mOplusFeatureConfigManger.getMethod("getInstance")
            val mLocalOplusFeatureConfigManger = invoke.invoke(null)
            val hasFeature = mOplusFeatureConfigManger.getDeclaredMethod(
                "hasFeature", *arrayOf(String::class.java)
            )
            val result = hasFeature.invoke(mLocalOplusFeatureConfigManger, "oplus.hardware.type.fold")
            isFoldable = when (result) {
                is Boolean -> {
                    result
                }

                else -> {
                    false
                }
            }
        } catch (exception: Exception) {
            MLog.logErrorWithThrowable(logTag, "check is Oppo Foldable Device error!", exception)
        }
        MLog.logInfo(logTag, "is OPPO Foldable device: $isFoldable")
        return isFoldable
    }

    private fun isSamsungFoldable(): Boolean {
        if (!isSamsungBrand()) {
            return false
        }
        // This is a substring match on the model name, so any model containing either fragment,
        // with any prefix or suffix, counts as foldable.
        return (Build.MODEL.contains("SM-W202") || Build.MODEL.contains("SM-W9")).also {
            MLog.logInfo(logTag, "is SM Foldable device: $it")
        }
    }

    private fun isSamsungBrand(): Boolean {
        return "samsung".equals(Build.BRAND, ignoreCase = true)
    }

    fun isFoldableDevice(context: Context): Boolean {
        return isHuaweiFoldable() || isOppoFoldable() || isSamsungFoldable()
    }

    /**
     * 是否为折叠屏设备且处于展开状态
     */
    fun isFoldableFlatScreen(context: Context): Boolean {
        if (!isFoldableDevice(context)) {
            return false
        }
        return isFlatScreenModel(context)
    }

}
