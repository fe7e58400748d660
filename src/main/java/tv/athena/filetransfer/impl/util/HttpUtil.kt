/*
 * Treats any HTTP status from 200 through 299 inclusive as success.
 */
package tv.athena.filetransfer.impl.util

internal object HttpUtil {

    fun isSuccessfulCode(httpCode: Int): Boolean {
        return (httpCode >= 200 && httpCode <= 299)
    }

}
