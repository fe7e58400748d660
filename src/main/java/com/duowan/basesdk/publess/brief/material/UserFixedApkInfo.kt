package com.duowan.basesdk.publess.brief.material

import com.google.gson.annotations.SerializedName
import com.yy.mobile.util.DontProguardClass
import com.yy.mobile.util.log.MLog

@DontProguardClass
data class UserFixedApkInfo(
    @SerializedName("version")
    val version: String?,

    @SerializedName("url")
    val url: String?,

    @SerializedName("md5")
    val md5: String?,

    @SerializedName("remark")
    val remark: String?,

    @SerializedName("versionCode")
    val versionCode: String?
) {
    companion object {
        fun fetchFromConfigCenter(): UserFixedApkInfo? {
            val rightMaterial = MaterialConfigCenter.getTaskTransform("miaoyan_up")
            val configs = rightMaterial.getTypedList(UserFixedApkInfo::class.java)

            // Several configured entries are allowed, but only the first is returned, and a null
            // or empty list gives null.
            return if (!configs.isNullOrEmpty()) {
                MLog.logInfo("UserFixedApkInfo", "getFromMaterialConfigCenter find config size: ${configs.size}, return first")
                configs.getOrNull(0)
            } else null
        }
    }
}
