/*
 * Resends a request while the network is up and the last response failed, up to maxRetry sends
 * including the first.
 */
package tv.athena.http.okhttp

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.http.HttpManager
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import java.io.IOException
import java.util.Objects

class RetryInterceptor(private val maxRetry: Int) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        //get request
        val request = chain.request()
        //retry count
        var retry = 1
        //send frist request
        var response = chain.proceed(request)
        // trace values are evaluated, nothing is logged
        HttpManager.TAG
        Objects.toString(response)
        // With no app context, the first response is returned without retries.
        val context: Context? = RuntimeInfo.getAppContext()
        if (context != null) {
            // E.g. maxRetry 3 allows at most three sends; 1 or less means nothing is resent.
            while (NetworkUtils.isNetworkConnected(context) && !response.isSuccessful && retry < maxRetry) {
                retry++
                HttpManager.TAG
                response.toString()
                // Closes the failed response before resending so its body is released.
                response.close()
                response = chain.proceed(request)
            }
        }
        return response
    }
}
