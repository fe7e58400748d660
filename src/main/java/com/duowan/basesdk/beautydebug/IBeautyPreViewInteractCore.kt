/*
 * Contract for switching effect types and tracking whether the preview shows.
 */
package com.duowan.basesdk.beautydebug

interface IBeautyPreViewInteractCore {

    fun switchEffectType(type: String?, closeCur: Boolean)

    fun isPreviewShowing(): Boolean

    fun onPreviewShow()

    fun onPreviewHide()

}
