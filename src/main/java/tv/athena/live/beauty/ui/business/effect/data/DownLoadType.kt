package tv.athena.live.beauty.ui.business.effect.data

/**
 * Download state of an effect package.
 */
enum class DownLoadType {
    UnDownLoad,
    DownLoading,
    IsDownLoaded
}
