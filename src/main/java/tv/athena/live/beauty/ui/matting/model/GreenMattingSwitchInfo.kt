package tv.athena.live.beauty.ui.matting.model

/**
 *  绿幕开关状态
 */
data class GreenMattingSwitchInfo(var isEnabled: Boolean)
