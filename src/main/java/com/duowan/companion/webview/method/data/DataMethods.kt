/*
 * Answers a page's "data" module calls about the host app, the device and values the page stored
 * earlier. Most methods run their lookup through read, which turns a null or a thrown error into
 * "". They then hand the value to answer, which logs it, passes it to the callback as quoted JSON
 * and returns its text. Values stored with persistWebData go to the shared CommonPref under the
 * "web_data_" prefix plus the page's key, and getWebDataFromDisk finds them there again.
 * getHttpHeader builds its JSON itself, and getHostName and isMainland differ in how they read.
 */
package com.duowan.companion.webview.method.data

import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import com.duowan.companion.webview.method.answerJs
import com.duowan.companion.webview.method.readOrEmpty
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.util.AppidPlatform
import com.yy.mobile.baseapi.HostName
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.MYRegionUtils2
import com.yy.mobile.util.TelephonyCache
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import org.json.JSONObject
import com.garvato.core.utils.CommonParamUtil

/**
 * The "data" module's answers about the host app and the page's own stored data: each gives its
 * value to the callback as JSON and returns it as text; a value that can't be read is "".
 */
class DataMethods {
    /**
     * Read afresh on each use. When the app context is null, every lookup below that needs it
     * yields null, which read turns into "".
     */
    private val context: Context? get() = BasicConfig.getInstance().appContext

    private fun answer(name: String, value: Any, callback: IApiModule.IJSCallback?) = answerJs(TAG, name, value, callback)

    private fun read(block: () -> Any?) = readOrEmpty(TAG, block)

    /**
     * Returns "" for a null or empty params string, and optString gives "" for a missing key.
     * Other text is parsed as JSON on every call, so malformed params throw; each caller here
     * calls it inside read, so that throw ends as an "" answer.
     */
    private fun param(params: String?, key: String): String =
        if (params.isNullOrEmpty()) "" else JSONObject(params).optString(key)

    @JsMethod(methodName = "getAppId", module = "data", description = "应用appid")
    fun getAppId(@Param(type = ParamType.JSON_PARAM) params: String?,
                 @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("getAppId", read { AppidPlatform.getYyAppId() }, callback)

    @JsMethod(methodName = "getHostVersion", module = "data", description = "宿主版本")
    fun getHostVersion(@Param(type = ParamType.JSON_PARAM) params: String?,
                       @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("getHostVersion", read { context?.let { VersionUtil.getLocalVer(it).versionName } }, callback)

    /**
     * The raw versionCode is answered rather than its string, so the page gets the number while
     * the return value is its decimal text; "" when the context is missing.
     */
    @JsMethod(methodName = "getHostVersionCode", module = "data", description = "宿主版本号")
    fun getHostVersionCode(@Param(type = ParamType.JSON_PARAM) params: String?,
                           @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("getHostVersionCode", read { context?.let { VersionUtil.getLocalVer(it).versionCode } }, callback)

    /**
     * This value is not fetched through read, so a throw from HostName.getHostName reaches the
     * bridge instead of becoming "".
     */
    @JsMethod(methodName = "getHostName", module = "data", description = "宿主名称")
    fun getHostName(@Param(type = ParamType.JSON_PARAM) params: String?,
                    @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("getHostName", HostName.getHostName(), callback)

    @JsMethod(methodName = "getMac", module = "data", description = "mac地址")
    fun getMac(@Param(type = ParamType.JSON_PARAM) params: String?,
               @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("getMac", read {
            // A safe cast: a service that is not a WifiManager, or a null context, gives null and
            // so an "" answer.
            val wifi = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            wifi?.let { TelephonyCache.getMacAddress(it.connectionInfo) }
        }, callback)

    /**
     * Looks up "web_data_" plus the page's key; for example {"key":"score"} reads
     * "web_data_score". A key never stored answers the default "".
     */
    @JsMethod(methodName = "getWebDataFromDisk", module = "data", description = "读取web持久化数据")
    fun getWebDataFromDisk(@Param(type = ParamType.JSON_PARAM) params: String?,
                           @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("getWebDataFromDisk", read { CommonPref.getInstance().getString(WEB_DATA + param(params, "key"), "") }, callback)

    @JsMethod(methodName = "persistWebData", module = "data", description = "web数据持久化")
    fun persistWebData(@Param(type = ParamType.JSON_PARAM) params: String?,
                       @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("persistWebData", read {
            // Stores under the same prefixed key getWebDataFromDisk reads. A missing "value" is
            // stored as "", and a missing "key" stores under "web_data_" alone.
            CommonPref.getInstance().putString(WEB_DATA + param(params, "key"), param(params, "value"))
            // The answer is true once the write call returns; a throw from parsing or storing
            // makes it "" instead.
            true
        }, callback)

    @JsMethod(methodName = "getHttpHeader", module = "data", description = "公共请求参数")
    fun getHttpHeader(@Param(type = ParamType.JSON_PARAM) params: String?,
                      @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?): String {
        // When building the common params throws, header is "", and that empty string is what gets
        // serialized and sent.
        val header = read { CommonParamUtil.buildCommonParams().stringParams }
        MLog.logInfo(TAG, "getHttpHeader: $header")
        // Serialized once and used both for the callback, wrapped in single quotes as answer does,
        // and as the return value. So here the caller gets the JSON text, not toString of the
        // value.
        val json = JsonParser.toJson(header)
        callback?.invokeCallback("'$json'")
        return json
    }

    @JsMethod(methodName = "isPlatformInstalled", module = "data", description = "第三方平台是否安装")
    fun isPlatformInstalled(@Param(type = ParamType.JSON_PARAM) params: String?,
                            @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("isPlatformInstalled", read {
            val platform = param(params, "platform")
            // Known names are matched without regard to case; for example "QQ" becomes "qq" and
            // maps to its package. Any other text is taken as a package name itself.
            val packageName = PLATFORMS[platform.lowercase()] ?: platform
            try {
                // A null context gives null != null, so false; a package the system does not know
                // throws NameNotFoundException, also false.
                context?.packageManager?.getPackageInfo(packageName, 0) != null
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }, callback)

    /**
     * Answers the simple class name of the current activity, such as "MainActivity", or "" when
     * there is none.
     */
    @JsMethod(methodName = "currenPageName", module = "data", description = "当前页面名称")
    fun currenPageName(@Param(type = ParamType.JSON_PARAM) params: String?,
                       @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("currenPageName", read { YYActivityManager.INSTANCE.getCurrentActivity()?.javaClass?.simpleName }, callback)

    @JsMethod(methodName = "isMainland", module = "data", description = "是否在大陆")
    fun isMainland(@Param(type = ParamType.JSON_PARAM) params: String?,
                   @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?) =
        answer("isMainland", read { MYRegionUtils2.isMainlandNow() }, callback)

    companion object {
        private const val TAG = "DataMethods"
        // Prefix put before every page key. persistWebData and getWebDataFromDisk must share it
        // for a stored value to be found.
        private const val WEB_DATA = "web_data_"
        // Short platform names a page may pass to isPlatformInstalled, each mapped to the package
        // name looked up in the package manager.
        private val PLATFORMS = mapOf(
            "wechat" to "com.tencent.mm",
            "qq" to "com.tencent.mobileqq",
            "weibo" to "com.sina.weibo"
        )
    }
}
