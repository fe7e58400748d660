package tv.athena.util.perf

/**
 * 由外部集成，通过此接口来统计请求的耗时
 */
interface IPerfApi {
    /**
     * request响应后调用
     */
    fun onResponse(scode: Int, id: Int, respCode: String)

    /**
     * start request trace.
     * @return 网络请求生成的唯一 id
     */
    fun startTrace(scode: Int, uri: String): Int

    /**
     * finish request trace.
     */
    fun onRequestEnd(scode: Int, reqContext: String, respCode: String)

    /**
     * on request begin.
     */
    fun onRequestStart(scode: Int, uri: String, reqContext: String)
}
