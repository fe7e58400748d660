package com.yy.mobile.kotlinex

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * 如果当前值满足条件将返回，否则将返回空。
 */
inline fun <T> T.takeIf(verdict: (T) -> Boolean): T? {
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
    // T must be an interface, because Proxy can only implement interfaces and fails for classes.
    val proxy = Proxy.newProxyInstance(
        T::class.java.classLoader,
        arrayOf(T::class.java),
        object : InvocationHandler {
            fun handleCall(proxy: Any?, method: Method?, args: Array<out Any>?) {}
            // Every method returns Unit, including toString, equals and hashCode, so a caller
            // expecting another result type receives Unit.
            override fun invoke(proxy: Any?, method: Method?, args: Array<out Any>?): Any? {
                handleCall(proxy, method, args)
                return Unit
            }
        }
    )
    return proxy as T
}
