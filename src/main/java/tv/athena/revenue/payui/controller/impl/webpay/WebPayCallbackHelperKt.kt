/*
 * Lazily creates one Gson shared by the web pay helpers.
 */
@file:JvmName("WebPayCallbackHelperKt")

package tv.athena.revenue.payui.controller.impl.webpay

import com.google.gson.Gson

val webPayGson: Gson by lazy {
    Gson()
}
