/*
 * Registered as the ISmartBookApi implementation; reporting low quality never fails and sends
 * nothing, it answers success right away.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.smart.book.domain.pb.nano.Lpfm2ClientSmartbook
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.PbCallback
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.ISmartBookApi

@ServiceRegister(serviceInterface = ISmartBookApi::class)
class SmartBookAdapter: ISmartBookApi {
    override fun reportLowQuality(
        req: Lpfm2ClientSmartbook.LowQualityReq,
        callback: PbCallback<Lpfm2ClientSmartbook.LowQualityRsp>
    ) {
        KLog.info("InnovationAdapter", "SmartBookAdapter reportLowQuality")
        // An empty response with default field values is built fresh and passed back before this
        // method returns; the request is not read.
        val rsp = Lpfm2ClientSmartbook.LowQualityRsp()
        callback.onSuccess(SuccessBody(rsp))
    }
}
