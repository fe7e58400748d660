/*
 * A sealed marker with two states, telling whether local effects are unzipped.
 */
package tv.athena.live.beauty.core.effect

sealed interface LocalEffectState {
    object NoUnzipState : LocalEffectState
    object UnzipFinishState : LocalEffectState
}
