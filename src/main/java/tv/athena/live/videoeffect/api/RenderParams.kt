/*
 * Holds a render index and a save-instance-state flag, with Java overloads for the defaults.
 */
package tv.athena.live.videoeffect.api

import kotlin.jvm.JvmOverloads

data class RenderParams @JvmOverloads constructor(val renderIndex: Int = 0, val saveInstanceState: Boolean = true)
