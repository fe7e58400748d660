/*
 * Keeps one shared BeautyViewSource in a file-level variable that starts as null, read through the
 * getter and replaced through the setter, which logs each new value.
 */
@file:JvmName("BeautyViewSourceKt")

package tv.athena.live.beauty.ui.newui.effect.source

import tv.athena.live.beauty.utils.LogWrapper

private const val LOG_TAG = "BeautyViewSource"

private var beautyPanelViewSource: BeautyViewSource? = null

fun getBeautyPanelViewSource(): BeautyViewSource? = beautyPanelViewSource

fun setBeautyPanelViewSource(body: BeautyViewSource?) {
    beautyPanelViewSource = body
    LogWrapper.info(LOG_TAG, "set beautyPanelViewSource=$body")
}
