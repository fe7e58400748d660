/*
 * Right button model: the WebTitle fields plus a text colour and an image, both empty by default.
 */
package com.duowan.companion.webview.method.ui.data

import com.google.gson.annotations.SerializedName

class RightWebTitle : WebTitle() {
    //标题文字颜色
    @SerializedName("textColor")
    var textColor: String = ""

    //按钮的图片
    @SerializedName("img")
    var img = ""

}
