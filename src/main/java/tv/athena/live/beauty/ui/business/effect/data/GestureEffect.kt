/*
 * Holds one gesture effect whose constructor fields are bound to JSON keys through Gson
 * SerializedName. It also has two mutable fields set outside the constructor: a file path and a
 * creation or refresh timestamp. The *Value getters give callers read-only views of the
 * constructor fields.
 */
package tv.athena.live.beauty.ui.business.effect.data

import com.google.gson.annotations.SerializedName

data class GestureEffect(
    /**
     * 唯一ID
     */
    @SerializedName("_2f_aa")
    val effectId: Int,
    /**
     * 名字
     */
    @SerializedName("_2f_ab")
    val name: String,
    /**
     * 手势识别的id
     */
    @SerializedName("_2f_ac")
    val gestureId: Int,
    /**
     * 手势服务器配置文件名
     */
    @SerializedName("_2f_ad")
    val effectConfigFile: String,
    @SerializedName("_2f_ae")
    val localDir: String,
    /**
     * 手势提示Tips
     */
    @SerializedName("_2f_af")
    val gestureTip: String,
    /**
     * 横屏资源
     */
    @SerializedName("_2f_ag")
    val landscapeLocalDir: String? = ""
) {

    /**
     * Because this is declared in the class body rather than the constructor, it is left out of
     * the data class equals, hashCode, toString and copy.
     */
    var filePath: String? = null

    // 创建或刷新时的时间戳
    var timestamp: String = System.currentTimeMillis().toString()

    // The names that the callers read: each stands for the field it names.
    val effectIdValue: Int get() = effectId
    val nameValue: String get() = name
    /**
     * These views are typed as nullable even though their backing fields are non-null.
     */
    val effectConfigFileValue: String? get() = effectConfigFile
    val localDirValue: String? get() = localDir
    val gestureTipValue: String? get() = gestureTip
    val gestureIdValue: Int get() = gestureId
    val landscapeLocalDirValue: String? get() = landscapeLocalDir

    /**
     * The timestamp is kept as a millisecond string. Like filePath, it is excluded from data class
     * equality, so refreshing it never changes equals.
     */
    fun refreshTimestamp() {
        timestamp = System.currentTimeMillis().toString()
    }
}
