/*
 * Wraps an optional BriefElement and forwards the ElementTransform calls to it. Primitive reads
 * give null when the element is null or is not a PrimitiveTransform, and typed reads go to
 * convertTo and convertToList.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.duowan.basesdk.publess.brief.BriefElement
import com.duowan.basesdk.publess.brief.BriefObject

@Suppress("MemberVisibilityCanBePrivate")
class ElementTransformImpl<T>(be: BriefElement<T>?) : ElementTransform<T> {
    /**
     * Holds the same reference as element; both are set once from the constructor argument.
     */
    val source: BriefElement<T>? = be
    override val element: BriefElement<T>? = be

    override fun asFloat(): Float? = (element as? PrimitiveTransform)?.asFloat()

    override fun asBoolean(): Boolean? = (element as? PrimitiveTransform)?.asBoolean()

    override fun asDouble(): Double? = (element as? PrimitiveTransform)?.asDouble()

    override fun asInt(): Int? = (element as? PrimitiveTransform)?.asInt()

    override fun asString(): String? = (element as? PrimitiveTransform)?.asString()

    override fun <TYPE> getTyped(clazz: Class<TYPE>): TYPE? = element?.convertTo(clazz)

    override fun getOrigin(): Any? = element?.getOrigin()

    fun getValue(): T? = element?.value

    override fun asLong(): Long? = (element as? PrimitiveTransform)?.asLong()

    override fun <TYPE> getTypedList(clazz: Class<TYPE>): List<TYPE>? = element?.convertToList(clazz)

    /**
     * Always returns a new wrapper, wrapping null when element is not a BriefObject, so chained
     * getChild calls can reach a final read without null checks.
     */
    override fun getChild(key: String): ElementTransform<*> {
        return ElementTransformImpl((element as? BriefObject)?.get(key))
    }
}
