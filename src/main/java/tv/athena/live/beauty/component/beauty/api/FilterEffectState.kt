/*
 * Names the current filter effect by its id and display name.
 */
package tv.athena.live.beauty.component.beauty.api

data class FilterEffectState(val effectId: Int, val name: String)
