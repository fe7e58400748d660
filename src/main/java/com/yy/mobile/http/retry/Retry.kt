/*
 * Declares a runtime-retained annotation carrying a retry count, default 1, for functions and
 * property getters or setters.
 */
package com.yy.mobile.http.retry

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@MustBeDocumented
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@kotlin.annotation.Target(AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER)
annotation class Retry(val retryCount: Int = 1)
