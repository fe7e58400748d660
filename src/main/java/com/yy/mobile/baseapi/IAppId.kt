package com.yy.mobile.baseapi

/**
 * AppId forwards every member of this interface to the implementation given to it. That
 * implementation is the only source of these values.
 */
interface IAppId {
    val appKey: String

    /**
     * app类型
     */
    val appType: Int

    val appSecret: String

    val platform: Int

    /**
     * app渠道id
     */
    val channelId: Int

    /**
     * app版本code
     */
    val versionCode: Int

    /**
     * app版本类型
     */
    val buildType: Int

    /**
     * app平台sdk版本
     */
    val sdkVersion: Int

    /**
     * app版本名
     */
    val appVersionName: String

    /**
     * app包名
     */
    val packageName: String

    /**
     * app操作系统
     */
    val osType: Int

    /**
     * app网络类型
     */
    val networkType: Int

    /**
     * app子平台ID
     */
    val subAppId: Int

    /**
     * 业务后台接口接入域名，debug 包下使用 debugUrl
     */
    val apiBaseUrl: String

    /**
     * 终端类型
     */
    val terminalType: Int

    /**
     * 产品ID
     */
    val productId: Int

    /**
     * 客户端 FlavorID
     */
    val flavorId: Int

    /**
     * 服务地区
     */
    val regionId: Int

    val lineId: Int

    /**
     * 主机名
     */
    val hostName: String

    /**
     * UserAgent
     */
    val userAgent: String

    val sourceId: Int

    /**
     * 接入的证书指纹
     */
    val signature: String

    /**
     * 构建时间
     */
    val buildTime: Long

    val serverId: Int

    /**
     * Read by AppId.apiBaseUrl only when BasicConfig reports a debuggable build. Otherwise it is
     * returned only when asked for directly.
     */
    val debugUrl: String

    /**
     * 子租户TID
     */
    val tenantId: Int

    /**
     * 语言样式
     */
    val localeId: Int

    /**
     * 区域码
     */
    val areaCode: Int

    val clientType: Int

    val deviceId: String

    val marketId: Int

    val appName: String

    val appChannel: String

    val appToken: String

    val sdkType: Int

    val appLabel: String

    val productLine: Int

    val envType: Int
}
