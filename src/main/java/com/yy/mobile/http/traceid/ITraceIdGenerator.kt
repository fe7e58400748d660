/*
 * Contract for storing and reading back a single trace id string.
 */
package com.yy.mobile.http.traceid

interface ITraceIdGenerator {
    fun setTraceId(traceId: String)
    fun getTraceId(): String
}
