/*
 * Inner contract returning two diagnostic strings about current and last sticker configuration.
 */
package tv.athena.live.beauty.component.sticker.api.inner

import tv.athena.live.beauty.component.base.IInnerComponentApi

interface IInnerStickerComponentApi : IInnerComponentApi {

    fun getCurStickerDevConfig(): String

    fun getLastStickerDevConfig(): String
}
