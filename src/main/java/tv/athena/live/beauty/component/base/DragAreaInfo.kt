package tv.athena.live.beauty.component.base

/**
 * 美妆Item的可拖动区域所占当前View的比例
 *
 * @param xPosRatio 左上角的x位置
 * @param yPosRatio 左上角的y位置
 * @param widthRadio 区域的宽度比率
 * @param heightRadio 区域的高度比率
 */
data class DragAreaInfo(
    var xPosRatio: Float,
    var yPosRatio: Float,
    var widthRadio: Float,
    var heightRadio: Float
)
