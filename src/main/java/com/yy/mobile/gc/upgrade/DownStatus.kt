/*
 * States of an upgrade apk download: none, downloading, finished or failed.
 */
package com.yy.mobile.gc.upgrade

enum class DownStatus {
    NONE,
    DOWNING,
    DOWNLOAD_FINISH,
    DOWNLOAD_FAILED
}
