/*
 * Contract for starting and stopping audio device change callbacks, given a Context.
 */
package com.yy.mobile.mediaplayer.audio

import android.content.Context

internal interface IDeviceChangedDetector {
    fun addDeviceCallback(context: Context)
    fun removeDeviceCallback()
}
