/*
 * Formats lists of server effects and effect groups for logging as a bracketed, comma-separated
 * run of each item's short string. Both helpers use the same join loop.
 */
package tv.athena.live.beauty.core.tempdata

internal fun List<ServerEffect>.serverEffectsToString():String{
    val sb = StringBuilder("[")
    // An empty list gives "[]". Two items A and B give "[A, B]", because the separator is skipped
    // after the last index.
    for (i in 0 until size) {
        sb.append(this[i].toSimpleString())
        if (i != size - 1) { sb.append(", ") }
    }
    sb.append("]")
    return sb.toString()
}

internal fun List<EffectGroup>.effectGroupsToString():String{
    val sb = StringBuilder("[")
    for (i in 0 until size) {
        sb.append(this[i].toSimpleString())
        if (i != size - 1) {sb.append(", ")}
    }
    sb.append("]")
    return sb.toString()
}
