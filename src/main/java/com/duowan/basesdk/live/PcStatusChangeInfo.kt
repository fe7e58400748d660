/*
 * isCameraActive is true only when the raw camera state equals 2.
 */
package com.duowan.basesdk.live

data class PcStatusChangeInfo(private val pcYYCameraState: Int) {

    fun isCameraActive() = pcYYCameraState == 2
}
