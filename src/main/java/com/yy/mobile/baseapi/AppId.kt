/*
 * Holds one IAppId implementation, registered through setAppId, and answers every IAppId call by
 * forwarding it to that implementation. The only getter that adds logic is getApiBaseUrl. It
 * checks the debuggable flag from BasicConfig and, when that flag is set, returns the debug URL
 * instead of the registered base URL. Because the delegate is a lateinit field, setAppId has to
 * run before any getter, and callers can then read app values through this single object.
 */
package com.yy.mobile.baseapi

import com.yy.mobile.config.BasicConfig

object AppId : IAppId {

    /**
     * Unset until setAppId runs; reading it earlier throws UninitializedPropertyAccessException,
     * so any getter called first fails the same way.
     */
    private lateinit var mAppId: IAppId

    /**
     * Each call replaces the delegate, so later reads go to the newest implementation passed in.
     */
    fun setAppId(pAppId: IAppId) {
        mAppId = pAppId
    }

    override fun getAppKey(): String {
        return mAppId.getAppKey()
    }

    override fun getAppType(): Int {
        return mAppId.getAppType()
    }

    override fun getAppSecret(): String {
        return mAppId.getAppSecret()
    }

    override fun getPlatform(): Int {
        return mAppId.getPlatform()
    }

    override fun getChannelId(): Int {
        return mAppId.getChannelId()
    }

    override fun getVersionCode(): Int {
        return mAppId.getVersionCode()
    }

    override fun getBuildType(): Int {
        return mAppId.getBuildType()
    }

    override fun getSdkVersion(): Int {
        return mAppId.getSdkVersion()
    }

    override fun getAppVersionName(): String {
        return mAppId.getAppVersionName()
    }

    override fun getPackageName(): String {
        return mAppId.getPackageName()
    }

    override fun getOsType(): Int {
        return mAppId.getOsType()
    }

    override fun getNetworkType(): Int {
        return mAppId.getNetworkType()
    }

    override fun getSubAppId(): Int {
        return mAppId.getSubAppId()
    }

    /**
     * With isDebuggable true, the result comes from getDebugUrl, which forwards to the delegate's
     * getDebugUrl, so the delegate's getApiBaseUrl is not called; with it false, the delegate's
     * base URL is returned as is.
     */
    override fun getApiBaseUrl(): String {
        return if (BasicConfig.getInstance().isDebuggable) getDebugUrl() else mAppId.getApiBaseUrl()
    }

    override fun getTerminalType(): Int {
        return mAppId.getTerminalType()
    }

    override fun getProductId(): Int {
        return mAppId.getProductId()
    }

    override fun getFlavorId(): Int {
        return mAppId.getFlavorId()
    }

    override fun getRegionId(): Int {
        return mAppId.getRegionId()
    }

    override fun getLineId(): Int {
        return mAppId.getLineId()
    }

    override fun getHostName(): String {
        return mAppId.getHostName()
    }

    override fun getUserAgent(): String {
        return mAppId.getUserAgent()
    }

    override fun getSourceId(): Int {
        return mAppId.getSourceId()
    }

    override fun getSignature(): String {
        return mAppId.getSignature()
    }

    override fun getBuildTime(): Long {
        return mAppId.getBuildTime()
    }

    override fun getServerId(): Int {
        return mAppId.getServerId()
    }

    /**
     * Besides plain forwarding, this is the source of getApiBaseUrl's result in debuggable builds.
     */
    override fun getDebugUrl(): String {
        return mAppId.getDebugUrl()
    }

    override fun getTenantId(): Int {
        return mAppId.getTenantId()
    }

    override fun getLocaleId(): Int {
        return mAppId.getLocaleId()
    }

    override fun getAreaCode(): Int {
        return mAppId.getAreaCode()
    }

    override fun getClientType(): Int {
        return mAppId.getClientType()
    }

    override fun getDeviceId(): String {
        return mAppId.getDeviceId()
    }

    override fun getMarketId(): Int {
        return mAppId.getMarketId()
    }

    override fun getAppName(): String {
        return mAppId.getAppName()
    }

    override fun getAppChannel(): String {
        return mAppId.getAppChannel()
    }

    override fun getAppToken(): String {
        return mAppId.getAppToken()
    }

    override fun getSdkType(): Int {
        return mAppId.getSdkType()
    }

    override fun getAppLabel(): String {
        return mAppId.getAppLabel()
    }

    override fun getProductLine(): Int {
        return mAppId.getProductLine()
    }

    override fun getEnvType(): Int {
        return mAppId.getEnvType()
    }

}
