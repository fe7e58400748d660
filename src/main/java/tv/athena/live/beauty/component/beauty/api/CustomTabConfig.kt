package tv.athena.live.beauty.component.beauty.api

import androidx.fragment.app.Fragment

/**
 * 自定义 Tab 配置
 */
data class CustomTabConfig(
    val id: Int,
    val name: String,
    val fragment: Fragment? = null,
    val insertPosition: Int = -1
)
