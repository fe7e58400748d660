/*
 * Groups the title-bar parts parsed from one JSON object; each part stays null when its key is
 * absent, and the key title holds a CenterTitle object rather than plain text.
 */
package com.duowan.companion.webview.method.ui.data

import com.google.gson.annotations.SerializedName

class WebTitleInfo {
    //标题
    @SerializedName("title")
    var centerTitle: CenterTitle? = null

    //标题左边的按钮
    @SerializedName("leftItem")
    var leftItem: LeftWebTitle? = null

    //标题右边的按钮
    @SerializedName("rightItem")
    var rightItem: RightWebTitle? = null

    //返回事件Back Btn
    @SerializedName("androidBackBtn")
    var backBtn: BackBtn? = null
}
