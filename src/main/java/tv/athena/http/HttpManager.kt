/*
 * A singleton that sends HTTP requests through OkHttp. init stores the HttpService settings and
 * builds the shared client, and it must run before enqueue or execute because both lateinit fields
 * are read on every call. Each request first passes the registered request interceptors. Then its
 * RequestImpl headers and body are turned into an OkHttp Call, and the reply is wrapped in a
 * ResponseImpl. The response interceptors see every result and every async failure. For the body,
 * multipart parts win over form params, and form params win over a raw body object.
 */
package tv.athena.http

import android.util.Log

import java.io.File
import java.io.IOException
import java.util.Objects
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import okio.ByteString

import org.json.JSONArray
import org.json.JSONObject

import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.http.okhttp.NetCacheInterceptor
import tv.athena.http.okhttp.OkHttpDns
import tv.athena.http.okhttp.ResponseCacheInterceptor
import tv.athena.http.okhttp.RetryInterceptor
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils

/**
 * Http类。
 * 使用OKHTTP作为网络请求
 */
object HttpManager {

    private var TAG: String = "HttpManager"
    /**
     * Fallback media types, used by createBodyFromObject only when the request has no Content-Type
     * header.
     */
    val textMediaType: MediaType? = MediaType.parse("text/plain; charset=utf-8")
    /**
     * Assigned by init; any request before that throws UninitializedPropertyAccessException.
     */
    lateinit var httpService:HttpService
    val streamMediaType: MediaType? = MediaType.parse("application/octet-stream")

    val jsonMediaType = MediaType.parse("application/json; charset=utf-8")

    /**
     * Built by initOkHttp from httpService, so it also stays unset until init runs.
     */
    lateinit var okHttpClient: OkHttpClient

    fun getTag() = TAG

    /**
     * 给已注册的拦截器发送消息
     */
    private fun <T> runResponseInterceptors(requestImpl: RequestImpl<T>, response: ResponseImpl<*>?, e: IOException?) {
        httpService.responseInterceptors.forEach {
            // getTimeoutMillis holds the start timestamp set in runRequestInterceptors, so this
            // passes the elapsed time. For example, a start of 1000 and a current time of 1350
            // gives 350 ms.
            it.intercept(requestImpl, response, System.currentTimeMillis() - requestImpl.getTimeoutMillis(), e)
        }
    }

    private fun <T> newCall(request: RequestImpl<T>): Call {

        val okHttpClient = okHttpClient
        val builder = Request.Builder().url(request.getRawUrl())
                .apply {
                    request.getHeaderMap()?.forEach {
                        addHeader(it.key, it.value)
                    }
                    // OkHttp rejects a GET with a body and a POST without one, so the method name
                    // must match what buildRequestBody returns.
                    method(request.getMethodName(), buildRequestBody(request))

                }
        return okHttpClient.newCall(builder.build())
    }

    private fun <T> buildFormBody(request: RequestImpl<T>): RequestBody {
        val builder = FormBody.Builder()
        request.getHttpParamMap()?.run {
            forEach {
                // Params are added in the map's iteration order.
                builder.add(it.key, it.value)
            }
        }
        return builder.build()
    }

    private fun <T> buildMultipartBody(request: RequestImpl<T>): RequestBody {
        val builder = MultipartBody.Builder()

        // If the type string does not parse, the builder keeps OkHttp's default type,
        // multipart/mixed.
        MediaType.parse(request.getMultiPartType())?.run {
            builder.setType(this)
        }
        //文件
        request.getMultiPartBodies()?.run {
            forEach {
                // An unparsable mime type gives a null MediaType, so that part is sent without a
                // content type.
                builder.addFormDataPart(it.getName(), it.getFileName(), RequestBody.create(MediaType.parse(it.getMimeType()), it.getFile()))
            }
        }
        //数据
        request.getHttpParamMap()?.forEach {
            // Plain params are appended after the file parts, so a request with both sends the
            // params inside the multipart body.
            builder.addFormDataPart(it.key, it.value)
        }
        return builder.build()
    }


