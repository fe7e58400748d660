package tv.athena.live.beauty.ui.matting.model.greenmatting

/**
 * 数据模型item
 */
abstract class AbstractGreenMattingSettingItem {
    //标题
    var title = ""

    //描述
    var description = ""

    //type
    open var type: Int = 0

    //tag
    var tag = ""

    //动作
    var action: (()->Unit)?= null

    // 在列表中的位置
    var position = 0

    /**
     * These are the view-type codes. Each subclass reports its own code through type unless a
     * caller overrides it.
     */
    companion object {
        //开关
        const val TYPE_SWITCH = 1

        //常规文字
        const val TYPE_COMMON = 2

        //返回
        const val TYPE_RETURN = 3

        //scope标题
        const val TYPE_SCOPE  = 4

        // 颜色
        const val TYPE_COLOR  = 5
    }

}
