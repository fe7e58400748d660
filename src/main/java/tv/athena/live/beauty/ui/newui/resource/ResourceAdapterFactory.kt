/*
 * Chooses the resource set from the beauty mode, logging each request and building a new adapter
 * on every call.
 */
package tv.athena.live.beauty.ui.newui.resource

import android.content.Context

import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.utils.LogWrapper

object ResourceAdapterFactory {
    private const val logTag = "ResourceAdapterFactory"

    fun createResourceAdapter(context: Context, beautyMode: BeautyMode): ResourceAdapter {
        LogWrapper.info(logTag, "[createResourceAdapter] beautyMode:$beautyMode")
        // Only BDGASSIST gets the game adapter; every other mode falls back to YYResourceAdapter.
        return if (beautyMode == BeautyMode.BDGASSIST) {
            GameResourceAdapter(context)
        } else {
            YYResourceAdapter(context)
        }
    }
}
