/*
 * Supplies fixed application identity values to code that asks for them through IAppId. Each value
 * sits in a private constant field, and every getter returns a field or a literal without
 * computing anything. An instance therefore holds no mutable state, and its methods may be called
 * in any order or from any thread. Several getters share one backing field, so editing a field can
 * change more than one result.
 */
package com.yy.dorlania.appid

import com.yy.mobile.baseapi.IAppId

class BeautyAppId : IAppId {
    private val appKey = "YOUR_APP_KEY"

    /**
     * Backs both getAppName and getSdkAppId, which therefore return the same string.
     */
    private val sdkAppId = "1202669714"
    /**
     * Read here only by getFeedbackAppId.
     */
    private val appName = "DorlaNia-android"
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
    /**
     * Backs both getAppId and getSubAppId.
     */
    private val subAppId = 1150430525
    private val tenantId = 1493236060
    /**
     * serverId, productLine and areaCode hold one equal value in separate fields, so changing one
     * leaves the other two getters unchanged.
     */
    private val serverId = 15013
    private val productLine = 15013
    private val areaCode = 15013
    /**
     * localeId, regionId and osType likewise hold one equal value in three separate fields.
     */
    private val localeId = 22014
    private val regionId = 22014
    private val lineId = 1
    private val platform = 1487765493
    private val networkType = 10776
    private val userAgent = ""
    /**
     * Backs both getApiBaseUrl and getAppSecret.
     */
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
     * Declared Long to match the return type of getBuildTime.
     */
    private val buildTime = 1403569028L
    private val envType = 1211557111
    private val hostName = "beauty"

    override fun getSdkType(): Int {
        return sdkType
    }

    override fun getUserAgent(): String {
        return userAgent
    }


    /**
     * Not an override, so it is reachable only through a BeautyAppId reference; it returns
     * subAppId, the same as getSubAppId.
     */
    fun getAppId(): Int {
        return subAppId
    }

    override fun getSignature(): String {
        return signature
    }

    fun getClientName(): String {
        return appLabel
    }

    override fun getProductId(): Int {
        return productId
    }
    /**
     * Returns sdkAppId rather than the appName field.
     */
    override fun getAppName(): String {
        return sdkAppId
    }

    override fun getAppToken(): String {
        return appToken
    }

    override fun getFlavorId(): Int {
        return flavorId
    }

    override fun getTenantId(): Int {
        return tenantId
    }

    override fun getAreaCode(): Int {
        return areaCode
    }

    override fun getLocaleId(): Int {
        return localeId
    }

    override fun getPackageName(): String {
        return packageName
    }

    override fun getVersionCode(): Int {
        return versionCode
    }

    override fun getClientType(): Int {
        return clientType
    }

    override fun getChannelId(): Int {
        return channelId
    }

    override fun getMarketId(): Int {
        return marketId
    }

    override fun getSourceId(): Int {
        return sourceId
    }

    override fun getDeviceId(): String {
        return deviceId
    }

    override fun getOsType(): Int {
        return osType
    }

    override fun getTerminalType(): Int {
        return terminalType
    }

    override fun getSdkVersion(): Int {
        return sdkVersion
    }

    override fun getProductLine(): Int {
        return productLine
    }

    override fun getLineId(): Int {
        return lineId
    }

    override fun getRegionId(): Int {
        return regionId
    }

    override fun getServerId(): Int {
        return serverId
    }

    override fun getAppChannel(): String {

        return appChannel
    }

    override fun getPlatform(): Int {
        return platform
    }

    override fun getNetworkType(): Int {
        return networkType
    }

    override fun getApiBaseUrl(): String {

        return apiBaseUrl
    }

    override fun getBuildType(): Int {
        return buildType
    }

    override fun getBuildTime(): Long {
        return buildTime
    }

    override fun getAppKey(): String {
        return appKey
    }

    override fun getAppType(): Int {
        return appType
    }

    override fun getAppVersionName(): String {
        return appVersionName
    }

    fun getSdkAppId(): String {
        return sdkAppId
    }

    override fun getDebugUrl(): String {
        return debugUrl
    }

    override fun getEnvType(): Int {
        return envType
    }

    /**
     * Returns a literal, so editing the hostName field does not change this result.
     */
    override fun getHostName(): String {
        return "beauty"
    }

    /**
     * Gives the same string as getApiBaseUrl.
     */
    override fun getAppSecret(): String = apiBaseUrl

    override fun getSubAppId(): Int = subAppId

    override fun getAppLabel(): String = appLabel

    /**
     * Not declared by IAppId; the only method here that exposes appName.
     */
    fun getFeedbackAppId(): String = appName
}
