/*
 * A back row in the green matting settings list, typed TYPE_RETURN unless reassigned.
 */
package tv.athena.live.beauty.ui.matting.model.greenmatting

class GreenMattingReturnItem: AbstractGreenMattingSettingItem() {
    private var typeCode = TYPE_RETURN
    override var type: Int
        get() = typeCode
        set(value) {
            typeCode = value
        }
}
