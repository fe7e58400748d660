/*
 * Holds one HTTP response (status code, headers, raw OkHttp body and the request that produced it)
 * and turns the body into a typed value on demand. Every field is filled through its setter.
 * getResult reads the body through readBody, which caches the text so the one-shot body stream is
 * drained at most once. The result is then either returned as text or as the raw stream, or parsed
 * from JSON into the declared response type.
 */
package tv.athena.http

import java.io.InputStream
import java.lang.reflect.Type
import java.util.LinkedHashMap

import okhttp3.ResponseBody

import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.util.JsonParser

class ResponseImpl<T>(private val responseType: Type) : IResponse<T> {

    private var bodyString: String? = null

    private var responseBody: ResponseBody? = null

    /**
     * 读取流转化string 流不可以重复读取
     */
    private var bodyRead: Boolean = false

    private var request: IRequest<T>? = null

    /**
     * Nullable so a missing code can be stored; getStatusCode still reports null as -1.
     */
    private var statusCode: Int? = -1;

    private var headers: Map<String, String> = LinkedHashMap()


    override fun getStatusCode():Int{
        return statusCode ?: -1
    }

    override fun getHeaders(): Map<String, String> = headers

    override fun getHeader(key: String): String? = headers[key]

    override fun getRequest(): IRequest<T>? = request

    /**
     * A String target returns the cached body text, and an InputStream target returns the live
     * byte stream without reading it. Any other type is parsed from JSON. Any exception, including
     * the thrown NullPointerException for an absent body or a parse failure, makes the result
     * null.
     */
    override fun getResult(): T? {
        return try {
            if (responseType is Class<*>) {
                if (String::class.java.isAssignableFrom(responseType)) {
                    return readBody() as T
                } else if (InputStream::class.java.isAssignableFrom(responseType)) {
                    return responseBody?.byteStream() as T
                }
            }
            val body = readBody() ?: throw NullPointerException()
            return JsonParser.fromJsonType<T>(body, responseType)
        } catch (e: Exception) {
            null
        }
    }


    fun isBodyRead(): Boolean {
        return bodyRead
    }

    fun setBodyRead(value: Boolean) {
        this.bodyRead = value
    }

    fun getOriginalRequest(): IRequest<T>? {
        return request
    }

    fun getResponseBody(): ResponseBody? {
        return responseBody
    }

    fun getBodyString(): String? {
        return bodyString
    }

    fun getBoxedStatusCode(): Int? {
        return this.statusCode
    }

    fun getHeaderMap(): Map<String, String> {
        return headers
    }

    fun setStatusCode(mCode: Int?) {
        this.statusCode = mCode;
    }

    fun setBodyString(body: String?) {
        this.bodyString = body
    }

    fun setHeaders(map: Map<String, String>) {
        this.headers = map
    }


    fun setRequest(request: IRequest<T>?) {
        this.request = request
    }

    fun setResponseBody(responseBody: ResponseBody?) {
        this.responseBody = responseBody
    }


    fun readBody(): String? {
        // Reads only when nothing was read yet and no text was set through setBodyString. A preset
        // string therefore wins, and after one read the stream is never touched again.
        if (!bodyRead && (bodyString.isNullOrEmpty())) {
            bodyString = responseBody?.string()
            bodyRead = true
        }
        return bodyString
    }


    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("ResponseImpl(mCode=")
        sb.append(statusCode)
        sb.append(", mHeaders=")
        sb.append(headers)
        sb.append(')')
        return sb.toString()
    }
}
