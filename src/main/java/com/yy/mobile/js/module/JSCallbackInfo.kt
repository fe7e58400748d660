/*
 * Maps JS method names to reflected handler methods of one class and calls them on a target
 * object. The constructor inverts the handler-to-name map and rejects any name claimed by two
 * handlers, so each name ends up with at most one handler. invoke reports whether the name is
 * mapped and returns the handler's String result. MethodReference adapts the param string and
 * callback to the handler's parameter list.
 */
package com.yy.mobile.js.module

import com.yy.mobile.util.javascript.apiModule.IApiModule
import java.lang.reflect.Method

class JSCallbackInfo(val handlerToJSMethod: Map<MethodReference, String>) {
    private val mJsMethodToHandler = hashMapOf<String, MutableList<MethodReference>>()

    init {
        // Each JS method name may be handled by only one method of the class.
        handlerToJSMethod.entries.forEach {
            // The first handler for a name stores a new list. Later handlers are added to a copy
            // that is not stored but still reaches the size check, so mapping getInfo to methods a
            // and b throws on b.
            val jsMethod = it.value
            (mJsMethodToHandler[jsMethod]?.toMutableList()
                    ?: mutableListOf<MethodReference>().also { new ->
                        mJsMethodToHandler[jsMethod] = new
                    }).also { list ->
                list.add(it.key)
                checkJSMethodClassMethod(jsMethod, list)
            }
        }
    }

    private fun checkJSMethodClassMethod(jsMethodName: String, references: List<MethodReference>) {
        if (references.size > 1) {
            throw RuntimeException("@JsModuleMethod name:$jsMethodName has more than 1 in class, the methods are ${references.map { it.method.name }}")
        }
    }

    private fun invokeMethodsForJSMethodName(handlers: List<MethodReference>?, param: String?, callback: IApiModule.IJSCallback?, target: Any): String? {
        handlers?.forEach {
            // A handler returning null or a non-String is skipped, leaving the result null.
            it.invoke(param, callback, target)?.also {
                return it
            }
        }
        return null
    }

    fun invoke(method: String, param: String?, callback: IApiModule.IJSCallback?, target: Any): Pair<Boolean, String?> {
        val handlers = mJsMethodToHandler[method]
        // The flag is true whenever the name is mapped, even if the handler returned null.
        return (handlers != null) to invokeMethodsForJSMethodName(handlers, param, callback, target)
    }

    class MethodReference(val method: Method) {
        init {
            // Lets non-public handler methods be called through reflection.
            method.isAccessible = true
        }

        override fun equals(other: Any?): Boolean {
            if (System.identityHashCode(this) == System.identityHashCode(other)) return true
            // Equality uses only the wrapper class and the method name, so overloads of one method
            // compare equal; hashCode matches this.
            return if (other == null || javaClass.canonicalName != other.javaClass.canonicalName) false else {
                method.name == (other as MethodReference).method.name
            }
        }

        override fun hashCode(): Int {
            return method.name.hashCode()
        }

        // Supports no arguments, the param string, the callback, or both in either order.
        fun invoke(param: String?, callback: IApiModule.IJSCallback?, target: Any): String? {

            when (method.parameterTypes.size) {
                0 -> return method.invoke(target) as? String
                1 -> {
                    return when {
                        // isAssignableFrom also accepts supertypes such as Any, so an Any
                        // parameter receives the param string, not the callback.
                        method.parameterTypes[0].isAssignableFrom(String::class.java) -> method.invoke(target, param) as? String
                        method.parameterTypes[0].isAssignableFrom(IApiModule.IJSCallback::class.java) -> method.invoke(target, callback) as? String
                        else -> throw IllegalArgumentException("JSMethod param type error which is ${method.parameterTypes[0]}")
                    }
                }
                2 -> {
                    return when {
                        method.parameterTypes[0].isAssignableFrom(String::class.java) && method.parameterTypes[1].isAssignableFrom(IApiModule.IJSCallback::class.java) -> {
                            method.invoke(target, param, callback) as? String
                        }
                        // Reversed order: the callback comes first and the String second.
                        method.parameterTypes[1].isAssignableFrom(String::class.java) && method.parameterTypes[0].isAssignableFrom(IApiModule.IJSCallback::class.java) -> {
                            method.invoke(target, callback, param) as? String
                        }
                        else -> throw IllegalArgumentException("JSMethod param type error which are ${method.parameterTypes[0]} and ${method.parameterTypes[1]}")
                    }
                }
                else -> throw IllegalArgumentException("JSMethod param size error")
            }
        }
    }
}
