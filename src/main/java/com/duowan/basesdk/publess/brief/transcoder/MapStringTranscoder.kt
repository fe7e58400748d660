/*
 * Converts a map of strings into a BriefObject. Each value goes through the injected
 * StringTranscoder, with a fallback to a plain BriefPrimitive when that yields BriefNull.obj.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.duowan.basesdk.publess.brief.BriefNull
import com.duowan.basesdk.publess.brief.BriefObject
import com.duowan.basesdk.publess.brief.BriefPrimitive

class MapStringTranscoder(private val stringTranscoder: StringTranscoder) :
    DefaultDataTranscoder<Map<String, String>> {
    @Suppress("UNCHECKED_CAST")
    override val typePair: Pair<Class<Map<String, String>>, Class<BriefObject>> =
        Map::class.java as Class<Map<String, String>> to BriefObject::class.java

    companion object {
        @JvmStatic
        fun warmUp() {

        }
    }

    /**
     * Needs a non-empty Map with at least one String key whose value is a String; a map whose
     * values are all non-String is rejected.
     */
    override fun isSupported(source: Any): Boolean {
        if (!super.isSupported(source)) {
            return false
        }
        source as Map<*, *>
        if (source.keys.isEmpty()) {
            return false
        }
        for (key in source.keys) {
            if (key !is String) {
                continue
            }
            if (source[key] is String) {
                return true
            }
        }
        return false
    }

    override fun transcode(source: Map<String, String>): BriefObject = BriefObject().also { newObject ->
        for ((key, value) in source as Map<*, *>) {
            if (key !is String || (value != null && value !is String)) {
                continue
            }
            val element = value as String? ?: ""
            val transcodeObj = stringTranscoder.transcode(element)
            if (transcodeObj == BriefNull.obj) {
                newObject.put(key, BriefPrimitive(element))
            } else {
                newObject.put(key, transcodeObj)
            }
        }
    }
}
