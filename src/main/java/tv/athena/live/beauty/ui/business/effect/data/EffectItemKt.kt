@file:JvmName("EffectItemKt")

package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.videoeffect.api.EffectFile

fun emptyServerEffect() = ServerEffect(
    0, 0,
    "", "", "",
    "", "", "",
    "", "", "",
    "", 0, "", "",
    expandJson = ""
)

/**
 * The id is 0, so isLocalIdInvalid is true for this placeholder.
 */
fun emptyLocalEffect() = LocalEffect(
    0, "", "", "无", "", "",
    EffectFile("", -1, "")
)

fun ServerEffect.isOperation2(): Boolean = operationType == 2

/**
 * Ids of zero or below count as invalid, including the 0 used by emptyServerEffect.
 */
fun ServerEffect.isIdInvalid(): Boolean = id <= 0

/**
 * The own-face ("self") item of the face list: it stands on the empty effect (FaceAdjustListAdapter's self item), not on
 * a catalogue effect.
 */
fun ServerEffect.isSelfFaceEffect(): Boolean = isIdInvalid()

fun LocalEffect.isLocalIdInvalid(): Boolean = effectId <= 0

/**
 * An effect that can be shown and applied: a valid id and a resource to fetch.
 */
fun ServerEffect.isEffectAvailable(): Boolean = !isIdInvalid() && url.isNotEmpty()
