package me.drakeet.multitype

import androidx.annotation.CheckResult
import kotlin.reflect.KClass

/**
 * Kotlin wrappers as extension functions.
 */
fun <T> TypePool.a(clazz: KClass<out T>): Int = b(clazz.java)

@CheckResult
public fun <T> MultiTypeAdapter.b(clazz: KClass<out T>): OneToManyFlow<T> =
  i(clazz.java)

public fun <T> MultiTypeAdapter.c(
  clazz: KClass<out T>,
  binder: ItemViewBinder<T, *>
) {
  j(clazz.java, binder)
}

/**
 * Reified T lets the item class come from the binder's type argument, so no class literal is
 * passed.
 */
private inline fun <reified T : Any> MultiTypeAdapter.d(binder: ItemViewBinder<T, *>) {
  j(T::class.java, binder)
}

public fun <T> TypePool.e(
  clazz: KClass<out T>,
  binder: ItemViewBinder<T, *>,
  linker: Linker<T>
) {
  e(clazz.java, binder, linker)
}

fun <T> TypePool.f(
  clazz: KClass<out T>
) = c(clazz.java)

/**
 * Set the [ClassLinker] to the [Linker].
 *
 * @param function a lambda for the [ClassLinker].
 */
fun <T> OneToManyEndpoint<T>.g(function: (position: Int, t: T) -> KClass<out ItemViewBinder<T, *>>) {
  // Converts the lambda's KClass to a Java Class; the cast to T is unchecked under erasure.
  a(object : ClassLinker {
    override fun a(i: Int, o: Any): Class<*> = function.invoke(i, o as T).java
  })
}

/**
 * Set the [KClassLinker] to the [Linker].
 */
fun <T> OneToManyEndpoint<T>.h(linker: KClassLinker<T>) {
  a(object : ClassLinker {
    // Same bridge as g, but for a KClassLinker object instead of a lambda.
    override fun a(i: Int, o: Any): Class<*> = linker.a(i, o as T).java
  })
}
