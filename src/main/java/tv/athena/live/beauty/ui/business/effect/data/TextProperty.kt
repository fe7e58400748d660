package tv.athena.live.beauty.ui.business.effect.data

 /**
  * 特殊文字素材设置文本属性.
  *
  * @param effectId 素材Id.
  * @param aspect 宽高方向比例
  * @param effectWidth 特效宽度.
  *
  */
 data class TextProperty(val effectId: Int,
                         val aspect: Float,
                         val effectWidth: Float)
