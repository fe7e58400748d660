package tv.athena.live.beauty.core.api

/**
 * 通知视频总数
 */
interface IVideoCountNotifyProvider {

    /**
     * 视频拍摄总数量
     *
     * @param videoCount 拍摄数量
     */
    fun onVideoCountChange(videoCount: Int)
}
