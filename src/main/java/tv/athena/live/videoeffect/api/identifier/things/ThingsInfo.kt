package tv.athena.live.videoeffect.api.identifier.things

/**
 * type 识别到的物品类型
 * x 物品位置，x坐标
 * y 物品位置，y坐标
 * width 物品宽度
 * height 物品高度
 */
data class ThingsInfo(var type:Int, var x:Float, var y:Float,var width:Float,var height:Float)
