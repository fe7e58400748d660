/*
 * Exposes the empty singleton typed as a plain read-only List.
 */
package tv.athena.live.beauty.core.data

import tv.athena.live.beauty.core.tempdata.EffectGroup

val defaultEffectList: List<EffectGroup>
  get() = DefaultEffectList
