package com.duowan.basesdk.publess.brief.material

import com.google.gson.annotations.SerializedName
import com.yy.mobile.util.DontProguardClass

/**
 * Description:
 * 素材平台配置
 */

@DontProguardClass
data class MaterialConfig (

    @SerializedName("mycfg_switch")
    val auditSwitch: AuditSwitch?,

    @SerializedName("mycfg_hookType")
    val hookType: List<HookEnv>?,

    @SerializedName("miaoyan_up")
    val userFixedApks: List<UserFixedApkInfo>
    )
