/*
 * Hands a file path and the app context to SingleMediaScanner, whose completion callback writes a
 * "scan finish!" info log under that class's simple name.
 */
package com.yy.mobile.gc.photopick.internal.ui

import android.util.Log
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.gc.photopick.internal.utils.SingleMediaScanner

object ScannerManager {

    private fun logScanFinish() {
        Log.i(SingleMediaScanner::class.java.getSimpleName(), "scan finish!")
    }

    /**
     * 更新本地媒体库中照片的的显示
     *
     * @param path :图片路径
     */
    fun scanPath(path: String) {
        SingleMediaScanner(BasicConfig.getInstance().getAppContext(), path) { logScanFinish() }
    }
}
