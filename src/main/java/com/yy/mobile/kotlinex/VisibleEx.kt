package com.yy.mobile.kotlinex

/**
 * Marks the extension functions of one group (VisibleEx) in this package.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class VisibleEx
