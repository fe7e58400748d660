/*
 * Runs a function on a background dispatcher and hands its result or exception to handlers in
 * other contexts. The with methods set fields and return this for chaining; they must be called
 * before run or runDelay, whose coroutine reads those fields. runDelay launches on GlobalScope,
 * waits, runs the work, then launches the response or error handler as a child coroutine.
 */
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmField

class CoroutinesTask<T>(
    private val workFunction: (CoroutineScope) -> T,
) {

    private var workContext: CoroutineContext = Dispatchers.Default
    /**
     * Both handler contexts default to the Main dispatcher.
     */
    private var responseContext: CoroutineContext = defaultContext

    private var errorContext: CoroutineContext = defaultContext

    private var onResponse: ((T) -> Unit)? = null
    private var onError: ((Throwable) -> Unit)? = null

    fun withErrorContext(contextType: CoroutineContext): CoroutinesTask<T> {
        errorContext = contextType
        return this
    }

    fun withOnError(onError: (Throwable) -> Unit): CoroutinesTask<T> {
        this.onError = onError
        return this
    }

    fun withOnResponse(onResponse: (T) -> Unit): CoroutinesTask<T> {
        this.onResponse = onResponse
        return this
    }

    fun withResponseContext(contextType: CoroutineContext): CoroutinesTask<T> {
        responseContext = contextType
        return this
    }

    fun run(): CoroutinesJob? {
        return runDelay(0L)
    }

    /**
     * Delay is in milliseconds; zero or less runs the work without waiting.
     */
    fun runDelay(time: Long): CoroutinesJob? {

        var job: Job? = null
        try {
            job = GlobalScope.launch(context = workContext) {
                // Returns early if the job was cancelled before its body started.
                if (!isActive) {
                    return@launch
                }
                delay(time)
                try {
                    // The work receives the launching coroutine's scope, so it can check isActive
                    // or launch children.
                    val t = workFunction(this)
                    onResponse?.let {
                        // This is a child of the work coroutine, so cancelling the returned job
                        // also cancels a pending response.
                        this.launch(
                            context = responseContext
                        ) {
                            it(t)
                        }
                    }
                } catch (e: Exception) {
                    // Without an error handler the exception is rethrown on the default context
                    onError?.let {
                        this.launch(
                            context = errorContext
                        ) {
                            it(e)
                        }
                    } ?: this.launch(
                        context = defaultContext
                    ) {
                        throw e
                    }
                }
            }
        } catch (e: Exception) {
            onError?.let {
                GlobalScope.launch(
                    context = errorContext
                ) {
                    it(e)
                }
            } ?: GlobalScope.launch(
                context = defaultContext
            ) {
                throw e
            }
        }

        // Wraps null when launch threw, so cancelling the result does nothing.
        return CoroutinesJob(job)
    }

    fun withWorkContext(contextType: CoroutineContext): CoroutinesTask<T> {
        workContext = contextType
        return this
    }

    companion object {
        /**
         * Exposed as static fields for Java callers.
         */
        @JvmField
        val defaultContext: CoroutineContext = Dispatchers.Main

        @JvmField
        val backgroundContext: CoroutineContext = Dispatchers.Default
    }
}
