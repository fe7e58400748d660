/*
 * Default resource palette with fixed brand colours, white text and a black stroke. Radius and
 * padding are 12dp, converted to pixels once at construction, and the remaining values are zero.
 */
package tv.athena.live.beauty.core.api

import android.content.Context
import android.graphics.Color

open class BaseResourceAdapter(private val context: Context) : ResourceAdapter() {

    override val primaryColor: Int = Color.parseColor("#FFE600")

    override val secondaryColor: Int = Color.parseColor("#FFF026")

    override val tertiaryColor: Int = Color.parseColor("#FFB200")

    override val textColor: Int = Color.WHITE

    override val shadowColor: Int = Color.parseColor("#D8000000")

    override val radius: Float = dpToPx(12).toFloat()

    override val padding: Float = dpToPx(12).toFloat()

    override val strokeColor: Int = Color.BLACK

    override val paddings: IntArray = intArrayOf(0, 0, 0, 0)

    override val elevation: Int = 0

    override val dividerColor: Int = 0

    override val backgroundColor: Int = 0

    override val alpha: Int = 0

    /**
     * Multiplies by the screen density and truncates toward zero; for example, 12dp at density
     * 2.625 gives 31.5, which becomes 31.
     */
    fun dpToPx(dp: Int): Int {
        return (context.resources.displayMetrics.density * dp).toInt()
    }
}
