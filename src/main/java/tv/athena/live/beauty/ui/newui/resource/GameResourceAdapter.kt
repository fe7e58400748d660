/*
 * Supplies the base resource adapter with fixed colours and drawables for the game-assist look.
 * All three accent colours share one value, and both the default colour and the shadow colour are
 * white. Every getter returns a field set at construction.
 */
package tv.athena.live.beauty.ui.newui.resource

import android.content.Context
import android.graphics.Color

import tv.athena.live.beauty.component.R
import tv.athena.live.beauty.core.api.BaseResourceAdapter

class GameResourceAdapter(context: Context) : BaseResourceAdapter(context) {
    private val colorPrimary = Color.parseColor("#FF3355")
    private val colorSecondary = Color.parseColor("#FF3355")
    private val colorTertiary = Color.parseColor("#FF3355")
    private val defaultColor: Int = Color.WHITE
    private val defaultShadowColor: Int = Color.WHITE
    /**
     * The getter hands out this same array each time, so writing into it changes what later
     * callers see.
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
