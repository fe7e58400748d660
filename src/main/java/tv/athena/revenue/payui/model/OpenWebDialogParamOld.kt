/*
 * Holds the fields of the older web dialog JSON; toWebDialogParams reads only url from it.
 */
package tv.athena.revenue.payui.model

internal data class OpenWebDialogParamOld(
    val seq: String? = null,
    val url: String? = null,
    val type: String? = "1",
    val width: Double = 0.0,
    val height: Double = 0.0,
    val isBgTransparent: String? = null,
    val param: String? = null
)
