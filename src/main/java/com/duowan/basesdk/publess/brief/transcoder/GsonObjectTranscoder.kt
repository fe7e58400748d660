/*
 * Converts a Gson JsonObject tree into a BriefObject tree by recursive descent. transcode creates
 * the root and calls fillObject, which maps each member to a BriefPrimitive, a nested BriefObject
 * or a BriefArray. Arrays go through fillArray, and the two helpers call each other for nested
 * containers. Members that are JSON null match none of the branches and get no entry.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.duowan.basesdk.publess.brief.BriefArray
import com.duowan.basesdk.publess.brief.BriefElement
import com.duowan.basesdk.publess.brief.BriefObject
import com.duowan.basesdk.publess.brief.BriefPrimitive
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class GsonObjectTranscoder : DefaultDataTranscoder<JsonObject> {
    override val typePair: Pair<Class<JsonObject>, Class<BriefObject>> =
        JsonObject::class.java to BriefObject::class.java

    /**
     * Only the first element decides the branch. In the object and array branches, later elements
     * of another kind are skipped, and an array whose first element is JSON null stays empty.
     */
    private fun fillArray(briefArray: BriefArray<Any>, jsonValue: JsonArray) {
        // Empty arrays return here and leave briefArray empty; fillObject still stores the empty
        // array under its key.
        if (jsonValue.size() < 1) {
            return
        }
        val first = jsonValue[0]
        if (first.isJsonPrimitive) {
            val briefTempList = ArrayList<Any>()
            for (i in 0 until jsonValue.size()) {
                val temp = jsonValue[i] ?: continue
                // 依次尝试数字、布尔、字符串
                val number = runCatching { temp.asNumber }.getOrNull()
                if (number != null) {
                    briefTempList.add(BriefPrimitive(number))
                    continue
                }
                val bool = runCatching { temp.asBoolean }.getOrNull()
                if (bool != null) {
                    briefTempList.add(BriefPrimitive(bool))
                    continue
                }
                // An element that fails all three attempts is dropped, so the result can be
                // shorter than the source array.
                val string = runCatching { temp.asString }.getOrNull()
                if (string != null) {
                    briefTempList.add(BriefPrimitive(string))
                }
            }
            // Elements are collected first and added with one addAll; the cast is unchecked and
            // relies on every entry being a BriefElement.
            briefArray.addAll(briefTempList as List<BriefElement<Any>>)
        } else if (first.isJsonObject) {
            val briefTempList = ArrayList<Any>()
            for (i in 0 until jsonValue.size()) {
                // Entries that are not a JsonObject are skipped, so the array holds only objects.
                val temp = jsonValue[i] as? JsonObject ?: continue
                briefTempList.add(BriefObject().also { newObject ->
                    fillObject(newObject, temp)
                })
            }
            briefArray.addAll(briefTempList as List<BriefElement<Any>>)
        } else if (first.isJsonArray) {
            val briefTempList = ArrayList<Any>()
            for (i in 0 until jsonValue.size()) {
                // Entries that are not a JsonArray are skipped, so the array holds only nested
                // arrays.
                val temp = jsonValue[i] as? JsonArray ?: continue
                briefTempList.add(BriefArray<Any>().also { newArray ->
                    fillArray(newArray, temp)
                })
            }
            briefArray.addAll(briefTempList as List<BriefElement<Any>>)
        }
    }

    private fun fillObject(briefObject: BriefObject, jsonObject: JsonObject) {
        jsonObject.keySet().forEach { key ->
            val element = jsonObject[key]
            if (element.isJsonPrimitive) {
                // 依次尝试数字、布尔、字符串
                val number = runCatching { element.asNumber }.getOrNull()
                if (number != null) {
                    briefObject.put(key, BriefPrimitive(number))
                    return@forEach
                }
                val bool = runCatching { element.asBoolean }.getOrNull()
                if (bool != null) {
                    briefObject.put(key, BriefPrimitive(bool))
                    return@forEach
                }
                val string = runCatching { element.asString }.getOrNull()
                if (string != null) {
                    briefObject.put(key, BriefPrimitive(string))
                }
            } else if (element is JsonObject) {
                briefObject.put(key, BriefObject().also { newObject ->
                    fillObject(newObject, element)
                })
            } else if (element is JsonArray) {
                // The array is stored even when fillArray leaves it empty.
                val newArray = BriefArray<Any>()
                fillArray(newArray, element)
                briefObject.put(key, newArray)
            }
        }
    }

    /**
     * Always returns a new BriefObject and never null; an empty source gives an empty object.
     */
    override fun transcode(source: JsonObject): BriefObject = BriefObject().also { newObject ->
        fillObject(newObject, source)
    }
}
