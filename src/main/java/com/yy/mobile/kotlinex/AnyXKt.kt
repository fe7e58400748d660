package com.yy.mobile.kotlinex

import com.yy.mobile.util.log.MLog
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Ignores any overridden hashCode. Distinct objects can still share a value.
 */
inline fun Any.identity(): Int = System.identityHashCode(this)

private fun ignoreCall(proxy: Any?, method: Method?, args: Array<Any?>?) = Unit
/**
 * Create a proxy object which implements the given interface and ignores every call
 */
inline fun <reified T : Any> onOpDelegate(): T =
    onOpDelegate(T::class.java)

/**
 * Create a proxy object which implements the given interface and ignores every call
 */
@Suppress("UNCHECKED_CAST")
fun <T> onOpDelegate(itfClass: Class<T>): T =
    Proxy.newProxyInstance(itfClass.classLoader,
        arrayOf<Class<*>>(itfClass),
        InvocationHandler { proxy, method, args -> ignoreCall(proxy, method, args); defaultReturnValue(proxy, method, args) }) as T


/**
 * Called for every proxied method, including toString (returns null), hashCode (returns 0) and
 * equals (returns false). Each call is logged.
 */
private fun defaultReturnValue(proxy: Any?, method: Method, args: Array<Any?>?): Any? {
    val returnType: Class<*> = method.returnType
    val methodName = method.name
    MLog.logPrintFormat("onTrySavingOpDelegate",
        "className:%s, method name:%s, returnType:%s",
        method.declaringClass.canonicalName, methodName, returnType
    )
    return defaultValueOf(returnType)
}

/**
 * The value of a proxied method that does nothing: null for an object, the zero of a primitive,
 * Unit for void.
 */
@PublishedApi
internal fun defaultValueOf(returnType: Class<*>): Any? {
    val zero = 0
    // Boxed types such as Integer are not primitive, so they get null rather than a zero.
    return if (!returnType.isPrimitive) {
        //return other object
        null
    } else when {
        returnType == Int::class.javaPrimitiveType -> {
            zero
        }
        returnType == Double::class.javaPrimitiveType -> {
            zero.toDouble()
        }
        returnType == Float::class.javaPrimitiveType -> {
            zero.toFloat()
        }
        returnType == Long::class.javaPrimitiveType -> {
            zero.toLong()
        }
        returnType == Short::class.javaPrimitiveType -> {
            zero.toShort()
        }
        returnType == Char::class.javaPrimitiveType -> {
            '\u0000'
        }
        returnType == Boolean::class.javaPrimitiveType -> {
            false
        }
        returnType == Byte::class.javaPrimitiveType -> {
            zero.toByte()
        }
        else -> {
            // void.class counts as primitive and lands here. The proxy ignores the returned value
            // for void methods.
            Unit
        }
    }
}

inline fun <reified T : Any> onTrySavingOpDelegate(): T =
    onTrySavingOpDelegate(T::class.java)

/**
 * Create a proxy object which implements the given interface,
 * every call returns a default value of the method's return type
 */
@Suppress("UNCHECKED_CAST")
fun <T> onTrySavingOpDelegate(itfClass: Class<T>): T =
    Proxy.newProxyInstance(itfClass.classLoader,
        arrayOf<Class<*>>(itfClass),
        InvocationHandler { proxy, method, args -> defaultReturnValue(proxy, method, args) }) as T
