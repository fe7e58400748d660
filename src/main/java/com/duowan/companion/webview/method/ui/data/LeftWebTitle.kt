/*
 * Left button model that adds invokeCount to the WebTitle fields; the count stays -1 when the key
 * is absent.
 */
package com.duowan.companion.webview.method.ui.data

import com.google.gson.annotations.SerializedName

class LeftWebTitle : WebTitle() {
    @SerializedName("invokeCount")
    var invokeCount = -1
}
