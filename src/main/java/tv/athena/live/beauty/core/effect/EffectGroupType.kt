/*
 * Holds a compile-time string constant naming one effect group type.
 */
package tv.athena.live.beauty.core.effect

object EffectGroupType {

    const val ATMOSPHERE = "Atmosphere"

}
