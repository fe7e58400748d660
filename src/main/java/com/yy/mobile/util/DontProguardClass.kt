package com.yy.mobile.util

/**
 * Marks a class (a bean read and written by reflection, such as Gson's) that the shrinker must keep as it is.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class DontProguardClass
