/*
 * Declares nullable conversions of a held value into Boolean, Double, Float, Int, Long and String.
 */
package com.duowan.basesdk.publess.brief.transcoder

interface PrimitiveTransform {
    fun asBoolean(): Boolean?

    fun asDouble(): Double?

    fun asFloat(): Float?

    fun asInt(): Int?

    fun asLong(): Long?

    fun asString(): String?

}
