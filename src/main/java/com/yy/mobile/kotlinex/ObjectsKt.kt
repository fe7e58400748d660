/*
 * Provides filters that keep or drop the receiver by a predicate, and a factory that builds a
 * dynamic proxy of one interface type whose calls do no work.
 */
package com.yy.mobile.kotlinex

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * 如果当前值满足条件将返回，否则将返回空。
 */
inline fun <T> T.takeIf(verdict: (T) -> Boolean): T? {
    // The predicate runs exactly once; a null receiver that passes comes back as null, so the
    // result alone cannot tell pass from fail.
    return if (verdict(this)) {
        this
    } else {
        null
    }
}

/**
 * 如果当前值不满足条件将返回，否则将返回空。
 */
inline fun <T> T.takeUnless(verdict: (T) -> Boolean): T? {
    return if (!verdict(this)) {
        this
    } else {
        null
    }
}

/**
 * 创建一个泛型的代理对象，该对象的所有方法均为空实现，**该对象只用于代码避免null检查而优雅的面相对象编程使用**。
 */
inline fun <reified T> noOpDelegate(): T {
    // Proxy.newProxyInstance accepts only interfaces, so T must be an interface or this throws
    // IllegalArgumentException.
    val proxy = Proxy.newProxyInstance(
        T::class.java.classLoader,
        arrayOf(T::class.java),
        object : InvocationHandler {
            fun handleCall(proxy: Any?, method: Method?, args: Array<out Any>?) {}
            // equals, hashCode and toString follow identity; every other method returns the
            // default value of its result type.
            override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
                handleCall(proxy, method, args)
                val type = method?.returnType
                return when {
                    // Equality is identity, so two results of separate noOpDelegate calls never
                    // compare equal.
                    method?.name == "equals" && type == Boolean::class.javaPrimitiveType && args?.size == 1 -> proxy === args?.getOrNull(0)
                    method?.name == "hashCode" && args.isNullOrEmpty() -> System.identityHashCode(proxy)
                    method?.name == "toString" && args.isNullOrEmpty() -> "${T::class.java.name}@${Integer.toHexString(System.identityHashCode(proxy))}"
                    else -> type?.let { defaultValueOf(it) }
                }
            }
        }
    )
    return proxy as T
}
