/*
 * Defines level-limit type codes and decides which of them turn the limit on.
 */
package tv.athena.live.beauty.core

object LevelEffectType {
    /**
     * 只显示美颜效果点位。
     */
    const val limitTypeOne = 1

    /**
     * 新的应用形态 （美颜效果会显示在高级美颜中）。
     */
    const val limitTypeTwo = 2

    /**
     * 显示美颜+特效。
     */
    const val limitTypeThree = 3

    fun isLevelLimitEnabled(levelLimitType: Int?): Boolean {
        // Only types 1 and 3 count; type 2, any other value and null give false.
        return levelLimitType == limitTypeOne || levelLimitType == limitTypeThree
    }
}
