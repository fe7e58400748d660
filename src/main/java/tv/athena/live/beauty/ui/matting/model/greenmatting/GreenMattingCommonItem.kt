/*
 * A plain-text settings row, typed TYPE_COMMON by default, with an optional effect and a state
 * flow that starts at false.
 */
package tv.athena.live.beauty.ui.matting.model.greenmatting

import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.core.tempdata.ServerEffect

class GreenMattingCommonItem: AbstractGreenMattingSettingItem() {
    private var typeCode = TYPE_COMMON
    override var type: Int
        get() = typeCode
        set(value) {
            typeCode = value
        }

    var stateFlow = MutableStateFlow(false)
    var effect:ServerEffect? =null

}
