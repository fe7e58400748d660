/*
 * Treats any non-null FaceEffect as a body edit effect.
 */
package tv.athena.live.beauty.ui.business.effect.body

import tv.athena.live.beauty.ui.business.effect.data.FaceEffect

internal fun isBodyEditEffect(effect: FaceEffect?) = effect != null
