/*
 * An enum singleton that relays each IFeedbackResult callback to the listener set most recently.
 * Callbacks that arrive before any listener is set are dropped.
 */
package com.cyvonor.feedback

import com.cyvonor.feedback.impl.IFeedbackResult

/**
 * Hands every upload status to the listener set by setPullFeedbackListener, if any.
 */
enum class PullFeedbackHandleProxy : IFeedbackResult {
    Instance;

    @Volatile
    private var listener: IFeedbackResult? = null

    fun setPullFeedbackListener(feedBackResult: IFeedbackResult) {
        // This replaces any earlier listener, and volatile makes the new one visible to callbacks
        // running on other threads.
        listener = feedBackResult
    }

    override fun onFeedBackComplete() {
        listener?.onFeedBackComplete()
    }

    override fun onFeedBackFail(reason: Int) {
        listener?.onFeedBackFail(reason)
    }

    override fun onFeedBackProgressChange(progress: Int) {
        listener?.onFeedBackProgressChange(progress)
    }
}