    /**
     * Tries an object first, then an array. For example, "[1,2]" fails as an object but passes as
     * an array and returns true, while "hello" fails both and returns false.
     */
    private fun isJson2(str: String):Boolean {
            try {
                JSONObject(str)
                return true
            } catch (e: Exception) {
                return try {
                    JSONArray(str)
                    true
                } catch (e1: Exception) {
                    false
                }
            }

    }

    private fun createBodyFromObject(request: RequestImpl<*>): RequestBody {
        val bodyObject = request.getBody()
        // A Content-Type header set by the caller always overrides the per-type defaults below. A
        // JSON string with no header is sent as application/json; with a text/plain header it is
        // sent as text/plain.
        val contentType = request.getHeader("Content-Type")
        val mediaType = if (contentType != null) MediaType.parse(contentType) else null
        when (bodyObject) {
            is String -> {
                if (isJson2(bodyObject)) {
                    return RequestBody.create(mediaType
                            ?: jsonMediaType, bodyObject.toString())
                } else {
                    return RequestBody.create(mediaType
                            ?: textMediaType, bodyObject)
                }
            }
            is ByteString -> return RequestBody.create(mediaType
                    ?: streamMediaType, bodyObject)
            is File -> return RequestBody.create(mediaType
                    ?: streamMediaType, bodyObject)
            is ByteArray -> return RequestBody.create(mediaType
                    ?: streamMediaType, bodyObject)
            is JSONObject, is JSONArray -> return RequestBody.create(mediaType
                    ?: jsonMediaType, bodyObject.toString())
            is RequestBody -> return bodyObject
            else -> return RequestBody.create(mediaType, bodyObject.toString())
        }
    }

    /**
     * Only one body source is used. A raw body is ignored whenever multipart parts or params
     * exist, and null is returned when none is set.
     */
    private fun <T> buildRequestBody(request: RequestImpl<T>): RequestBody? {
        val multiPartBodies = request.getMultiPartBodies()
        val httpParamMap = request.getHttpParamMap()
        val body = request.getBody()
        return when {
            multiPartBodies != null -> buildMultipartBody(request)
            httpParamMap != null -> buildFormBody(request)
            body != null -> createBodyFromObject(request)
            else -> null
        }?.run {
            if (request.getProgressCallback() != null) {
                // Wraps the chosen body so upload progress reaches the callback. When there is no
                // body, nothing is wrapped.
                ProgressRequestBody(this, request.getProgressCallback()!!)
            } else {
                this
            }

        }
    }


    /**
     * 运行请求拦截器
     */
    private fun <T> runRequestInterceptors(request: RequestImpl<T>): Boolean {
        httpService.requestInterceptors.forEach {
            // The first interceptor that returns false stops the loop. The interceptors after it
            // never run, and the request is not marked as executed or timestamped.
            if (!it.intercept(request)) {
                return false
            }
        }
        request.setExecuted(true)
        // The start time is stored in the timeout field and later read back by
        // runResponseInterceptors to compute duration.
        request.setTimeoutMillis(System.currentTimeMillis())
        var msg = "Request = " + request + " "
        Log.i(TAG, msg)
        return true
    }


    private fun <T> buildResponse(request: RequestImpl<T>, response: Response?): ResponseImpl<T> {

        val responseImpl = ResponseImpl<T>(request.getResponseType())
        response?.apply {
            responseImpl.setStatusCode(code())
            responseImpl.setResponseBody(body())
            responseImpl.setRequest(request)
            // Only the first value of each header name is kept, so two Set-Cookie headers become
            // one entry.
            headers()?.toMultimap()?.run {
                forEach {
                    responseImpl.getHeaderMap().put(it.key, it.value[0])
                }
            }
        }
        // Runs for every built response, including non-2xx ones, always with a null exception.
        runResponseInterceptors(request, responseImpl, null)
        return responseImpl

    }

