/*
 * Implements the check listener with empty handlers, so start, completion and failure codes are
 * all ignored.
 */
package com.duowan.appupdatelib.defaultimp

import com.duowan.appupdatelib.listener.ICheckListener

class DefaultCheckListener : ICheckListener {

    override fun onCheckCompleted() {
    }

    override fun onCheckStarted() {
    }

    override fun onCheckFailed(code: Int) {
    }
}
