/*
 * Wraps RequestManager requests so their string responses come back as BaseNetData<T> or
 * BaseNetDataList<T>. Every RequestManager extension here passes an anonymous ResponseParser to
 * one of six RequestManager calls, and the InWorkThread variants differ only in using the
 * Scheduled call with null as an extra argument. Single-object parsers hand the whole body to the
 * shared Gson with a TypeToken built from the reified T. List parsers walk a JSON tree for code,
 * message and data, converting data elements one by one. An empty body is never parsed and yields
 * an object whose code is CODE_EMPTY_STR.
 */
@file:JvmName("BaseNetDataUtil")

package com.yy.mobile.http

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.yy.mobile.http.manager.RequestManager
import java.lang.reflect.Type

/**
 * One Gson instance, reached through getGson(), is reused by every single-object parser below
 * instead of being built per response.
 */
private val mGson = Gson()

/**
 * 单例Gson对象
 */
fun getGson(): Gson = mGson

/**
 * 解析字符串为对应的类实体
 */
inline fun <reified T> parseDataList(response: String): BaseNetDataList<T> {
    // This is Gson's JsonParser; the project's own JsonParser used further down is fully qualified
    // because the imported name collides. The body must be a JSON object with code and message
    // present, or this step or the next two throw.
    val jsonTree: JsonElement = JsonParser().parse(response)
    val code = jsonTree.asJsonObject.get("code").asInt
    val message = jsonTree.asJsonObject.get("message").asString
    var dataArrayJson: JsonArray? = null
    var dataList: List<T>? = null
    // A missing data field or one that is not an array throws here and is swallowed, leaving
    // dataArrayJson null.
    try {
        dataArrayJson =jsonTree.asJsonObject.get("data").asJsonArray
    } catch (e: Exception) {
    }

    // An empty array is treated like a missing one, so {"code":0,"message":"ok","data":[]} gives
    // BaseNetDataList(0, "ok", null), not an empty list.
    if (dataArrayJson != null && dataArrayJson.size() > 0) {
        // T::class.java only works because T is reified; each array element is converted to that
        // class.
        dataList = com.yy.mobile.util.json.JsonParser.parseList(dataArrayJson, T::class.java)
    }
    return BaseNetDataList(code, message, dataList)
}

inline fun <reified T> String.parseBaseNetData(): BaseNetData<T> {
    // The anonymous TypeToken subclass is created inside an inline reified function, so it records
    // the caller's concrete T and Gson fills data with T instead of a generic map.
    val baseNetDataType: Type = object : TypeToken<BaseNetData<T>>() {}.type
    return getGson().fromJson(this, baseNetDataType)
}

inline fun <reified T> String.parseBaseNetDataWithClass(clazz: Class<T>): BaseNetData<T> {
    val baseNetDataType: Type = object : TypeToken<BaseNetData<T>>() {}.type
    return getGson().fromJson(this, baseNetDataType)
}

/**
 * get形式请求json数据封装
 */
