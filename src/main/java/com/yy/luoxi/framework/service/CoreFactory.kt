/*
 * Looks up service objects by class in the Darts registry. getService never returns null. A null
 * class throws, and so does a missing registration in debuggable builds, while other builds fall
 * back to an object built and cached per class. getServiceNullable returns the registry lookup as
 * it is, and initDarts calls DartsApi.init.
 */
package com.yy.luoxi.framework.service

import com.yy.android.sniper.api.darts.DartsApi
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.kotlinex.onTrySavingOpDelegate

object CoreFactory {
    /**
     * Keyed by requested class; getService drops an entry as soon as Darts returns a real instance
     * for that class.
     */
    private val fallbackCache = HashMap<Class<*>, Any>()

    /**
     * 内部也会抛异常
     */
    @JvmStatic
    inline fun <reified T : Any> getService(): T = getService(T::class.java)


    /**
     * 内部也会抛异常
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : Any> getService(cls: Class<T>?): T {
        if (cls == null) throw IllegalArgumentException("Param must not be null")
        var element: Any? = DartsApi.getDartsNullable(cls)
        // In debuggable builds a missing Darts registration fails here at once. In other builds a
        // fallback from onTrySavingOpDelegate is built and cached per class.
        if (element == null && BasicConfig.getInstance().isDebuggable)
            throw RuntimeException("Class:$cls can not found in darts, please check the instance initialize")
        if (element == null) {
            try {
                element = fallbackCache[cls]
                if (element == null) {
                    element = onTrySavingOpDelegate(cls)
                    fallbackCache[cls] = element
                }
            } catch (e: Throwable) {
            }
        } else {
            fallbackCache.remove(cls)
        }
        // If building the fallback threw, the empty catch leaves element null, and the !! then
        // throws a NullPointerException.
        return element!! as T
    }

    @JvmStatic
    inline fun <reified T : Any> getServiceNullable(): T? = getServiceNullable(T::class.java)

    @JvmStatic
    fun <T> getServiceNullable(cls: Class<T>?): T? = DartsApi.getDartsNullable(cls)

    fun initDarts() {
        DartsApi.init()
    }
}
