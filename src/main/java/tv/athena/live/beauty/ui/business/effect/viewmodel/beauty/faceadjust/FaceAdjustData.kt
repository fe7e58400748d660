/*
 * Holds face-adjust lists: face effects, query effects, filter groups and an optional intelligents
 * list. All are nullable, and intelligents stays null unless the four-argument constructor sets
 * it.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect

class FaceAdjustData(
    val faceEffects: List<ServerEffect>?,
    val queryEffects: List<ServerEffect>?,
    val filtergroups: List<EffectGroup>?
) {
    /**
     * Mutable after construction, unlike the three constructor properties.
     */
    var intelligents: List<ServerEffect>? = null

    /**
     * Delegates to the primary constructor first, then sets intelligents.
     */
    constructor(
        faceEffects: List<ServerEffect>?,
        queryEffects: List<ServerEffect>?,
        filtergroups: List<EffectGroup>?,
        intelligents: List<ServerEffect>?
    ) : this(faceEffects, queryEffects, filtergroups) {
        this.intelligents = intelligents
    }
}
