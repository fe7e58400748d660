/*
 * Groups a log tag, an app id string and six numbered stat codes as companion constants, together
 * with report functions for scan, scan result, confirm, cancel, error and timeout, which callers
 * invoke statically without an instance.
 */
package com.yy.dorlania.qrcode.qrlogin

class QrCodeHiidoStatistic {
    companion object {
        const val TAG = "QrCodeHiidoStatistic"
        const val APP_ID = "51419"

        const val STAT_CODE_1 = "0001"

        const val STAT_CODE_2 = "0002"

        const val STAT_CODE_3 = "0003"

        const val STAT_CODE_4 = "0004"

        const val STAT_CODE_5 = "0005"

        const val STAT_CODE_6 = "0006"
        fun reportScan(appid: String, isReScan: Boolean) {
        }

        fun reportScanResult(appid: String) {
        }

        fun reportConfirm(appid: String) {
        }

        fun reportCancel(appid: String) {
        }

        fun reportError(appid: String) {
        }

        fun reportTimeout(appid: String) {
        }
    }
}
