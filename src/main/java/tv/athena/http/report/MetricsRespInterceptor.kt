/*
 * Response interceptor that reports each request's path, duration and status code under appScode,
 * doing the work inside a CoroutinesTask.
 */
package tv.athena.http.report

import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.IResponseInterceptor
import tv.athena.util.hiido.HiidoUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class MetricsRespInterceptor(var appScode: Int) : IResponseInterceptor {

    override fun intercept(request: IRequest<*>, response: IResponse<*>?, cost: Long, t: Throwable?) {
        CoroutinesTask {
            // A missing response is reported with code "-1".
            val respCode: String = response?.statusCode?.toString()?:"-1"
            var reportApi:String = (request.url) ?: "unKnow"
            // drop the query string
            if(reportApi.contains("?")){
                reportApi = reportApi.substring(0, reportApi.indexOf("?"))
            }
            HiidoUtils.d(appScode, reportApi, cost, respCode)
        }.run()
    }
}
