/*
 * Source-retained annotation marking Int values as location error codes, with the allowed values
 * kept as constants in its companion.
 */
package com.yy.mobile.location

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(
    AnnotationTarget.FIELD,
    AnnotationTarget.CLASS,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.FUNCTION
)
@Retention(AnnotationRetention.SOURCE)
annotation class LocationErrorCode {

    companion object {
        const val ERROR_1000 = 1000
        const val ERROR_1001 = 1001
        const val ERROR_1002 = 1002
        const val ERROR_1003 = 1003
        const val ERROR_1004 = 1004
    }
}
