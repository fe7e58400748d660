/*
 * Creates the OkHttpClient for React Native's networking from a builder obtained from the injected
 * IRnHttpProxy.
 */
package com.yy.mobile.reactnative.manager

import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.ReactCookieJarContainer
import com.yy.mobile.reactnative.manager.config.IRnHttpProxy
import okhttp3.OkHttpClient

/**
 * Description：为RN网络模块构造OkHttpClient，并设置ReactCookieJarContainer
 */
class YYRnOkHttpClientFactory(private val httpProxy: IRnHttpProxy) :
    OkHttpClientFactory {

    /**
     * Each call gets its own builder and a new, empty cookie jar container.
     */
    override fun createNewNetworkModuleClient(): OkHttpClient {
        return httpProxy.createOkHttpClientBuilder(true)
            .cookieJar(ReactCookieJarContainer())
            .build()
    }

}
