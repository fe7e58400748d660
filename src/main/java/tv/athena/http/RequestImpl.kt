/*
 * Holds what one HTTP call needs: method, URL, headers, form params, body or multipart parts,
 * response type and progress listener. It hands itself to HttpManager to run synchronously or
 * asynchronously. Headers, params and parts start as null and are created on the first add, so the
 * getters return null until something is added. Once a Call is stored in call, isCanceled and
 * cancel act on it; before that both report false.
 */
package tv.athena.http

import java.lang.reflect.Type
import java.util.LinkedHashMap

import okhttp3.Call

import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IResponse
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener

/**
 * RequestImpl
 * 接口实现
 *
 */
class RequestImpl<T>() : IUpLoadRequest<T> {

    /** 请求方法, 默认 get */
    var methodName: String = "GET"

    /** 请求的url */
    var rawUrl: String = ""

    /** 搜集得到的 header */
    var headerMap: MutableMap<String, String>? = null

    /** 搜集得到的  httpParam */
    var httpParamMap: MutableMap<String, String>? = null

    /** 文件 body*/
    private var body: Any? = null

    /**
     * 响应的数据结构, 手动传递
     */
    lateinit var responseType: Type

    /** 当前的请求是否处于执行状态 */
    var isExecuted: Boolean = false

    var timeoutMillis: Long = 0L

    /** 多个 form Item*/
    var multiPartBodies: MutableList<IMultipartBody>? = null

    /** multipart 子类型 */
    var multiPartType: String? = null

    /** 文件上传的进度回调 */
    var progressCallback: IProgressListener? = null

    /** 请求的 Call, 方便取消请求操作  */
    var call: Call? = null

    /**
     * Get the request body.
     */
    fun getBody(): Any? {
        return body
    }

    /**
     * Set the multi part type.
     *
     * @param multiPartType multipart type
     */
    fun withMultiPartType(multiPartType: String): RequestImpl<T> {
        this.multiPartType = multiPartType
        return this
    }

    /**
     * Unlike setBody, this accepts null, which clears a body set earlier.
     */
    fun assignBody(body: Any?) {
        this.body = body
    }

    /** 设置请求文件上传的进度回调 */
    override fun setProgressListener(progressListener: IProgressListener): RequestImpl<T> {
        progressCallback = progressListener
        return this
    }

    /**
     * The maps are LinkedHashMaps, so entries keep insertion order, and a repeated name replaces
     * the earlier value in place.
     */
    private fun ensureHeaders() {
        if (headerMap == null) {
            headerMap = LinkedHashMap()
        }
    }

    private fun ensureHttpParams() {
        if (httpParamMap == null) {
            httpParamMap = LinkedHashMap()
        }
    }

    /**
     * A null value is dropped before the map is created, so addHeader("X", null) alone leaves
     * getHeaders() returning null.
     */
    override fun addHeader(name: String, value: String?): RequestImpl<T> {
        value?.also {
            ensureHeaders()
            headerMap?.put(name, value)
        }
        return this
    }

    /**
     * A null map is ignored, but an empty map still creates the header map.
     */
    override fun addHeaders(headers: Map<String, String>?): RequestImpl<T> {
        headers?.also {
            ensureHeaders()
            headerMap?.putAll(headers)
        }
        return this
    }

    /**
     * Same null rule as addHeader, applied to the form params.
     */
    override fun addHttpParam(name: String, value: String?): RequestImpl<T> {
        value?.also {
            ensureHttpParams()
            httpParamMap?.put(name, value)
        }

        return this
    }

    override fun addHttpParams(params: Map<String, String>?): RequestImpl<T> {
        params?.also {
            ensureHttpParams()
            httpParamMap?.putAll(params)
        }
        return this
    }

    /** 添加一个表单 item */
    fun addMultipartBody(args: IMultipartBody): RequestImpl<T> {
        // Parts keep the order they were added in, and adding the same part twice keeps both.
        if (multiPartBodies == null) {
            multiPartBodies = mutableListOf()
        }
        multiPartBodies?.add(args)
        return this
    }

    /** 添加多个表单 item */
    fun addMultipartBodies(args: List<IMultipartBody>): RequestImpl<T> {
        if (multiPartBodies == null) {
            multiPartBodies = mutableListOf()
        }
        multiPartBodies?.addAll(args)
        return this
    }

    /** 执行一个异步请求 */
    override fun enqueue(callback: ICallback<T>) {
        // Execution is delegated to HttpManager with this request; this class holds no sending
        // logic itself.
        HttpManager.enqueue(this, callback)
    }

    /** 执行一个同步请求 */
    override fun execute(): IResponse<T>? {
        return HttpManager.execute(this)
    }

    /**
     * Get the header
     *
     * @param name the name of header field
     */
    override fun getHeader(name: String): String? {
        return headerMap?.get(name)
    }

    /**
     * Get header fields
     */
    override fun getHeaders(): Map<String, String>? {
        return headerMap
    }

    /**
     * Get the http param
     *
     * @param name the name of http param
     */
    override fun getHttpParam(name: String): String? {
        return httpParamMap?.get(name)
    }

    /**
     * Get http params
     */
    override fun getHttpParams(): Map<String, String>? {
        return httpParamMap
    }

    /**
     * Get the http method.
     */
    override fun getMethod(): String {
        return methodName
    }

    /**
     * Get the url
     */
    override fun getUrl(): String {
        return rawUrl
    }

    /**
     * 当前任务是否处于被 cancel
     */
    override fun isCanceled(): Boolean {
        // The return inside apply leaves isCanceled with the Call's state; with no stored Call,
        // the request counts as not canceled.
        call?.apply {
            return isCanceled()
        }
        return false
    }

    /** 取消当前的任务 */
    override fun cancel(): Boolean {
        call?.cancel()
        // Returns the Call's state after cancel, or false when no Call is stored yet, in which
        // case nothing is canceled.
        return call?.isCanceled() ?: false
    }

    override fun setBody(body: Any) {
        this.body = body
    }

    override fun setUrl(url: String): RequestImpl<T> {
        this.rawUrl = url
        return this
    }

    override fun setMethod(method: String): RequestImpl<T> {
        this.methodName = method
        return this
    }

    /**
     * The body, response type and progress listener are left out of this text.
     */
    override fun toString(): String =
        "RequestImpl(mUrl='${rawUrl}', mMethod='${methodName}', mHeaders=${headerMap}, mParams=${httpParamMap}, " +
                "mIsExecuted=${isExecuted}, " +
                " mMultiPartType=${multiPartType})"


}
