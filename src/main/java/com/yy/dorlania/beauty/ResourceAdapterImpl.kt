/*
 * Adapts resources for the beauty SDK: the theme color is fixed at #F39FC8, and the constructor's
 * context is also kept in context2.
 */
package com.yy.dorlania.beauty

import android.content.Context
import android.graphics.Color
import tv.athena.live.beauty.core.api.BaseResourceAdapter

/**
 * 妙颜SDK资源适配
 */
class ResourceAdapterImpl : BaseResourceAdapter {

    val context2: Context

    constructor(context: Context) : super(context) {
        context2 = context
    }

    override fun getThemeColor(): Int {
        return Color.parseColor("#F39FC8")
    }


}
