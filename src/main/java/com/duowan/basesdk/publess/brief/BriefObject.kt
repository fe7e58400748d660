/*
 * BriefObject holds named child elements in a Gson LinkedTreeMap, which iterates in insertion
 * order. getOrigin and asString build a fresh JSON object string from the children on every call.
 * getTyped parses that string into a class with JsonParser. The numeric and boolean accessors and
 * getTypedList return null, and get substitutes BriefNull.ele for a missing key.
 */
package com.duowan.basesdk.publess.brief

import com.duowan.basesdk.publess.brief.transcoder.GenericsTransform
import com.duowan.basesdk.publess.brief.transcoder.PrimitiveTransform
import com.google.gson.internal.LinkedTreeMap
import com.yy.mobile.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject

class BriefObject : BriefElement<MutableMap<String, BriefElement<*>>>, PrimitiveTransform,
GenericsTransform {
    override var value: MutableMap<String, BriefElement<*>> = LinkedTreeMap()

    private fun isArray(input: String): Boolean {
        // Only the first and last characters are checked, so text like "[x]" passes here and then
        // fails to parse; that failure is caught below.
        return (input.startsWith("[") && input.endsWith("]"))
    }

    private fun isObject(input: String): Boolean {
        return (input.startsWith("{") && input.endsWith("}"))
    }

    /**
     * build json string
     */
    private fun buildJsonString(): String {
        val jsonObject = JSONObject()
        for (key in value.keys) {
            val element = value[key]
            val origin = element?.getOrigin()
            // String origins shaped like objects or arrays are parsed so they nest; for example
            // "{\"a\":1}" becomes a nested object, not a quoted string.
            if (origin is String) {
                var fixedOrigin: Any? = null
                when {
                    isObject(origin) -> {
                        try {
                            fixedOrigin = JSONObject(origin)
                        } catch (e: Throwable) {

                        }

                    }
                    isArray(origin) -> {
                        try {
                            fixedOrigin = JSONArray(origin)
                        } catch (e: Throwable) {

                        }

                    }

                    else -> fixedOrigin = origin
                }
                // A parse failure leaves fixedOrigin null, so the raw string is stored instead.
                if (fixedOrigin != null) {
                    jsonObject.put(key, fixedOrigin)
                } else {
                    jsonObject.put(key, origin)
                }
            } else {
                // Other origins are kept only if they are JSONObject, JSONArray or a JSON
                // primitive as judged by BriefPrimitive.
                if (origin != null && (origin is JSONObject || origin is JSONArray || BriefPrimitive.isJsonPrimitive(
                        origin
                    ))
                ) {
                    jsonObject.put(key, origin)
                } else {
                    // org.json drops a key whose value is null, so such entries, a map origin for
                    // example, are missing from the output.
                    jsonObject.put(key, null)
                }
            }
        }
        return jsonObject.toString()
    }

    override fun asFloat(): Float? {
        return null
    }

    override fun asBoolean(): Boolean? {
        return null
    }

    override fun asDouble(): Double? {
        return null
    }

    override fun asInt(): Int? {
        return null
    }

    override fun asString(): String {
        return buildJsonString()
    }

    fun put(key: String, element: BriefElement<*>) {
        // An existing entry under the same key is replaced.
        value[key] = element
    }

    fun putAll(briefObject: BriefObject) {
        // Keys already present are overwritten; the child elements themselves are shared, not
        // copied.
        value.putAll(briefObject.value)
    }

    fun get(key: String): BriefElement<*> {
        // Never returns null; a missing key gives the shared element whose value is null.
        return value[key] ?: BriefNull.ele
    }

    override fun getOrigin(): Any {
        return buildJsonString()
    }

    override fun <TYPE : Any?> getTypedList(clazz: Class<TYPE>): List<TYPE>? {
        return null
    }



    override fun <TYPE : Any?> getTyped(clazz: Class<TYPE>): TYPE? {
        val origin = getOrigin()
        return if (origin is String) {
            JsonParser.fromJsonString(origin, clazz)
        } else null
    }


    override fun asLong(): Long? {
        return null
    }
}
