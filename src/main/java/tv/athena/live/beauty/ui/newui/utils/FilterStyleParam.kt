/*
 * Pairs a nullable filter value with a nullable makeup value; toString prints both, including
 * nulls.
 */
package tv.athena.live.beauty.ui.newui.utils

class FilterStyleParam(
    val filterParam: Float?,
    val makeUpParam: Float?
) {
    override fun toString(): String {
        return "FilterStyleParam(filterParam=$filterParam, makeUpParam=$makeUpParam)"
    }
}
