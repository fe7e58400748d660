/*
 * Wraps a ThunderEngine into a capture-and-publish session: camera preview, audio capture and
 * loudspeaker are switched on at construction, while encoding and publishing wait for the room
 * join callback. checkPermissions fetches an auth token and joins the room; onJoinRoomSuccess then
 * sets joined and enables encoders and publishers for whichever of video and audio the status
 * LiveData marks as on. The toggles post their state to status and touch encoders and publishers
 * only once joined is true. The instance registers itself with BeautyThunderEventHandler for
 * engine callbacks, forwards remote-video-play to an optional handler, and release undoes the
 * setup before leaving the room.
 */
package com.dorlania.thunder

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.dorlania.thunder.IBeautyThunderDelegate.BeautyThunderStatus
import com.dorlania.thunder.engine.ThunderEngineManager
import com.dorlania.thunder.eventhandler.BeautyThunderEventHandler
import com.duowan.basesdk.live.ILiveCore
import com.pelmezo.livesdk.ThunderEngine
import com.pelmezo.livesdk.ThunderEventHandler
import com.pelmezo.livesdk.ThunderVideoCanvas
import com.pelmezo.livesdk.video.ThunderPlayerView
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.pelmezo.livesdk.video.ThunderVideoCaptureObserver
import com.pelmezo.livesdk.video.VideoTextureFrameObserver
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.mobile.bizmodel.login.LoginUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

