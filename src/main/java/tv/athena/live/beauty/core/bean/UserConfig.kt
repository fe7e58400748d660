/*
 * Holds a user's stored beauty data strings, the last beauty version and a default-config flag.
 */
package tv.athena.live.beauty.core.bean

class UserConfig(
    val yyData: String?,
    val yyDataFlat: String?,
    val lastBeautyVersion: Int,
    val isDefaultConfig: Int,
    val visualEffects: String?
) {

    /**
     * Only the value 1 counts as new; 0 or any other number returns false.
     */
    fun isNewUser(): Boolean {
        return isDefaultConfig == 1
    }

    override fun toString(): String {
        return "UserConfig(yyData=$yyData\uFF0C yyDataFlat=$yyDataFlat, lastBeautyVersion=$lastBeautyVersion, isDefaultConfig=$isDefaultConfig" +
                " visualEffects=$visualEffects" +
                ")"
    }

}
