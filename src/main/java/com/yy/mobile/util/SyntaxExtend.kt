package com.yy.mobile.util

/**
 * Marks the small Kotlin syntax helpers (extensions such as safeParseInt, visible, gone).
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
annotation class SyntaxExtend
