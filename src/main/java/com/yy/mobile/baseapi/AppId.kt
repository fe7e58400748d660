package com.yy.mobile.baseapi

import com.yy.mobile.config.BasicConfig

/**
 * Every getter forwards to the instance passed to setAppId, so reading any property before that
 * call throws UninitializedPropertyAccessException.
 */
object AppId : IAppId {

    private lateinit var mAppId: IAppId

    /**
     * Can be called again; later reads then go to the new instance, because nothing is cached
     * here.
     */
    fun setAppId(pAppId: IAppId) {
        mAppId = pAppId
    }

    override val appKey: String
        get() {
            return mAppId.appKey
        }

    override val appType: Int
        get() {
            return mAppId.appType
        }

    override val appSecret: String
        get() {
            return mAppId.appSecret
        }

    override val platform: Int
        get() {
            return mAppId.platform
        }

    override val channelId: Int
        get() {
            return mAppId.channelId
        }

    override val versionCode: Int
        get() {
            return mAppId.versionCode
        }

    override val buildType: Int
        get() {
            return mAppId.buildType
        }

    override val sdkVersion: Int
        get() {
            return mAppId.sdkVersion
        }

    override val appVersionName: String
        get() {
            return mAppId.appVersionName
        }

    override val packageName: String
        get() {
            return mAppId.packageName
        }

    override val osType: Int
        get() {
            return mAppId.osType
        }

    override val networkType: Int
        get() {
            return mAppId.networkType
        }

    override val subAppId: Int
        get() {
            return mAppId.subAppId
        }

    /**
     * isDebuggable is checked on every read. When it is true, mAppId.apiBaseUrl is never
     * consulted, and the result comes from mAppId.debugUrl through the debugUrl getter below.
     */
    override val apiBaseUrl: String
        get() {
            return if (BasicConfig.getInstance().isDebuggable) debugUrl else mAppId.apiBaseUrl
        }

    override val terminalType: Int
        get() {
            return mAppId.terminalType
        }

    override val productId: Int
        get() {
            return mAppId.productId
        }

    override val flavorId: Int
        get() {
            return mAppId.flavorId
        }

    override val regionId: Int
        get() {
            return mAppId.regionId
        }

    override val lineId: Int
        get() {
            return mAppId.lineId
        }

    override val hostName: String
        get() {
            return mAppId.hostName
        }

    override val userAgent: String
        get() {
            return mAppId.userAgent
        }

    override val sourceId: Int
        get() {
            return mAppId.sourceId
        }

    override val signature: String
        get() {
            return mAppId.signature
        }

    override val buildTime: Long
        get() {
            return mAppId.buildTime
        }

    override val serverId: Int
        get() {
            return mAppId.serverId
        }

    /**
     * This is also the apiBaseUrl of debuggable builds, so a change here affects every request
     * base URL in those builds.
     */
    override val debugUrl: String
        get() {
            return mAppId.debugUrl
        }

    override val tenantId: Int
        get() {
            return mAppId.tenantId
        }

    override val localeId: Int
        get() {
            return mAppId.localeId
        }

    override val areaCode: Int
        get() {
            return mAppId.areaCode
        }

    override val clientType: Int
        get() {
            return mAppId.clientType
        }

    override val deviceId: String
        get() {
            return mAppId.deviceId
        }

    override val marketId: Int
        get() {
            return mAppId.marketId
        }

    override val appName: String
        get() {
            return mAppId.appName
        }

    override val appChannel: String
        get() {
            return mAppId.appChannel
        }

    override val appToken: String
        get() {
            return mAppId.appToken
        }

    override val sdkType: Int
        get() {
            return mAppId.sdkType
        }

    override val appLabel: String
        get() {
            return mAppId.appLabel
        }

    override val productLine: Int
        get() {
            return mAppId.productLine
        }

    override val envType: Int
        get() {
            return mAppId.envType
        }

}
