/*
 * Gson model holding the centre title text read from the JSON key title.
 */
package com.duowan.companion.webview.method.ui.data

import com.google.gson.annotations.SerializedName

class CenterTitle {
    //标题
    @SerializedName("title")
    var title: String = ""
}
