/*
 * BriefElement pairs a mutable value with its origin. create wraps a non-null primitive in a
 * BriefPrimitive, and wraps anything else, null included, in an anonymous element whose origin is
 * the value itself.
 */
package com.duowan.basesdk.publess.brief

import com.duowan.basesdk.publess.brief.transcoder.OriginTransform

interface BriefElement<T> : OriginTransform {
    var value: T

    companion object {

        /**
         * 封装为通用BriefElement对象
         * @param t 原始数据类型为java primitive如(int, long, float, boolean...)
         */
        fun <T> create(t: T): BriefElement<T> {
            if (t != null && BriefPrimitive.isPrimitiveType(t)) {
                return BriefPrimitive(t)
            }

            return object : BriefElement<T> {
                override var value: T = t

                override fun getOrigin(): Any? {
                    return value
                }

            }
        }
    }
}
