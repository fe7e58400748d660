/*
 * Converts a Map<String, Any> into a BriefObject, parsing String values with the injected
 * StringTranscoder and recursing into nested maps. isSupported accepts a map only if some String
 * key holds a value that transcode can use. transcode reuses isSupported to decide whether a
 * nested map is kept.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.duowan.basesdk.publess.brief.BriefElement
import com.duowan.basesdk.publess.brief.BriefNull
import com.duowan.basesdk.publess.brief.BriefObject
import com.duowan.basesdk.publess.brief.BriefPrimitive

class MapStringAnyTranscoder(private val stringTranscoder: StringTranscoder) :
    DefaultDataTranscoder<Map<String, Any>> {
    /**
     * This is a getter, so a new Pair is built on each access. The raw Map class is cast because
     * generic types are erased.
     */
    @Suppress("UNCHECKED_CAST")
    override val typePair: Pair<Class<Map<String, Any>>, Class<BriefObject>>
        get() = Map::class.java as Class<Map<String, Any>> to BriefObject::class.java

    /**
     * True when the key's value is non-null and is a primitive, a BriefElement, a String or a Map.
     * A Map counts here even if it would fail isSupported.
     */
    private fun Map<*, *>.isTranscodable(key: Any?): Boolean {
        val value = this[key]
        if (value == null) {
            return false
        }
        return BriefPrimitive.isPrimitive(value) || value is BriefElement<*> || value is String || value is Map<*, *>
    }

    override fun isSupported(source: Any): Boolean {
        if (!typePair.first.isInstance(source)) {
            return false
        }
        source as Map<*, *>
        if (source.keys.isEmpty()) {
            return false
        }
        for (key in source.keys) {
            if (key is String && source.isTranscodable(key)) {
                return true
            }
        }
        return false
    }

    override fun transcode(source: Map<String, Any>): BriefObject = BriefObject().also { newObject ->
        for (key in source.keys) {
            // Null values are swapped for BriefNull.ele, so the type checks below run on a
            // non-null value.
            val element = source[key] ?: BriefNull.ele
            if (BriefPrimitive.isPrimitive(element)) {
                newObject.put(key, BriefPrimitive(element))
            } else if (element is String) {
                val transcodeObj = stringTranscoder.transcode(element)
                // A result equal to BriefNull.obj is taken to mean the string did not parse, and
                // the raw string is kept as a primitive.
                if (transcodeObj == BriefNull.obj) {
                    newObject.put(key, BriefPrimitive(element))
                } else {
                    newObject.put(key, transcodeObj)
                }
            } else if (element is BriefElement<*>) {
                newObject.put(key, element)
            } else if (element is Map<*, *> && isSupported(element)) {
                @Suppress("UNCHECKED_CAST")
                val objectE = element as Map<String, Any>
                newObject.put(key, transcode(objectE))
            }
        }
    }
}
