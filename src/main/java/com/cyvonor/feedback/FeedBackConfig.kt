/*
 * Holds the settings the feedback module reads for each upload: app id, user, channel, test flag,
 * host and HTTP client.
 */
package com.cyvonor.feedback

import com.cyvonor.feedback.impl.IFeedBack
import com.cyvonor.feedback.impl.IFeedBackHttp

class FeedBackConfig constructor(
    // 默认为正式环境
    var isTestEnv: Boolean = false,
    var appId: String,
    var uid: Long,
    var marketChannel: String,
    var hdid: String,

    var connectServiceHost: String?,

    // http请求的接口
    var iFeedBackHttp: IFeedBackHttp
) {
    /**
     * Defaults to FeedBackImpl; setFeedBackProxy replaces it for later sends.
     */
    var iFeedBack: IFeedBack = FeedBackImpl()

    fun setFeedBackProxy(feedBack: IFeedBack) {
        iFeedBack = feedBack
    }

}
