/*
 * Wraps a RequestBody so that each chunk written to the network sink reports the total length and
 * the running byte count to an optional IProgressListener.
 */
package tv.athena.http

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink

import tv.athena.http.api.callback.IProgressListener

class ProgressRequestBody(requestBody: RequestBody, callback: IProgressListener?) : RequestBody() {

    var requestBody: RequestBody = requestBody
    var progressListener: IProgressListener? = callback
    private var sink: BufferedSink? = null

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        // The wrapping sink is created anew on each writeTo, so its byte count starts from zero on
        // each call.
        this.sink = Okio.buffer(wrapSink(sink))

        requestBody.writeTo(this.sink)

        // Flushing pushes the bytes still held in the buffered wrapper through the counting sink,
        // so they are sent and counted.
        this.sink?.flush()
    }

    private fun wrapSink(sink: Sink): Sink {
        return object : ForwardingSink(sink) {
            var bytesWritten = 0L
            var contentLength = 0L

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                // While the body reports 0, the length is read again on each write. A 20000-byte
                // body written as 8192, 8192 and 3616 bytes reports 8192, 16384, then 20000.
                if (contentLength == 0L) {              // 避免重复调用contentLength()
                    contentLength = this@ProgressRequestBody.contentLength()
                }
                bytesWritten += byteCount
                // 回调上传接口
                progressListener?.onProgressChange(contentLength, bytesWritten)
            }
        }
    }


}
