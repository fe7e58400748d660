/*
 * A section-title row in the green matting settings list, typed TYPE_SCOPE unless reassigned.
 */
package tv.athena.live.beauty.ui.matting.model.greenmatting

class GreenMattingScopeItem: AbstractGreenMattingSettingItem() {
    private var typeCode = TYPE_SCOPE
    override var type: Int
        get() = typeCode
        set(value) {
            typeCode = value
        }
}
