/*
 * Player effect setup: required context, optional log delegate and looper.
 */
package tv.athena.live.videoeffect.api

import android.content.Context
import android.os.Looper

data class PlayerEffectInitParam(
        val context: Context,
        val logDelegate: IEffectLog? = null,
        val eventLooper: Looper? = null
)
