/*
 * Gathers small top-level helpers, plus a CommonUtils2 object that re-exposes some of them as
 * static methods. The helpers fall into three kinds. Some build Firebase FieldDescriptor values
 * with a property taken from zzct, zzay or zzae. Some do integer arithmetic. The rest build
 * strings: several take a caller's StringBuilder, append to it, and then log or return the text,
 * so that builder keeps the appended text afterward.
 */
package com.duowan.appupdatelib.utils

import android.content.Context
import com.google.android.gms.internal.mlkit_common.zzay
import com.google.android.gms.internal.mlkit_vision_common.zzae
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbtk
import com.google.android.gms.internal.mlkit_vision_text_common.zzct
import com.google.firebase.encoders.FieldDescriptor
import com.huawei.hms.support.log.HMSLog
import com.huawei.secure.android.common.ssl.util.e
import com.tencent.mm.opensdk.utils.Log
import com.yy.mediaframework.utils.YMFLog
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.log.MLog
import java.io.IOException
import java.util.Arrays

/**
 * Appends the message, or the text null when there is none, then logs the builder's whole content
 * at error level through the opensdk Log.
 */
fun Exception.logErrorWithMessage(builder: StringBuilder, tag: String) { builder.append(message); Log.e(tag, builder.toString()) }

/**
 * 工具类
 *
 */

// 为字段创建 FieldDescriptor 并添加标注
fun buildNamedFieldDescriptor(
    value: Int,
    builder: FieldDescriptor.Builder,
    name: String
): FieldDescriptor.Builder {
    // The property comes from a fresh zzct given value through a() and read back through b(). The
    // descriptor built from builder is not returned; the function instead returns a new builder
    // for name.
    val protobuf = zzct()
    protobuf.a(value)
    val property = protobuf.b()
    builder.withProperty(property).build()
    return FieldDescriptor.builder(name)
}

// 直接创建 FieldDescriptor 并添加标注
fun buildFieldDescriptor(value: Int, builder: FieldDescriptor.Builder): FieldDescriptor {
    // Same property steps as buildNamedFieldDescriptor, but the built descriptor itself is
    // returned.
    val protobuf = zzct()
    protobuf.a(value)
    val property = protobuf.b()
    return builder.withProperty(property).build()
}

//  FieldDescriptor 并添加标注
fun applyFieldDescriptor(value: Int, builder: FieldDescriptor.Builder) {
    // Same property steps, with nothing returned.
    val protobuf = zzct()
    protobuf.a(value)
    val property = protobuf.b()
    builder.withProperty(property).build()
}


/**
 * Float.hashCode gives the float's bit pattern as an Int, so plusMultiply(0f, 3, 5) = (0 + 3) * 5
 * = 15. The sum and product wrap on Int overflow.
 */
fun plusMultiply(float: Float, base: Int, multiplier: Int): Int =
    (float.hashCode() + base) * multiplier

/**
 * Adds base and offset to the Int that zbtk.d returns for value; the sums wrap on overflow.
 */
fun plusComputedSize(value: Int, base: Int, offset: Int): Int = zbtk.d(value) + base + offset


/**
 * Multiplies left to right and truncates once at the end: 7.multiplyThen(3, 2, 4) = 42 / 4 = 10. A
 * zero divisor throws ArithmeticException, and the products can wrap before the division.
 */
fun Int.multiplyThen(multiplier: Int, overrideFactor: Int, divisor: Int): Int {
    return this * multiplier * overrideFactor / divisor
}

// 为字段创建 FieldDescriptor 并添加标注
fun buildNamedFieldDescriptorAlt(
    value: Int,
    builder: FieldDescriptor.Builder,
    name: String
): FieldDescriptor.Builder {
    // Same as buildNamedFieldDescriptor, with the property taken from zzay instead of zzct.
    val protobuf = zzay()
    protobuf.a(value)
    val property = protobuf.b()
    builder.withProperty(property).build()
    return FieldDescriptor.builder(name)
}

