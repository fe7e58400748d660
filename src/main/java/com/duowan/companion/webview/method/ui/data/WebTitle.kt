/*
 * Shared Gson fields of a title-bar button, inherited by LeftWebTitle and RightWebTitle; absent
 * keys leave the button visible and enabled, with id 0 and an empty title.
 */
package com.duowan.companion.webview.method.ui.data

import com.google.gson.annotations.SerializedName

open class WebTitle {
    @SerializedName("id")
    var id = 0

    @SerializedName("hidden")
    var isHidden = false

    @SerializedName("title")
    var title = ""

    @SerializedName("enabled")
    var enabled = true

    //按钮上下文来源
    @SerializedName("from")
    var from = ""

}
