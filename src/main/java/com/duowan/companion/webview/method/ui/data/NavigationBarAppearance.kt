/*
 * Gson model for how the navigation bar looks; any field missing from the JSON keeps its default
 * here: opaque background, no forced hiding, hideTitle 0 and tintColorStyle 1.
 */
package com.duowan.companion.webview.method.ui.data

import com.google.gson.annotations.SerializedName

class NavigationBarAppearance {
    //导航栏是背景透明，true 透明，false 不透明
    @SerializedName("isTransparent")
    var isTransparent = false

    @SerializedName("forceHideNavBar")
    var forceHideNavBar = false

    @SerializedName("hideTitle")
    var hideTitle = 0

    //用于控制导航栏文字颜色，默认1
    @SerializedName("tintColorStyle")
    var tintColorStyle = 1
}
