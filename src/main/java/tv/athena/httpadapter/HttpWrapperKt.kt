/*
 * Builder entry points: each creates a fresh HttpWrapper, runs the caller's init block on it to
 * set url, callbacks and the rest, then sends it asynchronously or executes it synchronously; the
 * String variants fix the result type to String.
 */
@file:JvmName("HttpWrapperKt")

package tv.athena.httpadapter

import java.io.IOException
import tv.athena.http.api.IResponse

@Throws(IOException::class)
fun <M> sendRequest(resultType: Class<M>, init: HttpWrapper<M>.() -> Unit) {
    val wrapper = HttpWrapper<M>()
    wrapper.init()
    wrapper.sendAsync(resultType)
}

@Throws(IOException::class)
fun sendStringRequest(init: HttpWrapper<String>.() -> Unit) =
    sendRequest<String>(String::class.java, init)

@Throws(IOException::class)
fun <M> executeRequest(resultType: Class<M>, init: HttpWrapper<M>.() -> Unit): IResponse<M>? {
    val wrapper = HttpWrapper<M>()
    wrapper.init()
    return wrapper.executeSync(resultType)
}

@Throws(IOException::class)
fun executeStringRequest(init: HttpWrapper<String>.() -> Unit) =
    executeRequest<String>(String::class.java, init)
