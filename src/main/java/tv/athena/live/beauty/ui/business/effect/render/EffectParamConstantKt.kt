/*
 * Tells whether a parameter name exactly equals MIXED_CONFIG, case included.
 */
package tv.athena.live.beauty.ui.business.effect.render

fun String.isMixedConfig(): Boolean {
    return this == EffectParamName.MIXED_CONFIG
}
