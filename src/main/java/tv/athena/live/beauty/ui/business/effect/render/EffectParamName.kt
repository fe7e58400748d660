/*
 * Holds effect parameter names as string constants, matched by exact string, as isMixedConfig
 * compares against MIXED_CONFIG with ==.
 */
package tv.athena.live.beauty.ui.business.effect.render

object EffectParamName {
    const val MIXED_CONFIG = "Mixed_Config"
    const val COMPLEXION_BALANCE = "ComplexionBalance"
    const val OPACITY = "Opacity"
    const val ALPHA = "alpha"
    const val SHARP_INTENSITY = "SharpIntensity"
    const val BRIGHTNESS_BALANCE = "BrightnessBalance"
    const val SHARPEN = "Sharpen"
    const val BRIGHTEN_NOISE = "BrightenNoise"
    const val INTENSITY = "Intensity"
}
