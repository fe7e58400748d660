/*
 * Forwards each upload status event first to the request's own IFeedbackResult, then to the shared
 * PullFeedbackHandleProxy, so both see progress, completion and failure.
 */
package com.cyvonor.feedback

import com.cyvonor.feedback.impl.IFeedbackResult

import tv.athena.feedback.api.FeedbackData
import tv.athena.klog.api.KLog

class FeedBackResultStatusListener constructor(private val feedBackResult: IFeedbackResult) :
    FeedbackData.FeedbackStatusListener {

    override fun onComplete() {
        KLog.info(TAG_Feed, "feedBack onComplete ")
        feedBackResult.onFeedBackComplete()

        PullFeedbackHandleProxy.Instance.onFeedBackComplete()
    }

    override fun onFailure(
        failReason: FeedbackData.FeedbackStatusListener.FailReason,
        errorCode: Int
    ) {
        // 1 for an upload failure, 2 for any other reason
        val reason: Int = if (failReason == FeedbackData.FeedbackStatusListener.FailReason.UploadFail) {
            1
        } else {
            2
        }
        // For example FailReason.UploadFail is reported as 1 and any other reason as 2; errorCode
        // is not passed on.
        KLog.info(TAG_Feed, "feedBack onFailure , reason=$reason")
        feedBackResult.onFeedBackFail(reason)
        PullFeedbackHandleProxy.Instance.onFeedBackFail(reason)
    }

    override fun onProgressChange(progress: Int) {
        // Progress goes unchanged to both receivers.
        feedBackResult.onFeedBackProgressChange(progress)
        PullFeedbackHandleProxy.Instance.onFeedBackProgressChange(progress)
    }
}
