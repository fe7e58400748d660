package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import tv.athena.live.beauty.ui.newui.utils.dpToPx

//内容区域默认占比，屏幕宽x=375，y=812
private val _portraitDragArea = DragAreaInfo(
    xPos = dpToPx(22).toFloat() / dpToPx(375),
    yPos = dpToPx(134).toFloat() / dpToPx(812),
    widthRatio = dpToPx(330).toFloat() / dpToPx(375),
    heightRatio = dpToPx(393).toFloat() / dpToPx(812)
)

//内容区域默认占比，屏幕宽x=812
private val _landscapeDragArea = DragAreaInfo(
    xPos = dpToPx(305).toFloat() / dpToPx(812),
    yPos = dpToPx(117).toFloat() / dpToPx(375),
    widthRatio = dpToPx(387).toFloat() / dpToPx(812),
    heightRatio = dpToPx(237).toFloat() / dpToPx(374)
)

/**
 * 横屏状态下贴纸的可拖动区域
 */
val landscapeDragArea
    get() = _landscapeDragArea

/**
 * 竖屏状态下贴纸的可拖动区域
 */
val portraitDragArea
    get() = _portraitDragArea
