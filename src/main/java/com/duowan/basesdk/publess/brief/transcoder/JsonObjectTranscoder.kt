/*
 * Converts an org.json JSONObject into a BriefObject tree, with fillObject and fillArray calling
 * each other for nested objects and arrays. Values accepted by BriefPrimitive.isJsonPrimitive are
 * wrapped directly rather than tried type by type. Keys whose opt value is null are left out.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.duowan.basesdk.publess.brief.BriefArray
import com.duowan.basesdk.publess.brief.BriefElement
import com.duowan.basesdk.publess.brief.BriefObject
import com.duowan.basesdk.publess.brief.BriefPrimitive
import org.json.JSONArray
import org.json.JSONObject

class JsonObjectTranscoder : DefaultDataTranscoder<JSONObject> {
    override val typePair: Pair<Class<JSONObject>, Class<BriefObject>> = JSONObject::class.java to BriefObject::class.java

    private fun fillArray(briefArray: BriefArray<Any>, jsonValue: JSONArray) {
        // opt returns null for an empty array, so an empty array returns here. The first element
        // alone picks the branch, and if it matches none of the three, the array stays empty.
        val element = jsonValue.opt(0) ?: return
        if (BriefPrimitive.isJsonPrimitive(element)) {
            val briefTempList = ArrayList<Any>()
            for (i in 0 until jsonValue.length()) {
                // Only null slots are skipped; every other element is wrapped as it is.
                val temp = jsonValue.opt(i) ?: continue
                briefTempList.add(BriefPrimitive(temp))
            }
            briefArray.addAll(briefTempList as List<BriefElement<Any>>)
        } else if (element is JSONObject) {
            val briefTempList = ArrayList<Any>()
            for (i in 0 until jsonValue.length()) {
                // Entries that are not a JSONObject are skipped, so the array holds only objects.
                val temp = jsonValue.opt(i) as? JSONObject ?: continue
                briefTempList.add(BriefObject().also { newObject ->
                    fillObject(newObject, temp)
                })
            }
            briefArray.addAll(briefTempList as List<BriefElement<Any>>)
        } else if (element is JSONArray) {
            val briefTempList = ArrayList<Any>()
            for (i in 0 until jsonValue.length()) {
                // Entries that are not a JSONArray are skipped, so the array holds only nested
                // arrays.
                val temp = jsonValue.opt(i) as? JSONArray ?: continue
                briefTempList.add(BriefArray<Any>().also { newArray ->
                    fillArray(newArray, temp)
                })
            }
            briefArray.addAll(briefTempList as List<BriefElement<Any>>)
        }
    }

    private fun fillObject(briefObject: BriefObject, jsonObject: JSONObject) {
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // opt gives Kotlin null only when the key has no value; JSONObject.NULL is not Kotlin
            // null and goes on to the isJsonPrimitive check.
            val element = jsonObject.opt(key) ?: continue
            if (BriefPrimitive.isJsonPrimitive(element)) {
                briefObject.put(key, BriefPrimitive(element))
            } else if (element is JSONObject) {
                val newObject = BriefObject()
                briefObject.put(key, newObject)
                fillObject(newObject, element)
            } else if (element is JSONArray) {
                val newArray = BriefArray<Any>()
                fillArray(newArray, element)
                briefObject.put(key, newArray)
            }
        }
    }

    /**
     * Always returns a fresh BriefObject; an empty source gives an empty one.
     */
    override fun transcode(source: JSONObject): BriefObject = BriefObject().also { newObject ->
        fillObject(newObject, source)
    }
}