// 直接创建 FieldDescriptor 并添加标注
fun buildFieldDescriptorAlt(value: Int, builder: FieldDescriptor.Builder): FieldDescriptor {
    // Same as buildFieldDescriptor, with the property from zzay.
    val protobuf = zzay()
    protobuf.a(value)
    val property = protobuf.b()
    return builder.withProperty(property).build()
}

fun lookupIdentity(key: Any?, map: Map<Int, *>): Any? {
    // identityHashCode ignores equals and hashCode overrides, so only an entry stored under this
    // same object's identity hash matches. A null key looks up 0.
    val identityKey = System.identityHashCode(key)
    return map[identityKey]
}

// 只取 args 的前 count 个参数进行格式化
fun formatArgs(count: Int, format: String, expression: String, args: Array<Any?>): String {
    // Arrays.copyOf keeps the first count args, pads with nulls when count exceeds args.size, and
    // throws on a negative count. With count 2 and args a, b, c, only a and b reach format, which
    // uses the default locale.
    return String.format(format, *Arrays.copyOf(args, count))
}

fun Exception.appendMessageTo(builder: StringBuilder): String {
    // A null message appends the text null, and the passed builder keeps the appended text after
    // the call.
    builder.append(message)
    return builder.toString()
}

fun String.plusToString(ex: Exception): String {
    // Appending the exception uses its toString: the class name, followed by the message when
    // there is one.
    return StringBuilder(this).append(ex).toString()
}

fun String.plusToString(throwable: Throwable): String {
    return StringBuilder(this).append(throwable).toString()
}

/**
 * A Boolean appends as true or false, so "on=".plusToString(true) gives "on=true".
 */
fun String.plusToString(boolean: Boolean): String {
    return StringBuilder(this).append(boolean).toString()
}

// StringBuilder扩展函数
fun StringBuilder.appendToString(offset: Int, string: String): String {
    // Appends the tail of string from offset on, then returns the whole builder text. An offset
    // equal to the length appends nothing; a negative or larger offset throws.
    append(string.substring(offset))
    return this.toString()
}

fun Throwable.appendMessageTo(builder: StringBuilder): String {
    // Same as the Exception form but accepts any Throwable, which is the form CommonUtils2
    // forwards to.
    builder.append(message)
    return builder.toString()
}

fun String.plusToBuilder(bTag: String, boolean: Boolean): StringBuilder {
    // Returns the builder rather than a string so more can be appended; "a".plusToBuilder("!",
    // true) holds "atrue!".
    return StringBuilder(this).append(boolean).append(bTag)
}

/**
 * Returns an empty LinkedHashMap, which iterates in insertion order.
 */
fun newLinkedMap(context: Context, string: String) = LinkedHashMap<Any, Any>()

//  FieldDescriptor 并添加标注
fun applyFieldDescriptorAlt(value: Int, builder: FieldDescriptor.Builder) {
    // Same as applyFieldDescriptor, with the property from zzay.
    val protobuf = zzay()
    protobuf.a(value)
    val property = protobuf.b()
    builder.withProperty(property).build()
}

fun log_PrefixString(value: Int, prefix: String, tag: String) {
    // Joins prefix and value with no separator and logs at info level; prefix "code=" with value 3
    // logs "code=3".
    HMSLog.i(tag, "$prefix$value")
}

fun Long.logDurationEndWith(info: String, tag: String, builder: StringBuilder) {
    // The receiver is a start time in epoch milliseconds. With a start of 1000 and a current time
    // of 1250, 250 is appended before info.
    builder.append(System.currentTimeMillis() - this)
    builder.append(info)
    e.a(tag, builder.toString())
}


fun IOException.logIOExceptionTo(builder: StringBuilder, obj: Any?, tag: String) {
    // toString keeps the exception class name as well as the message, unlike the message-only
    // helpers here.
    builder.append(toString())
    YMFLog.error(obj, tag, builder.toString())
}

