/*
 * Logs each beauty panel show or hide change, and whether it came from a detail page, under the
 * GLCameraActivity tag.
 */
package com.yy.dorlania.preview

import com.yy.mobile.util.log.MLog

internal object BeautyPanelStatusLogger : (Boolean, Boolean) -> Unit {
    override fun invoke(isShow: Boolean, isDetailPage: Boolean) {
        MLog.logInfo("GLCameraActivity", "onBeautyPanelStatusChange, isDetailPage: $isDetailPage, isShow:$isShow")
    }
}
