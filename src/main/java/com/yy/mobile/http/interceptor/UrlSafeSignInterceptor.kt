/*
 * Adds an RSA sign query parameter to GET and POST requests for hosts that UrlSignConfig allows.
 * URL query parameters and, for url-encoded POST forms, the form fields are gathered into one
 * key-sorted map. The map is joined as key=value pairs with &, the UTF-8 bytes are signed, and the
 * result is appended to the URL. Requests that already carry a sign parameter, in the query or the
 * form, pass through unchanged.
 */
package com.yy.mobile.http.interceptor

import com.yy.mobile.http.utils.UrlSignConfig
import com.yy.mobile.http.utils.Utils
import com.yy.mobile.util.SignRsaUtils
import com.yy.mobile.util.log.MLog
import java.util.TreeMap
import kotlin.text.Charsets
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 增加部分业务的urlSign
 */
class UrlSafeSignInterceptor : Interceptor {
    companion object {
        const val TAG = "UrlSafeSignInterceptor"
    }



    /**
     * 验证是否需要添加sign, 只针对 http的 get 和 post 方法
     */

    private fun checkNeedAddSign(request: Request, method: String): Boolean {
        if (method == "GET" || method == "POST") {
            return true
        }
        return false
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        //只对配置的域名并且 http的method == GET 和 POST 进行签名处理
        val begin = System.currentTimeMillis()
        val host = request.url().host()
        val method = request.method()
        if (checkNeedAddSign(request, method)) {
            if (UrlSignConfig.isHostAllowed(host)) {
                val url = request.url()
                val nameSet = url.queryParameterNames()
                // Sorting by key gives the signed string a fixed order; a form field with the same
                // name as a query parameter overwrites it, and only the first value of a repeated
                // query name is kept.
                val map = TreeMap<String, String>(Comparator { o1, o2 -> o1.compareTo(o2) })
                if (nameSet.isNotEmpty()) {
                    if (nameSet.contains("sign")) {
                        return chain.proceed(request)
                    }
                    for (name in nameSet) {
                        map[name] = url.queryParameter(name) ?: ""
                    }
                }
                //先获取url参数，再获取post表单参数，暂不考虑 content-type为 json格式的
                if (method == "POST") {
                    val body = request.body()
                    if (body is FormBody) {
                        body.let {
                            if(it.contentType().toString().contains("application/x-www-form-urlencoded")){
                                val formSize = it.size()
                                MLog.logInfo(TAG, "begin to add post formparam size =$formSize")
                                if (formSize > 0) {
                                    for (i in 0 until formSize) {
                                        val name = it.name(i)
                                        if ("sign" == name) {
                                            return chain.proceed(request)
                                        }
                                        map[name] = it.value(i) ?: ""
                                    }
                                }
                            }
                        }
                    }
                }
                // With no parameters nothing is signed. Example: a=1 and b=2 build &a=1&b=2, and
                // substring(1) drops the leading & to give a=1&b=2.
                if (map.size > 0) {
                    val stringBuffer = StringBuffer()
                    for ((key, value) in map) {
                        stringBuffer.append("&$key")
                        stringBuffer.append("=$value")
                    }
                    // A signing failure is logged and the original request proceeds without a
                    // sign.
                    try {
                        val rsa = stringBuffer.substring(1)
                        val sign = SignRsaUtils.sign(rsa.toByteArray(Charsets.UTF_8))
                        // The sign is added to the URL even for POST; the body is left as it was.
                        val newUrl = url.newBuilder().addQueryParameter("sign", sign).build()
                        request = request.newBuilder().url(newUrl).build()
                        MLog.logInfo(TAG, "rsa=${rsa} sign=${sign}")
                        //同步修改拦截链中的url
                        Utils.interceptChain(chain, newUrl)
                    } catch (igEx: Exception) {
                        MLog.logErrorWithThrowable(TAG, "sign fail = ignError", igEx)
                    }
                }
            }
        }
        val end = System.currentTimeMillis()
        return chain.proceed(request)
    }

}
