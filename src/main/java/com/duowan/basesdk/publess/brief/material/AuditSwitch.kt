package com.duowan.basesdk.publess.brief.material

import com.google.gson.annotations.SerializedName
import com.yy.mobile.util.DontProguardClass

/**
 * Description:
 * 新审核开关
 */

@DontProguardClass
data class AuditSwitch(

    @SerializedName("id")
    val id: String,

    @SerializedName("auditSwitch")
    val auditSwitch: Int

)
