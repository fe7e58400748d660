/*
 * Combines primitive, origin, child and generic-type access over one optional BriefElement,
 * exposed as element.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.duowan.basesdk.publess.brief.BriefElement

/**
 * 默认的元素转换
 */
interface ElementTransform<T> : PrimitiveTransform, OriginTransform, ChildElementTransform, GenericsTransform {
    val element: BriefElement<T>?
}
