/*
 * Builds string-to-envelope response parsers, one for a single payload and one for a list payload.
 * Each factory returns a new anonymous ResponseParser. Its parse method turns an empty response
 * into a placeholder envelope with CODE_EMPTY_STR and the message "empty string" instead of
 * parsing it. Because the factories are inline with a reified T, the parser sees the caller's
 * concrete type at run time.
 */
package com.yy.mobile.http

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * <p> 解析器工厂
 */
@PublishedApi
internal object ResponseParserFactory {

    inline fun <reified T : Any> createBaseNetDataParser(): ResponseParser<String, BaseNetData<T>> =
            object : ResponseParser<String, BaseNetData<T>> {
                override fun parse(response: String): BaseNetData<T> {
                    return if (response.isNotEmpty()) {
                        // The TypeToken is created inside the inlined body, so it records
                        // BaseNetData of the caller's actual T rather than an erased type.
                        val type: Type = object : TypeToken<BaseNetData<T>>() {}.type
                        getGson().fromJson(response, type)
                    } else {
                        BaseNetData<T>().apply {
                            code = BaseNetData.CODE_EMPTY_STR
                            message = "empty string"
                        }
                    }
                }
            }

    inline fun <reified T : Any> createBaseNetDataListParser(): ResponseParser<String, BaseNetDataList<T>> =
            object : ResponseParser<String, BaseNetDataList<T>> {
                override fun parse(response: String): BaseNetDataList<T> {
                    return if (response.isNotEmpty()) {
                        val parsed = JsonParser().parse(response).asJsonObject

                        val code = parsed.get("code").asInt
                        val message = parsed.get("message").asString

                        var dataArray: JsonArray? = null
                        // A data field that is absent or is not an array throws here and is
                        // swallowed, so dataArray stays null, for example with "data": {}.
                        try {
                            // data may be absent or not an array
                            dataArray = parsed.get("data").asJsonArray
                        } catch (ignore: Exception) {}

                        // An empty array is handled like a missing one, so "data": [] gives a null
                        // list rather than an empty one.
                        val dataList: List<T>? =
                            if (dataArray != null && dataArray.size() > 0) {
                                com.yy.mobile.util.json.JsonParser.parseList(
                                    dataArray,
                                    T::class.java
                                )
                            } else {
                                null
                            }

                        BaseNetDataList(code, message, dataList)
                    } else {
                        BaseNetDataList<T>().apply {
                            code = BaseNetData.CODE_EMPTY_STR
                            message = "empty string"
                        }
                    }
                }
            }
}
