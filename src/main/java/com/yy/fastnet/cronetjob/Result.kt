/*
 * Represents an outcome as either a Success with a value or a Failure with code, message and
 * cause.
 */
package com.yy.fastnet.cronetjob

sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()
    data class Failure(
        val errorCode: Int = -1,
        val errorMessage: String? = "",
        val throwable: Throwable? = null
    ) : Result<Nothing>()

    fun getOrNull(): T? = if (this is Success) value else null
}
