/*
 * Keeps one shared OkHttpClient. getClient builds it on first use and returns that same instance
 * afterwards. peekClient reads it without building one, and replaceClient or setClient swap in
 * another client that later calls return.
 */
package tv.athena.filetransfer.impl.http

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * @description : HttpManager
 * OkHttpClient 的管理
 *
 */
object HttpManager {
    private var connectTimeoutMillis: Long = 60000L
    private var readTimeoutMillis: Long = 2 * 60000L// 120s
    private var writeTimeoutMillis: Long = 60000L
    private var client: OkHttpClient? = null

    private fun createClient() = OkHttpClient.Builder().apply {
        followRedirects(true)
        retryOnConnectionFailure(true)
        // These timeouts apply only to clients built here. A client handed to replaceClient or
        // setClient keeps its own settings.
        connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
        readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
        writeTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS)
        // 重试拦截器仅被创建，未注册到 client
        RetryIntercepter(maxRetryCount = 3)
    }.build().also {
        client = it
    }

    /**
     * 获取调用请求
     * @return OkHttpClient?
     */
    fun getClient(): OkHttpClient? {
        if (client == null) {
            synchronized(OkHttpClient::class.java) {
                // Checked again inside the lock so two threads that both pass the first check
                // build only one client.
                if (client == null) {
                    client = createClient()
                }
            }
        }
        return client
    }

    /**
     * Peek OkHttpClient
     * @return OkHttpClient?
     */
    fun peekClient() = client

    fun replaceClient(httpClient: OkHttpClient) {
        if (httpClient == client) {
            return
        }
        client = httpClient
    }

    /**
     * Set OkHttpClient
     * @param client the new client
     */
    fun setClient(client: OkHttpClient?) {
        // Passing null makes the next getClient build a fresh client.
        this.client = client
    }
}
