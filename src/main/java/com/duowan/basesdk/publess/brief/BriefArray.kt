/*
 * BriefArray wraps an ordered list of child elements. The primitive accessors read only the first
 * element, and only when it is a PrimitiveTransform; an empty list gives null. getOrigin writes
 * the list as a JSON array string and picks how to do so from the type of the first element.
 * getTypedList parses that string back with JsonParser, while getTyped always returns null.
 */
package com.duowan.basesdk.publess.brief

import com.duowan.basesdk.publess.brief.transcoder.GenericsTransform
import com.duowan.basesdk.publess.brief.transcoder.PrimitiveTransform
import com.yy.mobile.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject

class BriefArray<T> : BriefElement<MutableList<BriefElement<T>>>, PrimitiveTransform,
GenericsTransform {
    /**
     * The value setter replaces this list, so add and addAll afterwards act on the list that was
     * assigned.
     */
    private var elements: MutableList<BriefElement<T>> = ArrayList()

    override var value: MutableList<BriefElement<T>>
        get() = elements
        set(v) {
            elements = v
        }

    override fun asFloat(): Float? {
        // For [BriefPrimitive(3), BriefPrimitive(7)] this delegates to the 3 and ignores the 7.
        return if (value.size > 0) (value[0] as? PrimitiveTransform)?.asFloat() else null
    }

    override fun asBoolean(): Boolean? {
        return if (value.size > 0) (value[0] as? PrimitiveTransform)?.asBoolean() else null
    }

    override fun asDouble(): Double? {
        return if (value.size > 0) (value[0] as? PrimitiveTransform)?.asDouble() else null
    }

    override fun asInt(): Int? {
        return if (value.size > 0) (value[0] as? PrimitiveTransform)?.asInt() else null
    }

    override fun asString(): String? {
        return if (value.size > 0) (value[0] as? PrimitiveTransform)?.asString() else null
    }

    fun add(v: BriefElement<T>) {
        elements.add(v)
    }

    fun addAll(v: List<BriefElement<T>>) {
        elements.addAll(v)
    }

    override fun getOrigin(): Any {
        val jsonArray = JSONArray()
        // An empty array serializes to "[]".
        if (value.isNotEmpty()) {
            val element = value[0]
            // The first element's type picks the branch for every element, so later elements of
            // another kind are handled by that same branch.
            if (element is BriefPrimitive<*>) {
                for (briefElement in value) {
                    // Primitive values go into the array as they are.
                    jsonArray.put(briefElement.value)
                }
            } else if (element is BriefObject) {
                for (briefElement in value) {
                    // A child's origin string is parsed again so it nests as a JSON object rather
                    // than a quoted string; non-string origins are skipped.
                    val origin = briefElement.getOrigin()
                    if (origin is String) {
                        jsonArray.put(JSONObject(origin))
                    }
                }
            } else if (element is BriefArray<*>) {
                for (briefElement in value) {
                    val origin = briefElement.getOrigin()
                    if (origin is String) {
                        jsonArray.put(JSONArray(origin))
                    }
                }
            }
        }
        return jsonArray.toString()
    }

    override fun <TYPE : Any?> getTypedList(clazz: Class<TYPE>): List<TYPE>? {
        val origin = getOrigin()
        return if (origin is String) {
            // Round-trips through the JSON string built by getOrigin.
            JsonParser.parseListFromString(origin, clazz)
        } else null
    }

    override fun <TYPE : Any?> getTyped(clazz: Class<TYPE>): TYPE? {
        return null
    }

    override fun asLong(): Long? {
        return if (value.size > 0) (value[0] as? PrimitiveTransform)?.asLong() else null
    }
}
