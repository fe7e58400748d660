/*
 * A toggle row in the green matting settings list, typed TYPE_SWITCH by default and initially
 * unchecked.
 */
package tv.athena.live.beauty.ui.matting.model.greenmatting

class GreenMattingSwitchItem: AbstractGreenMattingSettingItem() {
    private var typeCode = TYPE_SWITCH
    override var type: Int
        get() = typeCode
        set(value) {
            typeCode = value
        }

    var checked: Boolean = false
}
