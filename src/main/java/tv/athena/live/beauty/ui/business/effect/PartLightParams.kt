package tv.athena.live.beauty.ui.business.effect

/*
 * The part-light effect's parameters. Its noise parameter follows the skin's opacity (PartLightEffectNewRender sets
 * "BrightenNoise" from the opacity topic); every other parameter of the effect is a part-light one, which goes back to 0
 * when no part-light topic is in use.
 */
private const val OPACITY_PARAM = "BrightenNoise"

/** Whether a parameter of the part-light effect follows the skin's opacity. */
fun isOpacityParam(paramName: String): Boolean = paramName == OPACITY_PARAM

/** Whether a parameter of the part-light effect is a part-light one (not the opacity-driven one). */
fun isPartLightParam(paramName: String): Boolean = !isOpacityParam(paramName)
