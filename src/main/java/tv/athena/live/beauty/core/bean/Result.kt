/*
 * Sealed success-or-failure wrapper. Failure extends Result<Nothing>, so with the covariant T one
 * Failure fits any Result<T>.
 */
package tv.athena.live.beauty.core.bean

sealed class Result<out T> {

    data class Success<out T>(val value: T) : Result<T>() {
        override fun toSimpleString(): String {
            // Prints only null or notNull, never the value itself.
            return "Success(value is ${if (value == null) "null" else "notNull"})"
        }

        override fun toString(): String {
            return "Success(value=$value)"
        }
    }

    data class Failure(
        val errorCode: Int = -1,
        val errorMessage: String? = "",
        val throwable: Throwable? = null
    ) : Result<Nothing>() {
        override fun toSimpleString(): String {
            return toString()
        }

        override fun toString(): String {
            return "Failure(errorCode=$errorCode, errorMessage=$errorMessage, throwable=$throwable)"
        }
    }

    /**
     * A Failure and a Success holding null both give null here.
     */
    fun getOrNull(): T? = if (this is Success<T>) value else null

    abstract fun toSimpleString(): String
}
