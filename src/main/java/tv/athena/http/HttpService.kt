/*
 * Turns annotated service interfaces into request objects and keeps the settings those requests
 * use. create() returns a dynamic proxy, and each call on it that is not an Object method goes
 * through buildMethodRequest. There, method annotations set the request line and parameter
 * annotations fill in the arguments. The first adapter factory that accepts the method's return
 * type then turns the built RequestImpl into the value returned. HttpConfigImpl writes straight
 * into this instance's fields, and apply() hands the configured service to HttpManager.init.
 */
package tv.athena.http

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.net.ProxySelector
import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.http.annotationconverter.AnnotationConverter
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IHttpService.IHttpConfig
import tv.athena.http.api.IRequest
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor
import tv.athena.http.api.RequestAdapter
import tv.athena.http.report.MetricsRespInterceptor
import tv.athena.util.ClazzTypeUtils

@ServiceRegister(serviceInterface = IHttpService::class)
class HttpService : IHttpService, AxisLifecycle {

    /**
     * Passed to AnnotationConverter for each request line; stays null until the first
     * putBaseUrlMapping call.
     */
    var baseUrlMapping: MutableMap<String, String>? = null

    /**
     * Order matters because findRequestAdapter returns the first factory that yields an adapter.
     */
    var requestAdapterFactories: MutableList<RequestAdapter.Factory> =
        java.util.Collections.synchronizedList(mutableListOf())

    var requestInterceptors: MutableList<IRequestInterceptor> =
        java.util.Collections.synchronizedList(mutableListOf<IRequestInterceptor>())

    var responseInterceptors: MutableList<IResponseInterceptor> =
        java.util.Collections.synchronizedList(mutableListOf<IResponseInterceptor>())

    var isUseLog = false
    var isConvertToHttps = false

    var isUseCache = false

    var cacheMaxAge: Long = 0

    /**
     * The connect timeout is kept in seconds, because setConnectTimeout uses toSeconds, while the
     * read and write timeouts are in milliseconds, so all three defaults mean 10 seconds.
     */
    var connectTimeout: Long = 10L
    var readTimeout: Long = 10L * 1000
    var writeTimeout: Long = 10L * 1000

    var retryCount: Int = 0

    // 自定义dns实现
    var dns: IDns? = null

    /**
     * The built-in factories go in first, so they are asked before any factory added through
     * addRequestAdapterFactory.
     */
    init {
        requestAdapterFactories.add(DefaultRequestAdapterFactory())
        requestAdapterFactories.add(CoroutineCallAdapterFactory.create())
    }

    override fun config(): IHttpConfig {
        return HttpConfigImpl(this)
    }

    /**
     * Every config() call makes a new wrapper, but each setter writes to the shared service at
     * once; apply() only passes that already-changed service on.
     */
    class HttpConfigImpl(private val service: HttpService) : IHttpConfig {
        override fun readTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            service.readTimeout = unit.toMillis(timeout)

            return this
        }

        override fun setConnectTimeout(connTimeOut: Long, unit: TimeUnit): IHttpConfig {
            service.connectTimeout = unit.toSeconds(connTimeOut)

            return this
        }

        override fun writeTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            service.writeTimeout = unit.toMillis(timeout)

