/*
 * Converts an OriginTransform to a typed value or list. A GenericsTransform converts itself;
 * otherwise only a String origin is parsed as JSON by JsonParser, and any other origin gives null.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.yy.mobile.util.json.JsonParser

internal fun <T> OriginTransform.convertTo(clazz: Class<T>): T? {
    if (this is GenericsTransform) {
        return this.getTyped(clazz)
    }

    val origin = getOrigin()
    return when(origin) {
        is String -> {
            JsonParser.fromJsonString(origin, clazz)
        }
        else -> {
            null
        }
    }
}

internal fun <T> OriginTransform.convertToList(clazz: Class<T>): List<T>? {
    if (this is GenericsTransform) {
        return this.getTypedList(clazz)
    }

    val origin = getOrigin()
    return when(origin) {
        is String -> {
            JsonParser.parseListFromString(origin, clazz)
        }
        else -> {
            null
        }
    }
}
