package com.yy.mobile.framework.permission

/**
 * 权限说明项
 */
data class Item(
    var permission: String,
    var layout: Int
)
