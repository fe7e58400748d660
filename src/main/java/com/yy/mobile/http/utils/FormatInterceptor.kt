/*
 * Base OkHttp interceptor carrying a mutable traceTag, which defaults to "default".
 */
package com.yy.mobile.http.utils

import okhttp3.Interceptor

abstract class FormatInterceptor : Interceptor {

    var traceTag = "default"
}
