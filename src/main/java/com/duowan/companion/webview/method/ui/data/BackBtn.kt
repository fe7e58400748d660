package com.duowan.companion.webview.method.ui.data

import com.google.gson.annotations.SerializedName

/**
 * Gson model of the page's Android back button; an id above 0 sends back presses to the page.
 */
class BackBtn {
    @SerializedName("id")
    var id: Int = 0
}
