/*
 * Sends a response for a url with an integer status, 0 by default.
 */
package tv.athena.filetransfer.impl.iface

interface SendMessageClient {
    fun sendMessage(url: String, status: Int = 0, response: Any)
}
