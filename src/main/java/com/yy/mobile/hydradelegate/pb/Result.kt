package com.yy.mobile.hydradelegate.pb

/**
 * 结果
 */
sealed class Result<out T> {
    /**
     * 成功的结果
     */
    data class Success<out T>(val value: T) : Result<T>()

    /**
     * 失败的结果
     */
    data class Failure(
        val errorCode: Int = -1,
        val errorMessage: String? = "",
        val throwable: Throwable? = null
    ) : Result<Nothing>() {

        /**
         * 转为字符串
         */
        override fun toString(): String = "Failure: {$errorCode, $errorMessage}"
    }

    /**
     * 获得值，失败返回null
     */
    fun getValueOrNull(): T? = (this as? Success<T>)?.value
}
