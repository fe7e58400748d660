package com.duowan.basesdk.annotation

/**
 * Names the class (and the plugin holding it) that implements a core interface.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ImplementationInfo(val implClassName: String, val pluginName: String)
