package tv.athena.live.beauty.ui.business.effect.data

/**
 * 道具等级锁toast通知
 */
data class LevelLockedToastInfo(
    var showToast: Boolean
)
