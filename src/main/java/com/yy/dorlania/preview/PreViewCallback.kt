/*
 * Lets a listener hear which preview type to show, and when the preview closes.
 */
package com.yy.dorlania.preview

interface PreViewCallback {
    fun onPreviewType(type: String?, closeCur: Boolean)
    fun onPreviewClosed()
}
