package tv.athena.live.annotation

import kotlin.reflect.KClass

/**
 * Marks a component as the implementation of its component API; the API's $$ComponentProvider builds it.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class ComponentRegister(val componentApiClazz: KClass<*>)
