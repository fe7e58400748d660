/*
 * A colour-choice row in the green matting settings list, typed TYPE_COLOR by default, carrying an
 * optional colour option and name.
 */
package tv.athena.live.beauty.ui.matting.model.greenmatting

import tv.athena.live.beauty.component.matting.data.ColorOptType

class GreenMattingColorItem: AbstractGreenMattingSettingItem() {
    private var typeCode = TYPE_COLOR
    override var type: Int
        get() = typeCode
        set(value) {
            typeCode = value
        }

    var colorOpt: ColorOptType? = null
    var colorName: String? = null
}
