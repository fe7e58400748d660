/*
 * Immutable value pairing a style-up effect's numeric id with its name.
 */
package tv.athena.live.beauty.component.beauty.api

data class StyleUpEffectState(val effectId: Int, val name: String)
