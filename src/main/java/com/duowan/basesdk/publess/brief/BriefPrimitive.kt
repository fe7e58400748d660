package com.duowan.basesdk.publess.brief

import com.duowan.basesdk.publess.brief.transcoder.PrimitiveTransform

/**
 * A single number, boolean, character or string of a config. The conversions read numbers from
 * strings and strings from anything; a value that can't be read as the asked type gives null.
 */
class BriefPrimitive<T>(override var value: T) : BriefElement<T>, PrimitiveTransform {

    override fun getOrigin(): Any? = value

    override fun asBoolean(): Boolean? = when (val v = value) {
        is Boolean -> v
        is Number -> v.toInt() != 0
        is String -> v.toBooleanStrictOrNull()
        else -> null
    }

    override fun asDouble(): Double? = when (val v = value) {
        is Number -> v.toDouble()
        is String -> v.toDoubleOrNull()
        else -> null
    }

    override fun asFloat(): Float? = asDouble()?.toFloat()

    override fun asInt(): Int? = when (val v = value) {
        is Number -> v.toInt()
        is String -> v.toIntOrNull() ?: v.toDoubleOrNull()?.toInt()
        else -> null
    }

    override fun asLong(): Long? = when (val v = value) {
        is Number -> v.toLong()
        is String -> v.toLongOrNull() ?: v.toDoubleOrNull()?.toLong()
        else -> null
    }

    override fun asString(): String? = value?.toString()

    override fun toString(): String = value.toString()

    companion object {
        /** Java primitives and their boxes: numbers, booleans and characters (not strings). */
        fun isPrimitive(value: Any?): Boolean = value is Number || value is Boolean || value is Char

        fun isPrimitiveType(value: Any): Boolean = isPrimitive(value) || value is String

        /** What JSON holds as a plain value: numbers, booleans and strings. */
        fun isJsonPrimitive(value: Any?): Boolean = value is Number || value is Boolean || value is String
    }
}
