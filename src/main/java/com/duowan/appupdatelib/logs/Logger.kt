/*
 * Forwards every log call to the ILogger held in `logger`, always under the single tag
 * "UpdateHelperSdk", with the caller's tag put in front of the message.
 */
package com.duowan.appupdatelib.logs

import com.duowan.appupdatelib.UpdateManager

object Logger : ILogger {
    const val TAG = "UpdateHelperSdk"
    /**
     * Read once from UpdateManager.logger when this object first initializes, so a later change
     * there is not picked up unless this field is reassigned.
     */
    var logger: ILogger = UpdateManager.logger

    override fun d(tag: String, s: String?) {
        logger.d(TAG, "$tag $s")
    }

    override fun e(tag: String, s: String?) {
        logger.e(TAG, "$tag $s")
    }

    override fun i(tag: String, s: String?) {
        logger.i(TAG, "$tag $s")
    }

    override fun v(tag: String, s: String?) {
        logger.v(TAG, "$tag $s")
    }

    override fun w(tag: String, s: String?) {
        logger.w(TAG, "$tag $s")
    }

    override fun e(tag: String, s: String?, t: Throwable) {
        logger.e(TAG, "$tag $s", t)
    }

    /**
     * This overload passes only the throwable's toString to the two-argument e, so no stack trace
     * reaches the delegate.
     */
    override fun e(tag: String, t: Throwable) {
        logger.e(TAG, "$tag $t")
    }
}
