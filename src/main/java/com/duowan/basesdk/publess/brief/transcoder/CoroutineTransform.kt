/*
 * Suspending access to a typed value or to the underlying ElementTransform.
 */
package com.duowan.basesdk.publess.brief.transcoder

interface CoroutineTransform {
    suspend fun <TYPE> readAs(clazz: Class<TYPE>): TYPE?
    suspend fun getElementTransform(): ElementTransform<*>
}
