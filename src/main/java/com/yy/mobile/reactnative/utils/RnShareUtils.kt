/*
 * Converts Kotlin values into React Native WritableMaps, placing them under the key "data".
 * convertToWritableMap puts simple scalars in directly. Anything else is serialized with Gson,
 * parsed back first as a Gson JsonObject and then as a JsonArray, and copied recursively by
 * jsonObjectToWritableMap and jsonArrayToWritableArray. Conversion errors are logged with RLog and
 * give a null result or a missing "data" entry.
 */
package com.yy.mobile.reactnative.utils

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object RnShareUtils {
    private const val TAG = "RnShareUtils"

    fun getTag(): String {
        return TAG
    }

    /**
     * 将对象经 Gson 序列化后转换，放入 data 字段
     */
    fun putParamsIntoMap(params: Any, writableMap: WritableMap) {

        // Gson serialization runs outside the try, so its exceptions reach the caller. Values that
        // serialize to a bare JSON value, such as a Char or Short, are neither object nor array,
        // so both parses fail and log, and no "data" entry is added.
        val parseResult = Gson().toJson(params)
        try {
            val json = parseJsonObject(parseResult)
            if (json != null) {
                val map = jsonObjectToWritableMap(json)
                if (map != null) {
                    writableMap.putMap("data", map)
                }
            } else {
                val array = parseJsonArray(parseResult)
                if (array != null) {
                    val writableArray = jsonArrayToWritableArray(array)
                    if (writableArray != null) {
                        writableMap.putArray("data", writableArray)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            RLog.logThrowable(TAG, "handleParamsToRnBean error: ", e)
        }
    }


    /**
     * 转换器 JsonArray 转换 WritableArray
     */
    fun jsonArrayToWritableArray(jsonArray: JsonArray): WritableArray? {
        try {
            val writableArray = Arguments.createArray()
            for (jsonType in jsonArray) {
                // A JSON null is pushed as null, which keeps array positions intact.
                if (jsonType.isJsonNull) {
                    writableArray.pushNull()
                } else if (jsonType.isJsonPrimitive) {
                    val jsonPrimitive = jsonType.asJsonPrimitive
                    if (jsonPrimitive.isBoolean) {
                        writableArray.pushBoolean(jsonPrimitive.asBoolean)
                    } else if (jsonPrimitive.isNumber) {
                        val jsonNumber = jsonPrimitive.asNumber
                        // Whole values that fit in an int are pushed as ints and all others as
                        // doubles. So 3.0 becomes 3 and 2.5 stays 2.5, while 3000000000 wraps to a
                        // different int in toInt and is therefore pushed as a double.
                        if (jsonNumber.toInt().toDouble() == jsonNumber.toDouble()) {
                            writableArray.pushInt(jsonNumber.toInt())
                        } else {
                            writableArray.pushDouble(jsonNumber.toDouble())
                        }
                    } else if (jsonPrimitive.isString) {
                        writableArray.pushString(jsonPrimitive.asString)
                    }
                } else if (jsonType.isJsonObject) {
                    //将 JsonObject 转成 WritableMap
                    writableArray.pushMap(jsonObjectToWritableMap(jsonType.asJsonObject))
                } else if (jsonType.isJsonArray) {
                    //递归转
                    val innerArray = jsonType.asJsonArray
                    writableArray.pushArray(jsonArrayToWritableArray(innerArray))
                }
            }
            // An exception anywhere in the walk discards the array and returns null.
            return writableArray
        } catch (e: java.lang.Exception) {
            RLog.logThrowable(TAG, "jsonArrayToWritableArray error: ", e)
        }
        return null
    }

    /**
     * 转换器 将JsonObject 转WritableMap
     */
    fun jsonObjectToWritableMap(jsonObj: JsonObject): WritableMap? {
        try {
            val map = Arguments.createMap()
            for ((key, value) in jsonObj.entrySet()) {
                // Only primitives, objects and arrays are copied; a JSON null value matches no
                // branch, so its key is absent from the map. Numbers follow the same int-or-double
                // rule as the array conversion.
                if (value.isJsonPrimitive) {
                    val jsonPrimitive = value.asJsonPrimitive
                    if (jsonPrimitive.isBoolean) {
                        map.putBoolean(key, jsonPrimitive.asBoolean)
                    } else if (jsonPrimitive.isNumber) {
                        val jsonNumber = jsonPrimitive.asNumber
                        if (jsonNumber.toInt().toDouble() == jsonNumber.toDouble()) {
                            map.putInt(key, jsonNumber.toInt())
                        } else {
                            map.putDouble(key, jsonNumber.toDouble())
                        }
                    } else if (jsonPrimitive.isString) {
                        map.putString(key, jsonPrimitive.asString)
                    }
                } else if (value.isJsonObject) {
                    val innerJsonObj = value.asJsonObject
                    map.putMap(key, jsonObjectToWritableMap(innerJsonObj))
                } else if (value.isJsonArray) {
                    val jsonArray = value.asJsonArray
                    map.putArray(key, jsonArrayToWritableArray(jsonArray))
                }
            }
            return map
        } catch (e: Exception) {
            RLog.logThrowable(TAG, "jsonObjToWritableMap error: ", e)
        }
        return null
    }

    /**
     * 参数转 WritableMap，放入 data 字段
     */
    fun convertToWritableMap(params: Any?): WritableMap {
        // Null gives a map without "data". Long and Float go in as doubles because WritableMap has
        // no long or float setter. A Long above 2^53 may lose precision, and 0.1f becomes
        // 0.10000000149011612.
        val writableMap = Arguments.createMap()
        if (params == null) {
            return writableMap
        } else if (params is Int) {
            writableMap.putInt("data", params)
        } else if (params is Long) {
            writableMap.putDouble("data", safeLongToDouble(params))
        } else if (params is String) {
            writableMap.putString("data", params)
        } else if (params is Double) {
            writableMap.putDouble("data", params)
        } else if (params is Float) {
            writableMap.putDouble("data", safeFloatToDouble(params))
        } else if (params is Boolean) {
            writableMap.putBoolean("data", params)
        } else {
            putParamsIntoMap(params, writableMap)
        }
        return writableMap
    }


    //JsonArray 字符串转换器
    fun parseJsonArray(jsonString: String): JsonArray? {
        return try {
            // Returns null, after logging, when the text is not valid JSON or is valid JSON but
            // not an array.
            JsonParser().parse(jsonString).asJsonArray
        } catch (e: java.lang.Exception) {
            RLog.logThrowable(TAG, "parseArray error: ", e)
            null
        }
    }

    //JsonObject 字符串转换器
    fun parseJsonObject(jsonString: String): JsonObject? {
        return try {
            // Works like parseJsonArray but for an object; the inner return leaves the function
            // directly.
            return JsonParser().parse(jsonString).asJsonObject
        } catch (e: java.lang.Exception) {
            RLog.logThrowable(TAG, "parseObj error: ", e)
            null
        }
    }

    /**
     * Null gives 0.0; otherwise the Float is widened to a double.
     */
    fun safeFloatToDouble(value: Float?): Double {
        var result = 0.0
        return if (value != null) {
            try {
                value.toDouble()
            } catch (e: java.lang.Exception) {
                RLog.logThrowable(TAG, "safeGetDouble, error: ", e)
                result
            }
        } else result
    }

    /**
     * Null gives 0.0; otherwise the Long is converted to the nearest double.
     */
    fun safeLongToDouble(value: Long?): Double {
        var result = 0.0
        return if (value != null) {
            try {
                value.toDouble()
            } catch (e: java.lang.Exception) {
                RLog.logThrowable(TAG, "safeGetDouble from Long, error: ", e)
                result
            }
        } else result
    }

}