fun Exception.logExceptionTo(builder: StringBuilder, tag: String) {
    builder.append(message)
    HMSLog.e(tag, builder.toString())
}

fun String.plusLog(ex: Exception, tag: String) {
    // Logs at debug level the receiver followed by the exception's toString.
    MLog.logDebugMessage(tag, StringBuilder(this).append(ex).toString())
}

fun invokeWithExtra(prefix: String, value: String, suffix: String, callback: IApiModule.IJSCallback) {
    // The callback receives prefix, value and suffix joined with nothing between them.
    callback.invokeCallback(StringBuilder(prefix).append(value).append(suffix).toString())
}

fun StringBuilder.logInfoE(message: String, tag: String) {
    // Mutates the receiver, so the builder still holds message after logging.
    append(message)
    MLog.logInfo(tag, toString())
}

// 直接创建 FieldDescriptor 并添加标注
fun buildFieldDescriptorVariant(value: Int, builder: FieldDescriptor.Builder): FieldDescriptor {
    // Same as buildFieldDescriptor, with the property taken from zzae.
    val protobuf = zzae()
    protobuf.a(value)
    val property = protobuf.b()
    return builder.withProperty(property).build()
}

//  FieldDescriptor 并添加标注
fun buildNamedFieldDescriptorVariant(
    value: Int,
    builder: FieldDescriptor.Builder,
    name: String
): FieldDescriptor.Builder {
    // Same as buildNamedFieldDescriptor, with the property from zzae.
    val protobuf = zzae()
    protobuf.a(value)
    val property = protobuf.b()
    builder.withProperty(property).build()
    return FieldDescriptor.builder(name)
}

//  FieldDescriptor 并添加标注
fun applyFieldDescriptorVariant(value: Int, builder: FieldDescriptor.Builder) {
    // Same as applyFieldDescriptor, with the property from zzae.
    val protobuf = zzae()
    protobuf.a(value)
    val property = protobuf.b()
    builder.withProperty(property).build()
}

/**
 * The helpers above under the names their callers use (`CommonUtils2.getByIdentity(..)` from Java
 * and Kotlin alike).
 */
object CommonUtils2 {
    @JvmStatic fun getByIdentity(key: Any?, map: Map<Int, *>): Any? = lookupIdentity(key, map)
    @JvmStatic fun concatWithThrowable(prefix: String, throwable: Throwable) = prefix.plusToString(throwable)
    @JvmStatic fun concatWithException(prefix: String, ex: Exception) = prefix.plusToString(ex)
    @JvmStatic fun concatWithBoolean(prefix: String, boolean: Boolean) = prefix.plusToString(boolean)
    /**
     * message.toString() turns a null message into the text null before it is appended.
     */
    @JvmStatic fun logBuilderMessage(builder: StringBuilder, message: String?, tag: String) =
        builder.logInfoE(message.toString(), tag)
    @JvmStatic fun logExceptionMessage(prefix: String, ex: Exception, tag: String) = prefix.plusLog(ex, tag)
    @JvmStatic fun appendExceptionMessage(ex: Throwable, builder: StringBuilder) = ex.appendMessageTo(builder)
    @JvmStatic fun invokeCallbackWithConcat(prefix: String, value: String, suffix: String, callback: IApiModule.IJSCallback) =
        invokeWithExtra(prefix, value, suffix, callback)
    /**
     * Forwards to multiplyThen, so the same truncation, overflow and zero-divisor rules apply.
     */
    @JvmStatic fun multiplyAndDivide(value: Int, multiplier: Int, factor: Int, divisor: Int) =
        value.multiplyThen(multiplier, factor, divisor)
    @Suppress("UNCHECKED_CAST")
    @JvmStatic @JvmOverloads
    fun <K, V> createLinkedMap(context: Context, name: String = ""): MutableMap<K, V> =
        newLinkedMap(context, name) as MutableMap<K, V>
}
