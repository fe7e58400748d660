/*
 * Holds one Gson instance that is shared by all static JSON helpers.
 */
package com.yy.fastnet.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class GsonUtils {
    companion object{
        private val gson:Gson = GsonBuilder().n().create()

        @JvmStatic
        fun <T> fromJson(json: String, clazz:Class<T>):T? {
            return try {
                gson.fromJson(json, clazz)
            }catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        @JvmStatic
        fun toJson(obj: Any):String? {
            return try {
                gson.toJson(obj)
            }catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
    }
}
