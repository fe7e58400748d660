package tv.athena.live.beauty.ui.business.effect

/** The item at [index], or null when the list is shorter. */
fun <T> List<T>.getItemOrNull(index: Int): T? = getOrNull(index)
