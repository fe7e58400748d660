/*
 * Answers a page's "device" module calls about the app version, device ids, the system and the
 * network. Each lookup that needs a context goes through read, which supplies the app context and
 * turns a missing context, a null value or a thrown error into "". answer then logs the value,
 * passes it to the callback as quoted JSON and returns its text. deviceInfo reuses seven of these
 * methods without a callback to build one combined object.
 */
package com.duowan.companion.webview.method.device

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import com.duowan.companion.webview.method.answerJs
import com.duowan.companion.webview.method.readOrEmpty
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.NetworkUtils
import com.yy.mobile.util.TelephonyCache
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog

/**
 * The "device" module's answers about the app and the phone: each gives its value to the callback
 * as JSON and returns it as text; a value that can't be read is "".
 */
class DeviceMethods {
    /**
     * Read afresh on each call; when it is null, read skips the block and answers "".
     */
    private val context: Context? get() = BasicConfig.getInstance().appContext

    private fun answer(name: String, value: Any, callback: IApiModule.IJSCallback?) = answerJs(TAG, name, value, callback)

    /**
     * The block gets the non-null context as its argument and must give a String, so each lookup
     * converts its value to text itself.
     */
    private fun read(block: (Context) -> String?) = readOrEmpty(TAG) { context?.let(block) }

    @JsMethod(methodName = "appVersion", module = "device", description = "应用版本号")
    fun appVersion(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("appVersion", read { VersionUtil.getLocalVer(it).versionName }, callback)

    /**
     * versionCode is turned into text here because read's block must return a String.
     */
    @JsMethod(methodName = "appBuild", module = "device", description = "应用构建号")
    fun appBuild(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("appBuild", read { VersionUtil.getLocalVer(it).versionCode.toString() }, callback)

    @JsMethod(methodName = "hdid", module = "device", description = "设备hdid")
    fun getHdid(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("hdid", read { HiidoSDK.instance().getHdid(it) }, callback)

    @JsMethod(methodName = "systemName", module = "device", description = "系统名称")
    fun systemName(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("systemName", "Android", callback)

    /**
     * Taken directly, not through read; a null release becomes "" before it reaches answer, which
     * needs a non-null value.
     */
    @JsMethod(methodName = "systemVersion", module = "device", description = "系统版本")
    fun systemVersion(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("systemVersion", Build.VERSION.RELEASE ?: "", callback)

    @JsMethod(methodName = "networkStatus", module = "device", description = "网络状态")
    fun networkStatus(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("networkStatus", read { NetworkUtils.getNetworkName(it) }, callback)

    @JsMethod(methodName = "deviceMac", module = "device", description = "设备mac地址")
    fun deviceMac(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("deviceMac", read {
            // A hard cast: if the service is not a WifiManager, the ClassCastException is caught
            // by read and the answer is "".
            val wifi = it.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            TelephonyCache.getMacAddress(wifi.connectionInfo)
        }, callback)

    /**
     * Taken directly like systemVersion; a null model is answered as "".
     */
    @JsMethod(methodName = "deviceName", module = "device", description = "设备型号")
    fun deviceName(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("deviceName", Build.MODEL ?: "", callback)

    @JsMethod(methodName = "imei", module = "device", description = "设备imei")
    fun imei(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("imei", read { TelephonyCache.getImeiOrEmpty(it) }, callback)

    @JsMethod(methodName = "deviceInfo", module = "device", description = "设备信息")
    fun deviceInfo(@Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        // Each call passes a null callback, so it only logs and returns its text, and the page
        // gets a single callback for the whole object. linkedMapOf keeps insertion order, so the
        // JSON keys appear in this order. deviceMac and imei are not included.
        val info = linkedMapOf(
            "appVersion" to appVersion(null), "appBuild" to appBuild(null), "hdid" to getHdid(null),
            "systemName" to systemName(null), "systemVersion" to systemVersion(null),
            "networkStatus" to networkStatus(null), "deviceName" to deviceName(null)
        )
        // The same map is serialized for the callback, wrapped in single quotes, and again for the
        // return value.
        callback?.invokeCallback("'" + JsonParser.toJson(info) + "'")
        return JsonParser.toJson(info)
    }

    companion object {
        private const val TAG = "DeviceMethods"
    }
}
