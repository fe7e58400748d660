/*
 * Reports whether a matting background render exists, true only for a non-null render.
 */
package tv.athena.live.beauty.component.matting

import tv.athena.live.beauty.component.matting.render.MattingBgEffectRender

private class UpdateMattingBgResCheck {
    suspend operator fun invoke(viewPageRender: MattingBgEffectRender?) = viewPageRender != null
}