            return this
        }

        fun setProxy(proxy: java.net.Proxy): HttpConfigImpl {
            return this
        }

        fun setProxySelector(proxySelector: ProxySelector): HttpConfigImpl {
            return this
        }

        fun setSslSocketFactory(
            sslSocketFactory: SSLSocketFactory,
            trustManager: X509TrustManager
        ): HttpConfigImpl {
            return this
        }

        fun setHostnameVerifier(hostnameVerifier: HostnameVerifier): HttpConfigImpl {
            return this
        }

        override fun dns(dns: IDns): HttpConfigImpl {
            service.dns = dns
            return this
        }

        override fun useLog(useLog: Boolean): HttpConfigImpl {
            service.isUseLog = useLog
            return this
        }

        /**
         * Each call appends another MetricsRespInterceptor, so calling it twice registers two.
         */
        override fun reportMatrixReturnCode(sCode: Int): HttpConfigImpl {
            service.responseInterceptors.add(MetricsRespInterceptor(sCode))
            return this
        }

        override fun convertToHttps(convertToHttps: Boolean): HttpConfigImpl {
            service.isConvertToHttps = convertToHttps
            return this
        }

        /**
         * The synchronized map is created on first use; a repeated key replaces the earlier URL.
         */
        override fun putBaseUrlMapping(key: String, url: String): HttpConfigImpl {
            if (service.baseUrlMapping == null)
                service.baseUrlMapping =
                    java.util.Collections.synchronizedMap(mutableMapOf<String, String>())

            service.baseUrlMapping?.put(key, url)

            return this
        }

        override fun setCacheMaxAge(maxAge: Long): HttpConfigImpl {
            service.cacheMaxAge = maxAge
            return this
        }

        override fun useCache(useCache: Boolean): HttpConfigImpl {
            service.isUseCache = useCache
            return this
        }

        override fun setCurrentRetryCount(retryCount: Int): HttpConfigImpl {
            service.retryCount = retryCount
            return this
        }

        override fun addRequestAdapterFactory(requestAdapterFactory: RequestAdapter.Factory): HttpConfigImpl {
            service.requestAdapterFactories.add(requestAdapterFactory)
            return this
        }

        override fun addRequestInterceptor(vararg requestInterceptor: IRequestInterceptor): HttpConfigImpl {
            service.requestInterceptors.addAll(requestInterceptor)
            return this
        }

        override fun addResponseInterceptor(vararg interceptor: IResponseInterceptor): HttpConfigImpl {
            service.responseInterceptors.addAll(interceptor)
            return this
        }

        override fun apply(): IHttpService {
            HttpManager.init(service)
            return service
        }
    }

    /**
     * Builds one request from a proxied call and adapts it to the return type. Method annotations
     * are applied before parameter annotations. Each parameter is given its generic type and
     * argument value, and args is null for a method with no parameters.
     */
    private fun buildMethodRequest(method: Method, args: Array<out Any>?): Any {
        val start = System.currentTimeMillis()

        // parse annotation
        val methodAnnotations = method.annotations
        val paramAnnotations = method.parameterAnnotations
        val paramTypes = method.genericParameterTypes
        val requestBuilder = RequestBuilder<Any>()
        methodAnnotations.forEach { methodAnnotation ->
            AnnotationConverter.buildRequestLine(
                requestBuilder,
                methodAnnotation,
                baseUrlMapping,
                isConvertToHttps
            )
        }
        paramAnnotations.indices.forEach { index ->
            if (args != null) {
                AnnotationConverter.applyAnnotations(
                    requestBuilder,
                    paramAnnotations[index],
                    paramTypes[index],
                    args[index]
                )
            }
        }
        val genericReturnType = method.genericReturnType
        val build = requestBuilder.build()
        // The response type is derived from the generic return type and stored on the request; the
        // same return type then selects the adapter.
        val responseType = ClazzTypeUtils.getCallResponseType(genericReturnType)
        build.responseType = responseType

        // get the matching request adapter
        val requestAdapter =
            createRequestAdapter<Any, Any>(genericReturnType, methodAnnotations)

        val end = System.currentTimeMillis()

        return requestAdapter.adapt(build)
    }

    override fun init() {

    }

    override fun unInit() {

    }

    override fun <T : Any> create(service: Class<T>): T {
        ClazzTypeUtils.validateServiceInterface(service)
        return Proxy.newProxyInstance(
            service.classLoader,
            arrayOf(service),
            object : InvocationHandler {
                override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any {
                    when {
                        // Methods declared by Object, such as toString or hashCode, run on the
                        // invocation handler itself instead of building a request.
                        method.declaringClass == Any::class.java -> return method(
                            this,
                            *(args ?: emptyArray<Any>())
                        )
                        else -> return buildMethodRequest(method, args)
                    }
                }

            }) as T
    }

    /**
     * Returns a request whose URL is still empty and whose method is the GET default, for callers
     * that fill it in by hand instead of through create().
     */
    override fun <T : Any> buildRequest(resultType: Class<T>): IRequest<T> {
        val request = RequestImpl<T>()
        request.responseType = resultType
        return request
    }

    private fun <R, T> createRequestAdapter(
        returnType: Type,
        annotations: Array<Annotation>
    ): RequestAdapter<R, T> {
        return findRequestAdapter(null, returnType, annotations)
    }

    /**
     * Starts after skipPast; indexOf gives -1 for null, so the search begins at 0. With factories
     * [default, coroutine, custom] and skipPast = coroutine, only custom is asked.
     */
    private fun <R, T> findRequestAdapter(
        skipPast: RequestAdapter.Factory?,
        returnType: Type,
        annotations: Array<Annotation>
    ): RequestAdapter<R, T> {

        // flag 标志，当前start + skipPast处理方式
        var start = requestAdapterFactories.indexOf(skipPast) + 1
        for (index in start until requestAdapterFactories.size) {
            val adapter = requestAdapterFactories[index].createAdapter(returnType, annotations, this)
            if (adapter != null)
                return adapter as RequestAdapter<R, T>
        }
        // No factory accepted the return type, so the proxied call fails here.
        throw IllegalArgumentException("Could not find request adapter ")
    }
}
