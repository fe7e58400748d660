package tv.athena.http.api

import java.util.concurrent.TimeUnit

/**
 * config() returns a builder whose apply() yields the service; create() and buildRequest() are
 * then called on that service.
 */
interface IHttpService {
    /**
     * Every setter returns IHttpConfig so settings chain in one expression, ending with apply().
     */
    interface IHttpConfig {
        /**
         * Maps a key to a base url.
         *
         * @param key key of the mapping
         * @param url base url
         */
        fun putBaseUrlMapping(key: String, url: String): IHttpConfig

        /**
         * Whether requests are logged.
         *
         * @param useLog True is logged, false is not logged.
         */
        fun useLog(useLog: Boolean): IHttpConfig

        /**
         * Whether the current request uses caching, true-use, false-No
         *
         * @param useCache True use caching, false not use caching.
         */
        fun useCache(useCache: Boolean): IHttpConfig

        /**
         * Caching time
         *
         * @param maxAge Caching time
         */
        fun setCacheMaxAge(maxAge: Long): IHttpConfig

        fun setCurrentRetryCount(retryCount: Int): IHttpConfig

        /**
         * Determine if the protocol is converted to HTTPS
         *
         * @param convertToHttps true to convert to HTTPS
         */
        fun convertToHttps(convertToHttps: Boolean): IHttpConfig

        /**
         * vararg lets several interceptors be added in one call; an empty call adds none.
         */
        fun addRequestInterceptor(vararg requestInterceptor: IRequestInterceptor): IHttpConfig

        fun addResponseInterceptor(vararg interceptor: IResponseInterceptor): IHttpConfig


        /**
         * Set the timeout value for the initial link
         *
         * @param connTimeOut  time value
         * @param unit  default [TimeUnit.SECONDS]
         */
        fun setConnectTimeout(connTimeOut: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig


        /**
         * Sets the return code used for metrics reporting.
         */
        fun reportMatrixReturnCode(sCode: Int): IHttpConfig


        fun dns(dns: IDns): IHttpConfig

        fun addRequestAdapterFactory(requestAdapterFactory: RequestAdapter.Factory): IHttpConfig

        /**
         * Like setConnectTimeout, the unit defaults to seconds, so readTimeout(10) means ten
         * seconds.
         */
        fun readTimeout(timeout: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig

        fun writeTimeout(timeout: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig

        fun apply(): IHttpService
    }

    fun config(): IHttpConfig

    fun <T> create(service: Class<T>): T

    fun <T> buildRequest(resultType: Class<T>): IRequest<T>
}