inline fun <reified T> RequestManager.simpleGetNetData(url: String, param: RequestParam?)
        = queryParsedSimple(url, param, object : ResponseParser<String, BaseNetData<T>> {
    override fun parse(response: String): BaseNetData<T> {
        // An empty body is answered with a marker object instead of being handed to Gson, so
        // callers never receive a null result for it.
        if (response.isNotEmpty()) {
            val baseNetDataType: Type = object : TypeToken<BaseNetData<T>>() {}.type
            return getGson().fromJson(response, baseNetDataType)
        } else {
            return BaseNetData<T>().apply {
                // CODE_EMPTY_STR lets callers tell an empty body apart from any code the server
                // sent.
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})

/**
 * get形式请求json数据封装
 * 工作线程执行
 */
inline fun <reified T> RequestManager.simpleGetNetDataInWorkThread(url: String, param: RequestParam?)
        = queryParsedScheduled(url, param, null, object : ResponseParser<String, BaseNetData<T>> {
    // Parsing matches simpleGetNetData; only the RequestManager call differs, queryParsedScheduled
    // with null as its third argument.
    override fun parse(response: String): BaseNetData<T> {
        if (response.isNotEmpty()) {
            val baseNetDataType: Type = object : TypeToken<BaseNetData<T>>() {}.type
            return getGson().fromJson(response, baseNetDataType)
        } else {
            return BaseNetData<T>().apply {
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})

inline fun <reified T> RequestManager.simpleGetNetDataList(url: String, param: RequestParam?)
        = queryParsedSimple(url, param, object : ResponseParser<String, BaseNetDataList<T>> {
    // Repeats parseDataList's tree walk, but checks for an empty body first, where parseDataList
    // would fail on it.
    override fun parse(response: String): BaseNetDataList<T> {
        if (response.isNotEmpty()) {
            val jsonTree: JsonElement = JsonParser().parse(response)
            val code = jsonTree.asJsonObject.get("code").asInt
            val message = jsonTree.asJsonObject.get("message").asString
            var dataArrayJson: JsonArray? = null
            var dataList: List<T>? = null
            try {
                // A missing or non-array data field is swallowed here and dataList stays null.
                dataArrayJson =jsonTree.asJsonObject.get("data").asJsonArray
            } catch (e: Exception) {
            }

            // A present but empty array also leaves dataList null.
            if (dataArrayJson != null && dataArrayJson.size() > 0) {
                dataList = com.yy.mobile.util.json.JsonParser.parseList(dataArrayJson, T::class.java)
            }
            return BaseNetDataList(code, message, dataList)
        } else {
            // The list marker reuses BaseNetData.CODE_EMPTY_STR, so single and list results share
            // one empty-body code.
            return BaseNetDataList<T>().apply {
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})

inline fun <reified T> RequestManager.simpleGetNetDataListInWorkThread(url: String, param: RequestParam?)
        = queryParsedScheduled(url, param, null, object : ResponseParser<String, BaseNetDataList<T>> {
    // Same list parsing as simpleGetNetDataList, run through queryParsedScheduled with null as its
    // third argument.
    override fun parse(response: String): BaseNetDataList<T> {
        if (response.isNotEmpty()) {
            val jsonTree: JsonElement = JsonParser().parse(response)
            val code = jsonTree.asJsonObject.get("code").asInt
            val message = jsonTree.asJsonObject.get("message").asString
            var dataArrayJson: JsonArray? = null
            var dataList: List<T>? = null
            try {
                dataArrayJson =jsonTree.asJsonObject.get("data").asJsonArray
            } catch (e: Exception) {
            }

            // Empty or missing data still yields a null list, not an empty one.
            if (dataArrayJson != null && dataArrayJson.size() > 0) {
                dataList = com.yy.mobile.util.json.JsonParser.parseList(dataArrayJson, T::class.java)
            }
            return BaseNetDataList(code, message, dataList)
        } else {
            return BaseNetDataList<T>().apply {
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})

/**
 * post接口
 */
inline fun <reified T> RequestManager.simplePostJsonNetData(
        url: String, jsonObject: Any, param: RequestParam? = null)
        = postJsonParsedWith(url, com.yy.mobile.util.json.JsonParser.toJson(jsonObject), param, object : ResponseParser<String, BaseNetData<T>> {
    // The request body was produced by the project JsonParser.toJson from jsonObject; the reply is
    // parsed the same way as in simpleGetNetData.
    override fun parse(response: String): BaseNetData<T> {
        if (response.isNotEmpty()) {
            val baseNetDataType: Type = object : TypeToken<BaseNetData<T>>() {}.type
            return getGson().fromJson(response, baseNetDataType)
        } else {
            return BaseNetData<T>().apply {
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})

/**
 * Overload for a body that is already JSON text; it is posted unchanged. A String argument selects
 * this one over the Any overload, so a string is never serialized a second time into a quoted JSON
 * string.
 */
inline fun <reified T> RequestManager.simplePostJsonNetData(
        url: String, jsonStr: String, param: RequestParam? = null)
        = postJsonParsedWith(url, jsonStr, param, object : ResponseParser<String, BaseNetData<T>> {
    override fun parse(response: String): BaseNetData<T> {
        if (response.isNotEmpty()) {
            val baseNetDataType: Type = object : TypeToken<BaseNetData<T>>() {}.type
            return getGson().fromJson(response, baseNetDataType)
        } else {
            return BaseNetData<T>().apply {
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})

/**
 * post接口
 */
inline fun <reified T> RequestManager.simplePostJsonNetDataInWorkThread(
        url: String, jsonObject: Any, param: RequestParam? = null)
        = postJsonScheduled(url, com.yy.mobile.util.json.JsonParser.toJson(jsonObject), param, null, object : ResponseParser<String, BaseNetData<T>> {
    // JSON post through postJsonScheduled with null as its fourth argument; jsonObject is
    // serialized before the request is made.
    override fun parse(response: String): BaseNetData<T> {
        if (response.isNotEmpty()) {
            val baseNetDataType: Type = object : TypeToken<BaseNetData<T>>() {}.type
            return getGson().fromJson(response, baseNetDataType)
        } else {
            return BaseNetData<T>().apply {
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})

/**
 * String overload of the worker-thread JSON post; as with the synchronous pair, a String argument
 * resolves here rather than to the Any version.
 */
inline fun <reified T> RequestManager.simplePostJsonNetDataInWorkThread(
        url: String, jsonStr: String, param: RequestParam? = null)
        = postJsonScheduled(url, jsonStr, param, null, object : ResponseParser<String, BaseNetData<T>> {
    override fun parse(response: String): BaseNetData<T> {
        if (response.isNotEmpty()) {
            val baseNetDataType: Type = object : TypeToken<BaseNetData<T>>() {}.type
            return getGson().fromJson(response, baseNetDataType)
        } else {
            return BaseNetData<T>().apply {
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})

/**
 * Non-JSON post through postParsedSimple; only url and param are sent, and the reply gets the
 * single-object parsing.
 */
inline fun <reified T> RequestManager.simplePostNetData(url: String, param: RequestParam?)
        = postParsedSimple(url, param, object : ResponseParser<String, BaseNetData<T>> {
    override fun parse(response: String): BaseNetData<T> {
        if (response.isNotEmpty()) {
            val baseNetDataType: Type = object : TypeToken<BaseNetData<T>>() {}.type
            return getGson().fromJson(response, baseNetDataType)
        } else {
            return BaseNetData<T>().apply {
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})

/**
 * Same as simplePostNetData but through postParsedScheduled with null as its third argument.
 */
inline fun <reified T> RequestManager.simplePostNetDataInWorkThread(url: String, param: RequestParam?)
        = postParsedScheduled(url, param, null, object : ResponseParser<String, BaseNetData<T>> {
    override fun parse(response: String): BaseNetData<T> {
        if (response.isNotEmpty()) {
            val baseNetDataType: Type = object : TypeToken<BaseNetData<T>>() {}.type
            return getGson().fromJson(response, baseNetDataType)
        } else {
            return BaseNetData<T>().apply {
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})

/**
 * Post whose reply is read as a list, using the same code/message/data tree walk as the GET list
 * helpers.
 */
inline fun <reified T> RequestManager.simplePostNetDataList(url: String, param: RequestParam?)
        = postParsedSimple(url, param, object : ResponseParser<String, BaseNetDataList<T>> {
    override fun parse(response: String): BaseNetDataList<T> {
        if (response.isNotEmpty()) {
            val jsonTree: JsonElement = JsonParser().parse(response)
            val code = jsonTree.asJsonObject.get("code").asInt
            val message = jsonTree.asJsonObject.get("message").asString
            var dataArrayJson: JsonArray? = null
            var dataList: List<T>? = null
            try {
                dataArrayJson =jsonTree.asJsonObject.get("data").asJsonArray
            } catch (e: Exception) {
            }

            if (dataArrayJson != null && dataArrayJson.size() > 0) {
                // Elements are converted with the reified T's class; an empty or absent data array
                // leaves this step skipped.
                dataList = com.yy.mobile.util.json.JsonParser.parseList(dataArrayJson, T::class.java)
            }
            return BaseNetDataList(code, message, dataList)
        } else {
            return BaseNetDataList<T>().apply {
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})

/**
 * Worker-thread counterpart of simplePostNetDataList via postParsedScheduled.
 */
inline fun <reified T> RequestManager.simplePostNetDataListInWorkThread(url: String, param: RequestParam?)
        = postParsedScheduled(url, param, null, object : ResponseParser<String, BaseNetDataList<T>> {
    override fun parse(response: String): BaseNetDataList<T> {
        if (response.isNotEmpty()) {
            val jsonTree: JsonElement = JsonParser().parse(response)
            val code = jsonTree.asJsonObject.get("code").asInt
            val message = jsonTree.asJsonObject.get("message").asString
            var dataArrayJson: JsonArray? = null
            var dataList: List<T>? = null
            try {
                dataArrayJson =jsonTree.asJsonObject.get("data").asJsonArray
            } catch (e: Exception) {
            }

            // As in every list parser here, only a non-empty data array produces a list; otherwise
            // the result carries null.
            if (dataArrayJson != null && dataArrayJson.size() > 0) {
                dataList = com.yy.mobile.util.json.JsonParser.parseList(dataArrayJson, T::class.java)
            }
            return BaseNetDataList(code, message, dataList)
        } else {
            return BaseNetDataList<T>().apply {
                code = BaseNetData.CODE_EMPTY_STR
                message = "empty string"
            }
        }
    }
})
