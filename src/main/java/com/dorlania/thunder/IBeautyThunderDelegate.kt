/*
 * Declares the contract for a live video and audio session built on the livesdk Thunder preview
 * and player views. Callers switch video, audio, speakerphone and mirroring, attach capture and
 * texture-frame observers, and take frames either once through captureBitmap or as a Flow through
 * snapshot. Current switch and camera state is exposed as LiveData through status. The companion
 * holds the permission lists and a create factory, which returns BeautyThunderImpl.
 */
package com.dorlania.thunder

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.lifecycle.LiveData
import com.pelmezo.livesdk.ThunderEventHandler
import com.pelmezo.livesdk.video.ThunderPlayerView
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.pelmezo.livesdk.video.ThunderVideoCaptureObserver
import com.pelmezo.livesdk.video.VideoTextureFrameObserver
import kotlinx.coroutines.flow.Flow

interface IBeautyThunderDelegate {


    fun stop()

    fun setVideoEnabled(enable: Boolean)

    fun setVideoCaptureObserver(thunderVideoCaptureObserver: ThunderVideoCaptureObserver?)

    fun setAudioEnabled(enable: Boolean)

    fun setSpeakerphoneEnabled(enable: Boolean)

    /**
     * Attaches a new preview view and optional player view. The render mode defaults to 2, the
     * same default that create uses.
     */
    fun rebindCanvas(
        previewView: ThunderPreviewView,
        playerView: ThunderPlayerView?,
        thunderRenderMode: Int = 2
    )

    /**
     * Lets UI observe toggle changes without polling.
     */
    val status: BeautyThunderStatus

    /**
     * Suspends, so it must be called from a coroutine.
     */
    suspend fun checkPermissions(): Boolean

    fun setEventHandler(handler: ThunderEventHandler)

    fun setMirrorEnabled(enable: Boolean)

    fun captureBitmap(): Bitmap?

    fun snapshot(delayMs: Long = 1000): Flow<Bitmap>

    fun setVideoTextureFrameObserver(videoTextureFrameObserver: VideoTextureFrameObserver?)

    fun release()

    /**
     * Holds one LiveData per session switch, plus a flag for whether the front camera is active.
     */
    data class BeautyThunderStatus(
        val enableVideoLive: LiveData<Boolean>,
        val enableAudioLive: LiveData<Boolean>,
        val enableLoudSpeakerLive: LiveData<Boolean>,
        val cameraFrontLive: LiveData<Boolean>,
    )


    companion object {
        const val permissionNoticeBoth = "请在设置中开启相机和麦克风权限，才能进行通话哦～"
        const val permissionNoticeCamera = "请在设置中开启相机权限，才能进行通话哦～"

        // Android 12 and above also need BLUETOOTH_CONNECT
        val requiredPermissions = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            // The SDK check runs once, when the companion is initialised. On API 31 and above, the
            // list has three entries.
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        }else{
             arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
            )
        }

        // Holds only the camera permission, a subset of requiredPermissions.
        val cameraPermissions = arrayOf(Manifest.permission.CAMERA)

        // Passes every argument straight to BeautyThunderImpl. playerView may be null.
        fun create(
            context: Context,
            previewView: ThunderPreviewView,
            playerView: ThunderPlayerView?,
            enableMirror: Boolean,
            thunderRenderMode: Int = 2,
        ): IBeautyThunderDelegate = BeautyThunderImpl(context, previewView, playerView, enableMirror, thunderRenderMode)

    }
}
