/*
 * An OkHttp interceptor that sends a request again after an unsuccessful response or a thrown
 * exception, each time through a recursive call to retry.
 */
package tv.athena.filetransfer.impl.http

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class RetryIntercepter(var maxRetryCount: Int) : Interceptor {

    private var count = 0

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        count = 0
        return retry(chain)
    }

    /**
     * Nested calls share count, so with maxRetryCount 3 one intercept calls chain.proceed at most
     * 4 times. The last response is returned even if it is unsuccessful.
     */
    fun retry(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response: Response? = null
        try {
            response = chain.proceed(request)
            // count lives on the instance and is reset in intercept, so maxRetryCount bounds retries
            // for each request through this instance.
            while (!response!!.isSuccessful && count < maxRetryCount) {
                count++
                response.close()
                response = null
                response = retry(chain)
            }
        } catch (e: Exception) { //对异常进行捕获重新请求
            // If every attempt throws, the innermost call rethrows and the exception passes up
            // through each level.
            while (count < maxRetryCount){
                count++
                response = retry(chain)
            }
            if (response == null) throw e
        }
        return response!!
    }

}
