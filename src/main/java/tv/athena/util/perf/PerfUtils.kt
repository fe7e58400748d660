/*
 * Static facade that forwards request-timing events to the optional perfApi. While perfApi is null
 * every call does nothing and startRequestTrace returns -1, so callers need no null checks.
 */
package tv.athena.util.perf

object PerfUtils {

    /**
     * 性能统计服务的实现，可以为空
     */
    var perfApi: IPerfApi? = null

    //<editor-fold desc="添加自定义的API">

    @JvmStatic
    fun reportResponse(scode: Int, id: Int, respCode: String) {
        perfApi?.onResponse(scode, id, respCode)
    }

    /**
     * 开始一个性能统计的异步操作
     * @return 网络请求生成的唯一 id，未设置实现时返回 -1
     */
    @JvmStatic
    fun startRequestTrace(scode: Int, uri: String): Int {
        // The -1 sentinel tells callers that no tracing backend is set.
        return perfApi?.startTrace(scode, uri) ?: -1
    }

    /**
     * 完成 Trace
     */
    @JvmStatic
    fun finishRequestTrace(scode: Int, reqContext: String, respCode: String) {
        perfApi?.onRequestEnd(scode, reqContext, respCode)
    }

    /**
     * 开始 Trace
     */
    @JvmStatic
    fun beginRequestTrace(scode: Int, uri: String, reqContext: String) {
        perfApi?.onRequestStart(scode, uri, reqContext)
    }

    //</editor-fold>
}
