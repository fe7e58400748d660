package tv.athena.filetransfer.impl.http

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink
import tv.athena.klog.api.KLog

class ProgressRequestBody(
    var requestBody: RequestBody,
    var progressListener: IProgressListener?
) : RequestBody() {

    /**
     * The wrapping sink is made anew on each writeTo, so its byte count starts from zero on
     * each call.
     */
    private var sink: BufferedSink? = null

    /**
     * 包装完成的BufferedSink
     */
    private fun wrapSink(sink: Sink): Sink =

        object : ForwardingSink(sink) {

            //当前写入字节数
            var bytesWritten = 0L
            //总字节长度，避免多次调用contentLength()方法
            var totalBytes = 0L

            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                // The total is fetched on the first write and cached. If contentLength() returns
                // 0, it is asked again on each write. For a 1000-byte body written as 400, 400 and
                // 200 bytes, progress reports 400/1000, 800/1000 and 1000/1000.
                if (totalBytes == 0L) {
                    //获得contentLength的值，后续不再调用
                    totalBytes = contentLength()
                }
                //增加当前写入的字节数
                bytesWritten += byteCount
                //回调
                progressListener?.onProgressChange(totalBytes, bytesWritten)

            }
        }

    @Throws(IOException::class)
    override fun contentLength(): Long = requestBody.contentLength()

    override fun contentType(): MediaType? = requestBody.contentType()

    /**
     * 重写写入
     */
    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        try {
            this.sink = Okio.buffer(wrapSink(sink))
            this.requestBody.writeTo(this.sink!!)
            //必须调用flush，否则最后一部分数据可能不会被写入
            this.sink?.flush()
        } catch (e: Throwable) {
            // Failures while writing are logged at debug level and rethrown.
            KLog.d(ProgressRequestBody::class.java.name, e.toString())
            throw e
        }
    }
}
