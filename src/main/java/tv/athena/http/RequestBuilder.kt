package tv.athena.http

import android.net.Uri
import android.util.Log

import tv.athena.http.api.IMultipartBody

/**
 * Request builder.
 *
 */
class RequestBuilder<T> {

    /**  base url  */
    private var baseUrl: String = ""

    /**
     * When set, this replaces baseUrl entirely rather than being joined to it.
     */
    var absoluteUrl: String? = null

    /** Url. */
    private val urlBuilder = StringBuilder()

    /** Query. */
    private val queryBuilder = StringBuilder()

    /** The request being built. */
    var request = RequestImpl<T>()

    /**
     * 构建uri
     */
    private fun buildUrl(): String {
        // urlBuilder and queryBuilder are changed in place, so calling build() a second time
        // appends to the earlier URL.
        val builder = urlBuilder
        if (absoluteUrl != null) {
            builder.append(absoluteUrl)
        } else {
            builder.append(baseUrl)
        }
        if (queryBuilder.isNotEmpty()) {
            if (builder.isNotBlank()) {
                builder.append("?")
            }
            // Drops the trailing '&' that every added parameter leaves.
            queryBuilder.apply { deleteCharAt(lastIndex) }
            builder.append(queryBuilder)
        }
        return builder.toString()
    }

    /**
     * Add param.
     *
     * @param name  key
     * @param value value
     */
    fun addQueryParam(name: String, value: String): RequestBuilder<T> {
        // The name is appended as given and the value URL-encoded.
        queryBuilder.append(name).append("=").append(Uri.encode(value)).append("&")
        return this
    }

    /**
     * Add query params.
     *
     * @param params map
     */
    fun addQueryParams(params: Map<String, String>): RequestBuilder<T> {
        // map is used only for its side effect. Parameters follow the map's iteration order.
        params.map {
            queryBuilder.append(it.key)
                .append("=")
                .append(Uri.encode(it.value))
                .append("&")
        }
        return this
    }

    /**
     * Add header.
     *
     * @param name  header name
     * @param value header value
     */
    fun addHeader(name: String, value: String): RequestBuilder<T> {
        request.addHeader(name, value)
        return this
    }

    /**
     * Add header map.
     *
     * @param headers header map
     */
    fun addHeaders(headers: Map<String, String>): RequestBuilder<T> {
        request.addHeaders(headers)
        return this
    }

    /**
     * Add multipart body.
     *
     * @param args multipart body
     */
    fun addMultipartBody(args: IMultipartBody): RequestBuilder<T> {
        request.addMultipartBody(args)
        return this
    }

    /**
     * Add multipart bodies.
     *
     * @param args multipart bodies
     */
    fun addMultipartBodies(args: List<IMultipartBody>): RequestBuilder<T> {
        request.addMultipartBodies(args)
        return this
    }

    /**
     * Add http param.
     *
     * @param name  param name
     * @param value param value
     */
    fun addHttpParam(name: String, value: String): RequestBuilder<T> {
        request.addHttpParam(name, value)
        return this
    }

    /**
     * Add param map.
     *
     * @param params param map
     */
    fun addHttpParams(params: Map<String, String>): RequestBuilder<T> {
        request.addHttpParams(params)
        return this
    }

    /**
     * Set body.
     *
     * @param body body
     */
    fun setBody(body: Any): RequestBuilder<T> {
        request.assignBody(body)
        return this
    }

    /**
     * Set http method.
     *
     * @param method http method
     */
    fun setMethod(method: String): RequestBuilder<T> {
        request.setMethod(method)
        return this
    }

    /**
     * Set multiPartType.
     *
     * @param multiPartType multipart type
     */
    fun setMultiPartType(multiPartType: String): RequestBuilder<T> {
        request.withMultiPartType(multiPartType)
        return this
    }

    /**
     * Set base url.
     *
     * @param url base url
     */
    fun setBaseUrl(url: String): RequestBuilder<T> {
        Log.e("HttpService:", "builder   --url:${url}")
        baseUrl = url
        return this
    }

    /**
     * Build.
     *
     */
    fun build(): RequestImpl<T> {
        // Returns the same RequestImpl this builder holds, not a copy.
        val absoluteUrl = buildUrl()
        request.setUrl(absoluteUrl)
        return request
    }

}
