package tv.athena.live.beauty.ui.newui.effect

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.ui.business.effect.data.EffectItem

/**
 * Enable or disable all items and refresh the adapter.
 *
 * @param isEnable Whether to enable all items.
 * @param items List of effect items to update.
 * @receiver Adapter to notify.
 * @see RecyclerView.Adapter.notifyDataSetChanged
 */
@SuppressLint("NotifyDataSetChanged")
fun RecyclerView.Adapter<out RecyclerView.ViewHolder>.setEffectItemsEnabled(
    isEnable: Boolean,
    items: List<EffectItem>
) {
    // Items are mutated first and the whole list is redrawn after, so the enabled state of
    // off-screen rows is refreshed too.
    items.forEach { item -> item.isEnabled = isEnable }
    notifyDataSetChanged()
}

/**
 * Deselect all effect items, select the first one with the given id unless it cannot be selected,
 * then refresh the adapter.
 *
 * @param effectId Id of the selected effect.
 * @param items List of effect items to update.
 * @receiver Adapter to notify.
 * @see RecyclerView.Adapter.notifyDataSetChanged
 */
@SuppressLint("NotifyDataSetChanged")
fun RecyclerView.Adapter<out RecyclerView.ViewHolder>.selectEffectById(
    effectId: Int,
    items: List<EffectItem>
) {
    // Clearing every item first leaves at most one selected; when no id matches or the match is
    // unselectable, nothing ends up selected.
    items.forEach { item -> item.isSelected = false }
    // With duplicate ids only the first match counts.
    val selected = items.firstOrNull { item -> item.effect.id == effectId }
    if (selected != null && !selected.isInvalid) {
        selected.isSelected = true
    }
    notifyDataSetChanged()
}

/**
 * Remove the last item that matches the predicate.
 *
 * @param remove Predicate for items to remove.
 * @return True when a matching item is removed and it is not null.
 * @see MutableList.removeAt
 */
fun <E> MutableList<E>.removeLastMatching(remove: (E) -> Boolean): Boolean {
    var last = -1
    // The whole list is scanned and later matches overwrite the index, so the last one wins: for
    // [a, b, a] matching a, index 2 is removed.
    forEachIndexed { index, item -> if (remove(item)) last = index }
    // A null match is still removed, but the result is then false.
    return last > -1 && removeAt(last) != null
}

/**
 * Apply saturation filter on an [ImageView].
 *
 * @param enable Whether to keep full saturation.
 * @see ImageView.setColorFilter
 */
fun ImageView.setImageSaturationEnabled(enable: Boolean) {
    val colorMatrix = ColorMatrix()
    // Saturation 0 renders the image in grayscale and 1 leaves its colors unchanged.
    colorMatrix.setSaturation(if (enable) 1f else 0f)
    val filter = ColorMatrixColorFilter(colorMatrix)
    colorFilter = filter
}

/**
 * Apply selectable text color using [ResourceAdapter].
 *
 * @param enable Whether the item is enabled.
 * @param isSelected Whether the item is selected.
 * @param resourceAdapter Theme resource adapter.
 */
fun TextView.applyTextColor(
    enable: Boolean,
    isSelected: Boolean,
    resourceAdapter: ResourceAdapter?
) {
    if (enable) {
        // Without an adapter an enabled view keeps whatever color it already had.
        if (resourceAdapter != null) {
            val color = if (isSelected) {
                resourceAdapter.selectedTextColor()
            } else {
                resourceAdapter.normalTextColor()
            }
            setTextColor(color)
        }
    } else {
        // Disabled text is gray whether or not it is selected.
        setTextColor(Color.GRAY)
    }
}
