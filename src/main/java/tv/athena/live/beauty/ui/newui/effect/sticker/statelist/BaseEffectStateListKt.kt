@file:JvmName("BaseEffectStateListKt")

package tv.athena.live.beauty.ui.newui.effect.sticker.statelist

/**
 * @return a pair of added and deleted items
 */
fun <T> diffLists(last: List<T>, new: List<T>): Pair<List<T>, List<T>> {
    // Compares with equals. For example, last [1,2] and new [2,3] give added [3] and deleted [1].
    return Pair(
        new.filter { it !in last } /* added */,
        last.filter { it !in new } /* deleted */
    )
}
