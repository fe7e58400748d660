/*
 * Serializable callback that reports whether a feedback submission succeeded or failed.
 */
package com.duowan.basesdk.feedback

import java.io.Serializable

interface FeedBackResultListener : Serializable {
    /**
     * 反馈成功
     */
    fun successFeedBack()

    /**
     * 反馈失败
     */
    fun errorFeedBack()
}
