/*
 * Adds a ViewGroup extension that inflates a layout using this group's layout parameters without
 * attaching the result.
 */
package tv.athena.util.infix

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflateView(layoutResId: Int): View {
    return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
