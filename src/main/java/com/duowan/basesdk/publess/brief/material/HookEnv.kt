package com.duowan.basesdk.publess.brief.material

import com.google.gson.annotations.SerializedName
import com.yy.mobile.util.DontProguardClass

/**
 * Description:
 * Hook 环境配置
 */

@DontProguardClass
data class HookEnv(

    @SerializedName("id")
    val id: String,

    @SerializedName("hookType")
    val type: Int,

    @SerializedName("isRedirectMaps")
    val isRedirectMaps: Int,

    @SerializedName("useDelegateInstrumentation")
    val useDelegateInstrumentation: Int
)
