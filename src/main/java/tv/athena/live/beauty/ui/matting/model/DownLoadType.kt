package tv.athena.live.beauty.ui.matting.model

/**
 * Download state of a matting background package.
 */
enum class DownLoadType {
    UnDownLoad,
    DownLoading,
    IsDownLoaded
}
