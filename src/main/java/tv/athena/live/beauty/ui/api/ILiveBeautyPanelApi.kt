package tv.athena.live.beauty.ui.api

/**
 * The beauty entry panel: shows it, and tells the host's handler when it and its pages show or hide.
 */
interface ILiveBeautyPanelApi {
    fun show(params: PanelShowParams)

    fun setLiveBeautyPanelEventHandler(handler: ILiveBeautyPanelEventHandler?)
}
