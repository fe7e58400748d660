/*
 * Supplies the base resource adapter with its default colours and drawables. It differs from
 * GameResourceAdapter only in colour: it has three distinct accent colours and a black shadow
 * behind the white default colour. Every getter returns a field fixed at construction.
 */
package tv.athena.live.beauty.ui.newui.resource

import android.content.Context
import android.graphics.Color

import tv.athena.live.beauty.component.R
import tv.athena.live.beauty.core.api.BaseResourceAdapter

class YYResourceAdapter(context: Context) : BaseResourceAdapter(context) {
    private val colorPrimary = Color.parseColor("#FFE600")
    private val colorSecondary = Color.parseColor("#FFF026")
    private val colorTertiary = Color.parseColor("#FFB200")
    private val defaultColor: Int = Color.WHITE
    private val defaultShadowColor: Int = Color.BLACK
    /**
     * These are the same drawables in the same order as in the game adapter, and the getter
     * returns this one shared array.
     */
    private val iconResIds: IntArray = intArrayOf(R.drawable.K0,R.drawable.M0,R.drawable.L0,R.drawable.J0)
    private val iconResId: Int = R.drawable.N0

    override fun getDefaultColor() = defaultColor
    override fun getIconResIds() = iconResIds
    override fun getIconResId() = iconResId

    override fun getDefaultShadowColor() = defaultShadowColor
    override fun getColorPrimary() = colorPrimary
    override fun getColorSecondary() = colorSecondary
    override fun getColorTertiary() = colorTertiary
}
