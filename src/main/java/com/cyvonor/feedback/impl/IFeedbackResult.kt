package com.cyvonor.feedback.impl

/**
 * Outcome of one feedback upload: reason 1 is an upload failure, 2 any other.
 */
interface IFeedbackResult {
    fun onFeedBackComplete()

    fun onFeedBackFail(reason: Int)

    fun onFeedBackProgressChange(progress: Int)
}
