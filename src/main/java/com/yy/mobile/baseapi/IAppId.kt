/*
 * Declares the app, build, device and account values that AppId exposes; AppId forwards each call
 * to an implementation registered through AppId.setAppId, so that implementation must supply every
 * member.
 */
package com.yy.mobile.baseapi

/**
 * Every member is declared with a non-null String, Int or Long return type, so Kotlin
 * implementations cannot return null from any of them.
 */
interface IAppId {
    fun getAppKey(): String

    /**
     * app类型
     */
    fun getAppType(): Int

    fun getAppSecret(): String

    fun getPlatform(): Int

    /**
     * app渠道id
     */
    fun getChannelId(): Int

    /**
     * app版本code
     */
    fun getVersionCode(): Int

    /**
     * app版本类型
     */
    fun getBuildType(): Int

    /**
     * app平台sdk版本
     */
    fun getSdkVersion(): Int

    /**
     * app版本名
     */
    fun getAppVersionName(): String

    /**
     * app包名
     */
    fun getPackageName(): String

    /**
     * app操作系统
     */
    fun getOsType(): Int

    /**
     * app网络类型
     */
    fun getNetworkType(): Int

    /**
     * app子平台ID
     */
    fun getSubAppId(): Int

    /**
     * 业务后台接口接入域名，debug 包下使用 debugUrl
     */
    fun getApiBaseUrl(): String

    /**
     * 终端类型
     */
    fun getTerminalType(): Int

    /**
     * 产品ID
     */
    fun getProductId(): Int

    /**
     * 客户端 FlavorID
     */
    fun getFlavorId(): Int

    /**
     * 服务地区
     */
    fun getRegionId(): Int

    fun getLineId(): Int

    /**
     * 主机名
     */
    fun getHostName(): String

    /**
     * UserAgent
     */
    fun getUserAgent(): String

    fun getSourceId(): Int

    /**
     * 接入的证书指纹
     */
    fun getSignature(): String

    /**
     * 构建时间
     */
    fun getBuildTime(): Long

    fun getServerId(): Int

    /**
     * AppId.getApiBaseUrl returns this value in place of getApiBaseUrl when BasicConfig reports a
     * debuggable build.
     */
    fun getDebugUrl(): String

    /**
     * 子租户TID
     */
    fun getTenantId(): Int

    /**
     * 语言样式
     */
    fun getLocaleId(): Int

    /**
     * 区域码
     */
    fun getAreaCode(): Int

    fun getClientType(): Int

    fun getDeviceId(): String

    fun getMarketId(): Int

    fun getAppName(): String

    fun getAppChannel(): String

    fun getAppToken(): String

    fun getSdkType(): Int

    fun getAppLabel(): String

    fun getProductLine(): Int

    fun getEnvType(): Int
}
