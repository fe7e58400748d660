/*
 * Hands the component framework a new StickerComponent on every buildImpl call; the class argument
 * is not used.
 */
package tv.athena.live.beauty.component.sticker.api

import androidx.annotation.Keep
import tv.athena.live.api.IComponentProvider
import tv.athena.live.beauty.component.sticker.StickerComponent

@Keep
class `IStickerComponentApi$$ComponentProvider` : IComponentProvider<StickerComponent> {
    override fun buildImpl(clazz: Class<StickerComponent>): StickerComponent {
        return StickerComponent()
    }
}