    fun <T> enqueue(requestImpl: RequestImpl<T>, callback: ICallback<T>) {
        if (!runRequestInterceptors(requestImpl)) {
            callback.onFailure(requestImpl, Exception("requestInterceptors make this request stop "))
            return
        }
        requestImpl.setCall(newCall(requestImpl))
        requestImpl.getCall()?.run {
            // OkHttp calls these callbacks on its own dispatcher threads, not on the caller's
            // thread.
            enqueue(object : Callback {
                override fun onFailure(call: Call?, e: IOException?) {
                    Log.w(TAG, "onFailure =  ${requestImpl} Error  = ${e?.message}")
                    // On a network failure, interceptors get a null response and the IOException.
                    runResponseInterceptors(requestImpl, null, e)
                    callback.onFailure(requestImpl, e)
                }

                override fun onResponse(call: Call?, response: Response?) {
                    val responseImpl = buildResponse(requestImpl, response)
                    Log.i(TAG, "onResponse = $responseImpl")

                    // Only 200–299 counts as success. A 404 still runs the response interceptors
                    // with its response, then reaches onFailure as "HTTP ERROR CODE 404".
                    if (responseImpl.getBoxedStatusCode() in 200..299) {
                        callback.onResponse(responseImpl)
                    } else {
                        callback.onFailure(requestImpl, Exception("HTTP ERROR CODE ${responseImpl.getBoxedStatusCode()}"))
                    }
                }
            })
        }
    }

    /**
     * Blocks the calling thread. It returns null when an interceptor rejects the request or the
     * call throws. Unlike enqueue, a non-2xx response is returned as-is, and no response
     * interceptor runs on an exception.
     */
    fun <T> execute(request: RequestImpl<T>): IResponse<T>? {
        if (!runRequestInterceptors(request)) {
            return null
        }
        request.setCall(newCall(request))
        return try {

            buildResponse(request, request.getCall()?.execute())
        } catch (e: Exception) {
            KLog.e(TAG, "execute onResponse()->  :HTTP ERROR  ", e)
            null
        }
    }


    fun init(httpService: HttpService) {
        // httpService must be assigned before initOkHttp, which reads it throughout.
        this.httpService = httpService
        initOkHttp()
    }

    fun initOkHttp() {
        val builder = OkHttpClient.Builder().apply {
            followRedirects(true)
            retryOnConnectionFailure(true)
            // Connect timeout is in seconds, but read and write timeouts are in milliseconds. A
            // readTimeout of 10 means 10 ms.
            connectTimeout(httpService.connectTimeout, TimeUnit.SECONDS)
            readTimeout(httpService.readTimeout, TimeUnit.MILLISECONDS)
            writeTimeout(httpService.writeTimeout, TimeUnit.MILLISECONDS)
            httpService.dns?.run {
                dns(OkHttpDns(this))
            }
            /**
             * 重试次数
             */
            if (httpService.retryCount > 0) {
                // Application interceptors run in the order they are added: retry, then cache,
                // then logging.
                addInterceptor(RetryInterceptor(httpService.retryCount))
            }

            //是否使用系统缓存
            if (httpService.isUseCache) {
                Objects.toString(StorageUtils.getExternalCacheDir(RuntimeInfo.appContext))
                val cacheFile = File(StorageUtils.getExternalCacheDir(RuntimeInfo.appContext).toString(), "network")
                // 1024 * 1024 * 10 = 10,485,760 bytes, stored in a "network" folder under the
                // external cache dir.
                val cache = Cache(cacheFile, 1024 * 1024 * 10)
                //设置缓存 10M
                cache(cache)
                //设置拦截器
                addNetworkInterceptor(ResponseCacheInterceptor(httpService.cacheMaxAge))

                // Added as an application interceptor, while ResponseCacheInterceptor above is a
                // network interceptor that only sees responses that actually come from the
                // network.
                addInterceptor(NetCacheInterceptor(httpService.cacheMaxAge))
            }
            //是否使用系统日志
            //使用系统日志拦截器
            if (httpService.isUseLog) {
                val logIt = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                    override fun log(message: String) {
                        KLog.debug("HttpLog", " $message")
                    }
                })
                // BASIC logs only the request and response lines, not headers or bodies.
                logIt.setLevel(HttpLoggingInterceptor.Level.BASIC)
                addInterceptor(logIt)
            }


        }

        // Replaces the client for later calls only; calls already created keep the old one.
        okHttpClient = builder.build()

    }


}
