/*
 * Declares RxJava Single accessors for a value converted to a requested class or for an element
 * transform.
 */
package com.duowan.basesdk.publess.brief.transcoder

import io.reactivex.Single

interface RxTransform {
    fun <TYPE> toSingle(clazz: Class<TYPE>): Single<TYPE>

    fun toElementSingle(): Single<ElementTransform<*>>

}
