/*
 * Converts objects, JSON text and org.json objects into Android Bundles. Objects go through Gson
 * to JSON text, the text is parsed into a JSONObject, and jsonObjectToBundle walks its keys
 * recursively. It stores scalars with typed puts, nested objects as bundles and arrays as one
 * typed list per key. The top-level JSON must be an object, because JSONObject's constructor
 * throws otherwise and nothing here catches that.
 */
package com.yy.mobile.reactnative.utils

import android.os.Bundle
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

object BundleUtils {
    private val logTag = "BundleUtils"


    /**
     * Null gives an empty bundle; any other value is serialized with Gson first.
     */
    fun toBundle(obj: Any?): Bundle {
        if (obj == null) {
            return Bundle()
        }
        val json = Gson().toJson(obj)
        return jsonStringToBundle(json)
    }

    /**
     * Null or empty text gives an empty bundle without parsing.
     */
    fun jsonStringToBundle(jsonString: String?): Bundle {
        val bundle = Bundle()
        if (jsonString.isNullOrEmpty()) {
            return bundle
        }
        val jsonObject = JSONObject(jsonString)
        return jsonObjectToBundle(jsonObject)
    }

    fun jsonObjectToBundle(jsonObject: JSONObject?): Bundle {
        val bundle = Bundle()
        if (jsonObject == null) {
            return bundle
        }
        // An exception leaves out only the key being read; the other keys still go into the
        // bundle.
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                // Parsed JSON numbers come back as Integer when they fit in an int, as Long when
                // they are whole but larger, and as Double otherwise. So 3 is stored with putInt,
                // 3000000000 with putLong and 2.5 with putDouble. A JSON null matches no branch,
                // so that key is not stored.
                val value = jsonObject.get(key)
                if (value is Boolean) {
                    bundle.putBoolean(key, value)
                } else if (value is Int) {
                    bundle.putInt(key, value)
                } else if (value is Double) {
                    bundle.putDouble(key, value)
                } else if (value is String) {
                    bundle.putString(key, value)
                } else if (value is Long) {
                    bundle.putLong(key, value)
                } else if (value is Short) {
                    bundle.putShort(key, value)
                } else if (value is JSONObject) {
                    val objValue = jsonObjectToBundle(value)
                    bundle.putBundle(key, objValue)
                } else if (value is JSONArray) {
                    val jsonArray = value as JSONArray
                    val len = jsonArray.length()
                    var dataTypeCount = 0
                    val stringArrays: ArrayList<String> = ArrayList()
                    val intArrays = ArrayList<Int>()
                    val doubleArrays = ArrayList<Double>()
                    val bundleArrays = ArrayList<Bundle>()
                    for (i in 0 until len) {
                        // Items are sorted by runtime type: an Int goes to the int list, and any
                        // other Number (Long or Double) becomes a double. Booleans, nulls and
                        // nested arrays match no branch and are dropped.
                        val item = jsonArray.get(i)
                        if (item is JSONObject) {
                            bundleArrays.add(jsonStringToBundle(item.toString()))
                        } else if (item is String) {
                            stringArrays.add(item)
                        } else if (item is Int) {
                            intArrays.add(item)
                        } else if (item is Number) {
                            doubleArrays.add(item.toDouble())
                        }
                    }
                    // A key holds one list type. The order is bundles, strings, ints, doubles. The
                    // first non-empty kind is stored, and a second one throws, which leaves that
                    // key out. Example: [1, 2.5] stores the int list, then the double list throws
                    // and the key is removed; the remaining keys are still read.
                    if (bundleArrays.isNotEmpty()) {
                        dataTypeCount++
                        bundle.putParcelableArrayList(key, bundleArrays)
                    }
                    if (stringArrays.isNotEmpty()) {
                        dataTypeCount++
                        checkDataTypeCount(dataTypeCount)
                        bundle.putStringArrayList(key, stringArrays)
                    }
                    if (intArrays.isNotEmpty()) {
                        dataTypeCount++
                        checkDataTypeCount(dataTypeCount)
                        bundle.putIntegerArrayList(key, intArrays)
                    }
                    if (doubleArrays.isNotEmpty()) {
                        dataTypeCount++
                        checkDataTypeCount(dataTypeCount)
                        // Unlike the other kinds, doubles are stored as a primitive double array,
                        // so they must be read with getDoubleArray rather than a list getter.
                        bundle.putDoubleArray(key, doubleArrays.toDoubleArray())
                    }
                    // An empty array, or one holding only dropped items such as booleans, is
                    // stored as an empty string list, so the key still exists.
                    if (dataTypeCount == 0) {
                        bundle.putStringArrayList(key, stringArrays)
                    }
                }
            } catch (e: Throwable) {
                // Removing the key also clears a list already stored for it before the throw, such
                // as the int list in the mixed-number case.
                bundle.remove(key)
                RLog.error(logTag, "jsonToBundle $e")
            }
        }
        return bundle
    }

    /**
     * The bundle-list branch only increments the count, so this check first fires when a second
     * kind follows it.
     */
    private fun checkDataTypeCount(notEmptyNum: Int) {
        if (notEmptyNum > 1) {
            throw IllegalArgumentException("list exist more than two data type")
        }
    }

    /**
     * Extension on Bundle declared inside the object, so callers need BundleUtils in scope. It
     * stores the converted object as a nested bundle under key.
     */
    fun Bundle.putObject(key: String, obj: Any) {
        val jsonString = Gson().toJson(obj)
        val bundle = BundleUtils.jsonStringToBundle(jsonString)
        this.putBundle(key, bundle)
    }

}
