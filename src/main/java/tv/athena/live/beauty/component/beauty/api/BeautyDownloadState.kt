/*
 * Three download states: not started, in progress, finished.
 */
package tv.athena.live.beauty.component.beauty.api

/**
 * 特效下载状态
 */
enum class BeautyDownloadState {
    UN_DOWNLOAD,
    DOWNLOADING,
    IS_DOWNLOADED
}
