/*
 * Supplies web pages with a JSON bundle of app, device, account and network parameters through the
 * data module's getCommonParam bridge method. The first call builds a CommonParam and caches it in
 * this instance. Later calls reuse it and refresh only the login uid, the operator code and the
 * network code. Device identifiers pass through CommonParamUtil.encodeParam before being stored,
 * and the resulting JSON is both sent to the JavaScript callback and returned.
 */
package com.duowan.companion.webview.method.data

import android.net.ConnectivityManager
import android.os.Build
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.AppMetaDataUtil
import com.yy.mobile.util.AppidPlatform
import com.yy.mobile.util.DontProguardClass
import com.yy.mobile.util.IdentifyIdUtils
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.NetworkUtils
import com.yy.mobile.util.TelephonyUtils
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.garvato.core.utils.CommonParamUtil

class GetCommonParam {

    companion object {
        private const val TAG = "GetCommonParam"

        private const val description = "获取通用参数"
    }

    /**
     * Serialized to JSON by property name, so renaming a property changes the key the page reads;
     * yv is always "1", and uid, ispType and netType are the only fields rewritten after creation.
     */
    @DontProguardClass
    data class CommonParam(
            var appid: String = "",
            val yv: String = "1",
            var uid: String = "",
            val hdid: String = "",
            val y0: String = "",
            val y1: String = "",
            val y11: String = "",
            val y12: String = "",
            val y20: String = "",
            val osVersion: String = "",
            val appName: String = "",
            val appVersion: String = "",
            val channel: String = "",
            var ispType: String = "",
            var netType: String = "",
            var version: String = "",
            var market: String = ""
    )

    /**
     * Null until the first initCommonParam call; after that it holds the cached bundle for as long
     * as this instance lives.
     */
    private var commonParam: CommonParam? = null

    private fun encode(value: String): String {
        return CommonParamUtil.encodeParam(value)
    }

    private fun initCommonParam() {
        if (commonParam == null) {
            val appid=AppidPlatform.getYyAppId();
            // Logged-out users are reported with uid "0" rather than an empty string.
            val uid = if (LoginUtil.isLoggedIn()) LoginUtil.getLoggedUid().toString() else "0"
            val hdid = MiscUtils.getHdid()
            val imei = encode(IdentifyIdUtils.getImei())
            val mac =  encode(NetworkUtils.getMac(BasicConfig.getInstance().appContext))
            val phoneModel = encode(CommonParamUtil.getModel())
            val platform = encode("android")
            val deviceId = encode(IdentifyIdUtils.getAndroidId())
            val osVersion = Build.VERSION.RELEASE
            val appName = "yyhdand"
            val appVersion = VersionUtil.getLocalVer(BasicConfig.getInstance().appContext).versionNameWithoutSnapshot
            val channel = AppMetaDataUtil.getChannelID(BasicConfig.getInstance().appContext)

            val ispType = getIspType().toString()
            val netType = getNetType().toString()
            val version = VersionUtil.getLocalVer(BasicConfig.getInstance().appContext).versionNameWithoutSnapshot
            val market = AppMetaDataUtil.getChannelID(BasicConfig.getInstance().appContext)
            // Arguments are positional: the encoded imei, mac, model, platform and Android id land
            // in y0, y1, y11, y12 and y20, while appVersion and version, and channel and market,
            // each receive the same value.
            commonParam = CommonParam(appid, "1",
                    uid, hdid, imei, mac, phoneModel, platform, deviceId,

                             osVersion, appName, appVersion, channel,ispType,netType,version,market)

        } else {
            // Only these three values change between calls; every other field keeps what the first
            // call captured, such as the channel or app version read at that time.
            commonParam?.uid = if (LoginUtil.isLoggedIn()) LoginUtil.getLoggedUid().toString() else "0"
            commonParam?.ispType = getIspType().toString()
            commonParam?.netType = getNetType().toString()
        }
    }

    fun getIspType():Int
    {
        // Maps the operator string to a numeric code: "CMCC" gives 1, "UNICOM" 2, "CTL" 3, and any
        // other string gives 4.
        val isp = when (NetworkUtils.getOperator(BasicConfig.getInstance().appContext)) {
            "CMCC" -> {
                1
            }
            "UNICOM" -> {
                2
            }
            "CTL" -> {
                3
            }
            else -> {
                4
            }
        }
        return isp
    }
    fun getNetType():Int
    {
        var type = 1
        // Only Wi-Fi is distinguished: ConnectivityManager.TYPE_WIFI yields 2 and any other value
        // returned by NetworkUtils yields 1.
        if (NetworkUtils.getNetworkType(BasicConfig.getInstance().appContext)== ConnectivityManager.TYPE_WIFI)
        {
            type = 2
        }else{
            type =1
        }
        return type
    }


    @JsMethod(methodName = "getCommonParam", module = "data", description = description)
    fun getCommonParam(@Param(type = ParamType.JS_CALLBACK) call: IApiModule.IJSCallback?): String {
        MLog.logInfo(TAG, "getCommonParam start")

        // Runs before serializing so that commonParam is non-null and its uid and network codes
        // are current.
        initCommonParam()
        val json = JsonParser.toJson(commonParam)
        MLog.logInfo(TAG, "getCommonParam json = ${json}")

        if(call!=null) {
            // the JSON is handed to the page as a quoted string
            call.invokeCallback("'" + json + "'")
        }

        // The same JSON is returned without the quotes, whether or not a callback was given.
        return json
    }
}
