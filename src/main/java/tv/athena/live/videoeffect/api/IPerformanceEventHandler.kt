package tv.athena.live.videoeffect.api

/**
 * 性能异常事件反馈
 */
interface IPerformanceEventHandler {

    /**
     * 性能异常时dump到的信息
     * @param isWarn Boolean true: warning, false: error
     * @param data IPerfData?
     */
    fun onDumpInfo(isWarn: Boolean, data: IPerfData?)
}
