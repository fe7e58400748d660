/*
 * Groups the setup arguments for the Thunder delegate. appId defaults to empty, sceneId and
 * areaType default to zero, and handler and looper are optional.
 */
package com.dorlania.thunder

import android.content.Context
import android.os.Looper
import com.dorlania.thunder.eventhandler.DelegateThunderEventHandler

data class ThunderDelegateInitParam(
    val context: Context,
    val appId: String = "",
    val sceneId: Long = 0,
    val areaType: Int = 0,
    val handler: DelegateThunderEventHandler? = null,
    val looper: Looper? = null
)
