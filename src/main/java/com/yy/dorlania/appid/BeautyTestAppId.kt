/*
 * Supplies a second fixed set of IAppId values with the same field layout as BeautyAppId. Most
 * fields equal their BeautyAppId counterparts. appName, networkType and buildTime differ,
 * getSdkType returns a literal, and there is no getFeedbackAppId. As in BeautyAppId, several
 * getters share one backing field and nothing is computed or mutated, so call order does not
 * matter.
 */
package com.yy.dorlania.appid

import com.yy.mobile.baseapi.IAppId

class BeautyTestAppId : IAppId {
    private val appKey = "YOUR_APP_KEY"

    private val sdkAppId = "1202669714"
    private val appName = "yyaimr-android"
    private val appType = 61
    private val sdkType = 1
    private val productId = 10002
    private val flavorId = 100
    private val debugUrl = "YOUR_APP_SIGN_KEY"
    private val appToken = "yym461and"
    private val appChannel = ""
    /**
     * Backs both getClientName and getAppLabel.
     */
    private val appLabel = "DorlaNia-android"
    private val signature = "1403569028"
    private val appVersionName = "yygcmobile"
    private val packageName = "beautym"
    private val deviceId = "YOUR_WECHAT_APP_ID"
    private val versionCode = 10002
    private val subAppId = 1150430525
    private val tenantId = 1493236060
    private val serverId = 15013
    private val productLine = 15013
    private val areaCode = 15013
    private val localeId = 22014
    private val regionId = 22014
    private val lineId = 1
    private val platform = 1487765493
    /**
     * One of three fields whose value differs from BeautyAppId; the other two are appName and
     * buildTime.
     */
    private val networkType = 60534
    private val userAgent = ""
    private val apiBaseUrl = "YOUR_APP_SECRET"
    private val sourceId = 1
    private val osType = 22014
    private val terminalType = 1
    private val marketId = 1448821636
    private val clientType = 1197723930
    private val sdkVersion = 61
    private val channelId = 6410
    private val buildType = 1512364964
    /**
     * Differs from buildTime in BeautyAppId; getBuildTime infers its Long return type from this
     * field.
     */
    private val buildTime = 1202669714L
    private val envType = 1211557111
    private val hostName = "beauty"

    /**
     * Returns the literal 1 instead of reading sdkType, which holds the same value, so editing
     * that field alone has no effect here.
     */
    override fun getSdkType(): Int = 1

    /**
     * Not an override; gives subAppId, the same as getSubAppId.
     */
    fun getAppId(): Int = subAppId

    override fun getSignature(): String = signature

    fun getClientName(): String = appLabel

    override fun getProductId(): Int = productId

    /**
     * Returns sdkAppId, not the appName field, matching BeautyAppId.
     */
    override fun getAppName(): String = sdkAppId

    override fun getAppToken(): String = appToken

    override fun getFlavorId(): Int = flavorId

    override fun getTenantId(): Int = tenantId

    override fun getAreaCode(): Int = areaCode


    override fun getLocaleId(): Int = localeId

    override fun getPackageName(): String = packageName

    override fun getVersionCode(): Int = versionCode

    override fun getClientType(): Int = clientType

    override fun getChannelId(): Int = channelId

    override fun getMarketId(): Int = marketId

    override fun getSourceId(): Int = sourceId

    override fun getDeviceId(): String = deviceId

    override fun getOsType(): Int = osType

    override fun getTerminalType(): Int = terminalType

    override fun getSdkVersion(): Int = sdkVersion

    override fun getProductLine(): Int = productLine

    override fun getLineId(): Int = lineId

    override fun getRegionId(): Int = regionId

    override fun getServerId(): Int = serverId

    override fun getAppChannel(): String = appChannel

    override fun getPlatform(): Int = platform

    override fun getNetworkType(): Int = networkType

    override fun getApiBaseUrl(): String = apiBaseUrl

    override fun getUserAgent(): String = userAgent

    override fun getBuildType(): Int = buildType

    /**
     * No declared type; Kotlin infers Long from buildTime.
     */
    override fun getBuildTime() = buildTime

    override fun getAppKey(): String = appKey

    override fun getAppType(): Int = appType

    override fun getAppVersionName(): String = appVersionName

    fun getSdkAppId(): String = sdkAppId

    override fun getDebugUrl(): String = debugUrl

    override fun getEnvType(): Int = envType

    /**
     * Returns a literal equal to hostName; editing the field does not change it.
     */
    override fun getHostName(): String {
        return "beauty"
    }

    /**
     * Shares apiBaseUrl with getApiBaseUrl, so both give one string.
     */
    override fun getAppSecret(): String = apiBaseUrl

    override fun getSubAppId(): Int = subAppId

    override fun getAppLabel(): String = appLabel
}