internal class BeautyThunderImpl constructor(
    context: Context,
    private var previewView: ThunderPreviewView,
    playerView: ThunderPlayerView?,
    private val enableMirror: Boolean,
    private val mThunderRenderMode: Int
) : ThunderEventHandler(), IBeautyThunderDelegate {

    companion object {

        private const val TAG = "BeautyThunderImpl"
    }

    private val engine: ThunderEngine = ThunderEngineManager.initEngine(context)

    private val scope = MainScope()

    private var eventHandler: ThunderEventHandler? = null

    private var videoCaptureObserver: ThunderVideoCaptureObserver? = null

    private var textureFrameObserver: VideoTextureFrameObserver? = null

    /**
     * Each setter casts its field to MutableLiveData and uses postValue, so observers see updates
     * from any thread.
     */
    override val status = BeautyThunderStatus(MutableLiveData(), MutableLiveData(), MutableLiveData(), MutableLiveData())

    /**
     * Set only by onJoinRoomSuccess; while false the toggles change capture state but leave
     * encoders and publishers untouched.
     */
    private var joined = false

    /**
     * Runs while joined is still false, so these calls start camera preview, audio capture and
     * loudspeaker without publishing anything.
     */
    init {
        BeautyThunderEventHandler.addHandler(this)
        setCameraFront(true)
        setSpeakerphoneEnabled(true)
        setAudioEnabled(true)
        setVideoEnabled(true)
        // The remote canvas is bound to the logged uid with the "_pc" suffix, the same id snapshot
        // and captureBitmap read from; playerView may be null.
        engine.setRemoteVideoCanvas(ThunderVideoCanvas(playerView, mThunderRenderMode, getPcUid()))
    }

    private fun getUid() = "${LoginUtil.getLoggedUid()}"

    private fun getAndroidUid() = "${LoginUtil.getLoggedUid()}_android"

    private fun getPcUid() = "${LoginUtil.getLoggedUid()}_pc"

    private fun runOnUiThread(runnable: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable()
        } else {
            scope.launch {
                runnable()
            }
        }
    }

    private fun setCameraFront(isFront: Boolean) {
        KLog.infoFormat(TAG,"setCameraFront-> front: %b", isFront)
        (status.cameraFrontLive as MutableLiveData<Boolean>).postValue(isFront)
        engine.switchFrontCamera(isFront)
    }

    /**
     * Mirror mode is set before the canvas is bound, and capture is enabled before preview starts.
     */
    private fun startPreview() {
        val localUid = getAndroidUid()
        setMirrorEnabled(enableMirror)
        engine.setLocalVideoCanvas(ThunderVideoCanvas(previewView, mThunderRenderMode, localUid))
        val captureResult = engine.enableLocalVideoCapture(true)
        val result = engine.startLocalVideoPreview()
        KLog.info(TAG,"startPreview result-> "+result+", result2->"+captureResult+", enableMirror: "+enableMirror)
    }

    /**
     * Undoes startPreview in reverse order and unbinds the local canvas by passing a null view.
     */
    private fun stopPreview() {
        val localUid = getAndroidUid()
        val result = engine.stopLocalVideoPreview()
        val captureResult = engine.enableLocalVideoCapture(false)
        engine.setLocalVideoCanvas(ThunderVideoCanvas(null, mThunderRenderMode, localUid))
        KLog.info(TAG,"stopPreview result-> "+result+", result2->"+captureResult)
    }

    /**
     * Reads the engine's current facing and flips it, so a front camera becomes the back camera
     * and the flag is posted to cameraFrontLive.
     */
    override fun stop() {
        val isFrontCamera = engine.isFrontCamera
        KLog.infoFormat(TAG,"reverseCamera-> current is front: %b", isFrontCamera)
        setCameraFront(!isFrontCamera)
    }

    /**
     * Posts to enableLoudSpeakerLive and toggles the loudspeaker.
     */
    override fun setVideoEnabled(enable: Boolean) {
        KLog.infoFormat(TAG,"enableLoudSpeaker-> %b", enable)
        (status.enableLoudSpeakerLive as MutableLiveData<Boolean>).postValue(enable)
        engine.enableLoudspeaker(enable)
    }

    override fun setVideoCaptureObserver(thunderVideoCaptureObserver: ThunderVideoCaptureObserver?) {
        // The observer is also stored so setSpeakerphoneEnabled(true) can register it again after
        // the preview restarts.
        videoCaptureObserver = thunderVideoCaptureObserver
        engine.registerVideoCaptureFrameObserver(thunderVideoCaptureObserver)
    }

    override fun setAudioEnabled(enable: Boolean) {
        KLog.infoFormat(TAG,"enableAudio-> %b", enable)
        (status.enableAudioLive as MutableLiveData<Boolean>).postValue(enable)
        engine.enableLocalAudioCapture(enable)
        // Before joining, only capture changes; onJoinRoomSuccess later reads enableAudioLive to
        // turn on the encoder and publisher.
        if (!joined) return
        engine.enableLocalAudioEncoder(enable)
        engine.enableLocalAudioPublisher(enable)
    }

    /**
     * Uses the given render mode here, while stopPreview and release still build canvases with the
     * constructor's mThunderRenderMode.
     */
    override fun rebindCanvas(previewView: ThunderPreviewView, playerView: ThunderPlayerView?, thunderRenderMode: Int) {
        this.previewView = previewView
        engine.setLocalVideoCanvas(ThunderVideoCanvas(previewView, thunderRenderMode, getAndroidUid()))
        engine.setRemoteVideoCanvas(ThunderVideoCanvas(playerView, thunderRenderMode, getPcUid()))
    }

    /**
     * Cold flow that polls the remote screenshot every delayMs and skips null results; it never
     * completes, so it runs until the collector is cancelled. With delayMs 500 it emits at most
     * about two bitmaps per second.
     */
    override fun snapshot(delayMs: Long): Flow<Bitmap> = flow {
        val remoteUid = getPcUid()
        while (true) {
            engine.captureRemoteScreenShot(remoteUid)?.let {
                emit(it)
            }
            delay(delayMs)
        }
    }

    override fun setVideoTextureFrameObserver(videoTextureFrameObserver: VideoTextureFrameObserver?) {
        textureFrameObserver = videoTextureFrameObserver
        engine.registerVideoCaptureTextureFrameObserver(videoTextureFrameObserver)
    }

    /**
     * Toggles local video and posts to enableVideoLive; enabling applies encoder parameters,
     * restarts preview and registers the stored frame observers again.
     */
    override fun setSpeakerphoneEnabled(enable: Boolean) {
        KLog.infoFormat(TAG,"enableVideo-> %b", enable)
        (status.enableVideoLive as MutableLiveData<Boolean>).postValue(enable)
        if (enable) {
            ThunderEngineManager.applyEncoderParameters(engine)
            startPreview()
            engine.registerVideoCaptureFrameObserver(videoCaptureObserver)
            engine.registerVideoCaptureTextureFrameObserver(textureFrameObserver)
        } else {
            stopPreview()
        }
        if (!joined) return
        engine.enableLocalVideoEncoder(enable)
        engine.enableLocalVideoPublisher(enable)
    }

    override fun setMirrorEnabled(enable: Boolean) {
        KLog.info(TAG, "invoke enableMirror: $enable")
        // local mirror mode: 1 mirrored, 0 not mirrored
        if (enable) {
            engine.setLocalVideoMirrorMode(1)
        } else {
            engine.setLocalVideoMirrorMode(0)
        }
    }

    /**
     * Returns the engine's screenshot directly, which snapshot treats as possibly null.
     */
    override fun captureBitmap() = engine.captureRemoteScreenShot(getPcUid())

    override suspend fun checkPermissions(): Boolean {
        // A thrown exception is logged and turned into null, so both a failed fetch and a missing
        // token end in false.
        val token = runCatching {
            CoreFactory.getService(ILiveCore::class.java).fetchAuthToken()
        }.onFailure {
            KLog.e(TAG, "joinRoom getToken error ", it)
        }.getOrNull()?.token
        if (token == null) {
            KLog.info(TAG, "joinRoom getToken fail")
            return false
        }
        val result = engine.joinRoom(token.toByteArray(), getUid(), getAndroidUid())
        KLog.infoFormat(TAG, "joinRoom result-> %d", result)
        // True only when joinRoom returns 0; joined is set later, when onJoinRoomSuccess arrives.
        return result == 0
    }

    override fun setEventHandler(handler: ThunderEventHandler) {
        eventHandler = handler
    }

    override fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
        super.onJoinRoomSuccess(room, uid, elapsed)
        joined = true
        // Reads the LiveData values posted by the toggles to decide which encoders and publishers
        // to turn on now that joined is true.
        if (status.enableVideoLive.value == true) {
            ThunderEngineManager.applyEncoderParameters(engine)
            engine.enableLocalVideoEncoder(true)
            engine.enableLocalVideoPublisher(true)
        }
        if (status.enableAudioLive.value == true) {
            engine.enableLocalAudioEncoder(true)
            engine.enableLocalAudioPublisher(true)
        }
    }

    override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
        super.onRemoteVideoPlay(uid, width, height, elapsed)
        // Calls the handler given to setEventHandler, if one has been set.
        eventHandler?.onRemoteVideoPlay(uid, width, height, elapsed)
    }

    /**
     * Observers are cleared first, so the disable calls below cannot re-register them; with joined
     * true they also turn off encoders and publishers, and leaveRoom comes last.
     */
    override fun release() {
        videoCaptureObserver = null
        textureFrameObserver = null
        engine.registerVideoCaptureFrameObserver(null)
        engine.registerVideoCaptureTextureFrameObserver(null)
        // Cancels any coroutines started on the MainScope.
        scope.cancel()
        setAudioEnabled(false)
        setSpeakerphoneEnabled(false)
        engine.setRemoteVideoCanvas(ThunderVideoCanvas(null, mThunderRenderMode, getPcUid()))
        BeautyThunderEventHandler.removeHandler(this)
        engine.leaveRoom()
    }
}
