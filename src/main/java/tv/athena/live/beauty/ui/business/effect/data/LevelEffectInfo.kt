/*
 * Holds a prop's level-limit type, an optional message and an optional countdown.
 */
package tv.athena.live.beauty.ui.business.effect.data

/**
 * 道具等级相关信息
 */
data class LevelEffectInfo(
    val levelLimitType: Int,
    val levelLimitMessage: String?,
    val countDownNum: Long? = null,
) {
    override fun toString(): String {
        // Fields are separated by spaces, not commas.
        return "LevelEffectInfo(levelLimitType=$levelLimitType levelLimitMessage=$levelLimitMessage " +
            "countDownNum=$countDownNum)"
    }
}
