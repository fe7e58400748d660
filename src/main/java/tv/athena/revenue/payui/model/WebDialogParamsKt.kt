/*
 * Turns a JSON string into WebDialogParams. A string without sdkParam that parses into
 * OpenWebDialogParamOld is rewrapped as serialized WebDialogOptions; any other string is passed
 * through unchanged.
 */
@file:JvmName("WebDialogParamsKt")

package tv.athena.revenue.payui.model

import tv.athena.revenue.payui.utils.GsonUtil

internal fun String.toWebDialogParams(): WebDialogParams {

    // Text containing sdkParam anywhere counts as the new format and is never parsed here.
    if (!contains("sdkParam")) {
        val oldParams = GsonUtil.fromJsonSafe<OpenWebDialogParamOld>(
            this,
            OpenWebDialogParamOld::class.java
        )

        // A null parse result falls through to the raw pass-through below.
        if (oldParams != null) {
            val paramOptions = WebDialogOptions().apply {
                url = oldParams.url
                // The whole original string is kept as paramString, not only the parsed url.
                paramString = this@toWebDialogParams
            }

            return WebDialogParams(
                paramJson = GsonUtil.toJson(paramOptions)
            )
        }
    }

    return WebDialogParams(
        paramJson = this
    )
}
