package com.yy.luoxi.bean

/**
 * Sealed Class LoadResult: Sealed classes are used for representing restricted class hierarchies with a known number of subclasses.
 * It means it can represent various states with different result object, just like a common used network response.
 *
 */
sealed class LoadResult<out R>: BaseEntity() {
    /**
     * Successful result, and hold the real data object.
     */
    data class Success<out T>(val data: T): LoadResult<T>()
    /**
     * Failed result, and hold the exception object of the failure.
     */
    data class Error(val exception: Throwable): LoadResult<Nothing>()
    /**
     * Loading result, used to display the loading progress.
     */
    object Loading: LoadResult<Nothing>()

    /**
     * toString() method override, used to debugging.
     *
     * @return the string representation of the [LoadResult] object.
     */
    override fun toString(): String {
        /**
         * The when covers every sealed subclass, so a new subclass will not compile until it gets
         * a branch here.
         */
        return when(this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            Loading -> "Loading"
        }
    }
}

/**
 * get the error cause.
 *
 * @return
 *   Error.exception               is [LoadResult.Error]
 *   null                          is [LoadResult.Success]
 *   null                          is [LoadResult.Loading]
 */
fun LoadResult<*>.getExceptionOrNull(): Throwable? {
    // The safe cast gives null for Success and Loading instead of throwing.
    return (this as? LoadResult.Error)?.exception
}

/**
 * This is also null when Success holds a null value, so null alone does not mean failure.
 */
fun <T> LoadResult<T>.getSuccessData(): T? {
    return (this as? LoadResult.Success<T>)?.data
}
