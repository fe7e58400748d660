/*
 * Parses a string as a JSON object and passes it to the injected JsonObjectTranscoder, which turns
 * it into a BriefObject. Empty input, unparsable text or a null transcoder result all yield
 * BriefNull.obj instead of throwing.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.duowan.basesdk.publess.brief.BriefNull
import com.duowan.basesdk.publess.brief.BriefObject
import org.json.JSONObject

class StringTranscoder(private val transcoder: JsonObjectTranscoder) : DefaultDataTranscoder<String> {

    override val typePair: Pair<Class<String>, Class<BriefObject>> = String::class.java to BriefObject::class.java

    override fun isSupported(value: Any): Boolean {
        return super.isSupported(value)
    }

    override fun transcode(source: String): BriefObject {
        if (source.isEmpty()) {
            return BriefNull.obj
        }
        // runCatching turns the JSONException from malformed or non-object text, such as "abc" or
        // "[1,2]", into null.
        val json = runCatching {
            JSONObject(source)
        }.getOrNull()
        if (json != null) {
            val transcodedValue: BriefObject? = transcoder.transcode(json)
            if (transcodedValue != null) {
                return transcodedValue
            }
        }
        return BriefNull.obj
    }

}
