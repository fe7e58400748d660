/*
 * Single SmartBook call that reports low quality, with the LowQualityRsp delivered through a
 * PbCallback. @Keep stops code shrinking from removing or renaming the interface.
 */
package tv.athena.live.beauty.innovation.adapter.api

import androidx.annotation.Keep

import com.yy.lpfm2.smart.book.domain.pb.nano.Lpfm2ClientSmartbook

import tv.athena.live.beauty.innovation.adapter.PbCallback

/**
 * @Description        : 智能美颜SmartBook API
 */
@Keep
interface ISmartBookApi {

    fun reportLowQuality(
        req: Lpfm2ClientSmartbook.LowQualityReq,
        callback: PbCallback<Lpfm2ClientSmartbook.LowQualityRsp>
    )
}
