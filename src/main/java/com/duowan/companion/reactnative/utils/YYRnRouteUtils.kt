/*
 * Reads React Native launch settings from URI query parameters, whose keys are the constants
 * below, and builds a YYReactNativeLauncher. createLauncherFromUri requires componentName, then
 * picks a bundle source: a numeric bundleId first, otherwise both a common and a business bundle
 * path. It then applies launch options and custom ReactPackage classes, both carried as Base64
 * text, and the optional theme color. Each helper logs or swallows its own parse failures and
 * returns null or an empty result, so a bad optional parameter does not stop the launcher from
 * being built.
 */
package com.duowan.companion.reactnative.utils

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.facebook.react.ReactPackage
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.util.Base64Utils
import com.yy.mobile.util.ColorUtil
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import java.net.URLDecoder

object YYRnRouteUtils {
    private const val TAG = "YYRnRouteUtils"
    //rn组件名,常规
    const val COMPONENT_NAME = "componentName"
    //根据bundleId来启动
    const val BUNDLE_ID = "bundleId"
    //拆包的情况下, 公共bundlePath
    const val COMMON_PATH = "commonPath"
    //拆包的情况下, 业务bundlePath
    const val BIZ_PATH = "bizPath"
    //初始化参数 Base64 Bundle
    const val LAUNCH_OPTIONS = "launch_options"
    //自定义的Package Base64 ArrayList<String>
    const val CUSTOM_PACKAGES = "customPackages"
    //主题色
    const val THEME_COLOR = "themeColor"
    //背景色
    const val BACKGROUND_COLOR = "backgroundColor"


    @JvmStatic
    fun getCustomPackages(uri: Uri): List<Class<out ReactPackage>> {
        val customPackagesStr = uri.getQueryParameter(CUSTOM_PACKAGES)
        if (TextUtils.isEmpty(customPackagesStr)) {
            return emptyList()
        }
        // The parameter is Base64 text decoding to a JSON list of class names; a parse error is
        // logged and the method returns an empty list.
        runCatching {
            JsonParser.parseListFromString(
                decodeBase64Safely(customPackagesStr!!),
                String::class.java
            )
        }.onFailure {
            MLog.logErrorWithThrowable(TAG, "getCustomPackages error", it)
        }.getOrNull()?.let { list ->
            val packages = mutableListOf<Class<out ReactPackage>>()
            list.forEach {packageName->
                runCatching {
                    // Passing false loads each class without running its static initializers; a
                    // name that fails to load is logged and skipped while the rest are still
                    // processed.
                    Class.forName(packageName, false, YYRnRouteUtils::class.java.classLoader)
                }.onFailure {
                    MLog.logErrorWithThrowable(TAG, "addCustomPackage $packageName error", it)
                }.getOrNull()?.let {
                    // Only classes implementing ReactPackage are kept; others are logged and left
                    // out.
                    if (ReactPackage::class.java.isAssignableFrom(it)) {
                        packages.add(it.asSubclass(ReactPackage::class.java))
                    } else {
                        MLog.logInfo(TAG, "addCustomPackage $packageName is not a ReactPackage")
                    }
                }
            }
            return packages
        }
        // Reached when parsing failed and getOrNull gave null.
        return emptyList()
    }

    @JvmStatic
    fun getLaunchOptions(uri: Uri): Bundle? {
        val initialPropertiesStr = uri.getQueryParameter(LAUNCH_OPTIONS)
        if (TextUtils.isEmpty(initialPropertiesStr)) {
            return null
        }
        return JsonUtil.stringToBundle(decodeBase64Safely(initialPropertiesStr!!))
    }

    private fun decodeBase64Safely(params: String):String {
        // A decode failure is logged and replaced by an empty byte array, so callers get an empty
        // string instead of an exception.
        return String(runCatching {
            Base64Utils.decode(params,0)
        }.onFailure {
            RLog.error(TAG, "safeBase64Decode error $params",it)
        }.getOrElse { ByteArray(0) }
            , Charsets.UTF_8)
    }

    @SuppressLint("HandleExceptionCheck")
    fun getBackgroundColor(uri: Uri): Int?{
        val colorStr = uri.getQueryParameter(BACKGROUND_COLOR)
        return if (TextUtils.isEmpty(colorStr)) {
            null
        } else runCatching {
            // A "#" is added only when the value contains none, so "ff0000" becomes "#ff0000"; any
            // parse exception makes the result null.
            if (colorStr!!.contains("#")){
                ColorUtil.parseHexColor(colorStr)
            }else{
                ColorUtil.parseHexColor("#$colorStr")
            }
        }.getOrNull()
    }

    @SuppressLint("HandleExceptionCheck")
    fun getThemeColor(uri: Uri): Int?{
        val colorStr = uri.getQueryParameter(THEME_COLOR)
        return if (TextUtils.isEmpty(colorStr)) {
            null
        } else runCatching {
            // Same rule as the background color: a missing "#" is added, and a parse failure gives
            // null.
            if (colorStr!!.contains("#")){
                ColorUtil.parseHexColor(colorStr)
            }else{
                ColorUtil.parseHexColor("#$colorStr")
            }
        }.getOrNull()
    }

    fun createLauncherFromUri(uri: Uri): YYReactNativeLauncher?{
        MLog.logPrintFormat(
            TAG,
            "uriToRnCompat->uri:%s",
            uri.toString(),
        )
        val componentName = uri.getQueryParameter(COMPONENT_NAME)
        if (TextUtils.isEmpty(componentName)) {
            MLog.logInfo(TAG, "uriToRnCompat not found componentName")
            return null
        }
        // A bundleId that is not an integer, such as "abc", becomes null and the method goes on to
        // the bundle path checks.
        val bundleId = uri.getQueryParameter(BUNDLE_ID)?.toIntOrNull()
        // Both paths are URL-decoded before the emptiness checks below.
        val bizPath = uri.getQueryParameter(BIZ_PATH)?.let(URLDecoder::decode)
        val commonPath = uri.getQueryParameter(COMMON_PATH)?.let(URLDecoder::decode)
        var launcher: YYReactNativeLauncher?
        if (bundleId!=null){
            MLog.logPrintFormat(
                TAG, "uriToRnCompat create with bundleId:%s",bundleId)
            launcher = YYReactNativeLauncher.fromBundleId(bundleId,componentName!!)
        }
        else if (!TextUtils.isEmpty(commonPath)&&!TextUtils.isEmpty(bizPath)){
            MLog.logPrintFormat(
                TAG,
                "uriToRnCompat create with split->commonPath:%s, bizPath:%s",
                commonPath, bizPath
            )
            launcher = YYReactNativeLauncher.fromCommonAndBizBundles(commonPath!!, bizPath!!, componentName!!)
        } else if (!TextUtils.isEmpty(bizPath)){
            MLog.logPrintFormat(
                TAG,"uriToRnCompat create with full->bundlePath:%s",bizPath)
            return null
        } else {
            MLog.logInfo(TAG, "uriToRnCompat create fail")
            return null
        }

        // Launch options, custom packages and theme color are applied only after a launcher
        // exists; a missing or unparsable value is skipped without failing the launch.
        val launchOpt = getLaunchOptions(uri)
        launchOpt?.let { launcher.setInitializeProperties(it) }
        val customPackages = getCustomPackages(uri)
        // Called even when no packages were found, with an empty list.
        launcher.addReactPackages(customPackages)
        val themeColor = getThemeColor(uri)
        themeColor?.let { launcher.setThemeColor(it) }
        return launcher
    }

}
