/*
 * Acts as a single ThunderEventHandler that relays each callback it overrides to a list of other
 * ThunderEventHandler instances. Each override first calls the superclass implementation, then
 * sometimes writes a KLog line, then calls the same method with the same arguments on every
 * registered handler, in the order they were added. Callers subscribe with addHandler and
 * unsubscribe with removeHandler. The handler list is the only state, and it is shared by every
 * thread that delivers callbacks or changes subscriptions. The nested JoinRoomCallback and
 * LeaveRoomCallback interfaces declare room callbacks with empty default bodies.
 */
package com.dorlania.thunder.eventhandler

import com.pelmezo.livesdk.ThunderEventHandler
import com.pelmezo.livesdk.ThunderNotification
import com.pelmezo.livesdk.ThunderProbeResult
import com.pelmezo.livesdk.ThunderRoomUserInfo
import com.pelmezo.livesdk.ThunderRtcConstant
import com.pelmezo.livesdk.ThunderRtcVideoTransParam
import com.yy.mediaframework.model.Rect
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.klog.api.KLog

/**
 * Because this is a Kotlin object, only one instance exists, so every addHandler call anywhere in
 * the process adds to the same list.
 */
object BeautyThunderEventHandler : ThunderEventHandler() {

    /**
     * Tag passed to every KLog call below. Eleven of the overrides log, and only onError logs at
     * error level; the rest use info.
     */
    private val logTag = "BeautyThunderEventHandler"

    /**
     * CopyOnWriteArrayList lets handlers be added or removed while a callback is running on
     * another thread. Each forEach below walks a snapshot taken when the loop starts. A handler
     * added during a dispatch therefore first hears the next event, and a handler removed during a
     * dispatch may still get the current one.
     */
    private val handlers = CopyOnWriteArrayList<ThunderEventHandler>()

    /**
     * Both methods have empty default bodies, so an implementer overrides only what it needs. Here
     * the room stats are non-null, while the onLeaveRoom override below receives a nullable
     * RoomStats.
     */
    interface LeaveRoomCallback {
        fun onLeaveError(error: Int) {}
        fun onLeaveRoom2(status: ThunderEventHandler.RoomStats) {}
    }

    /**
     * The bodies are empty by default. Because msg defaults to null, a caller can report only the
     * error code, for example onJoinError(5).
     */
    interface JoinRoomCallback {
        /**
         * 加入房间错误回调
         */
        fun onJoinError(error: Int, msg: String? = null) {}

        /**
         * 主动加入房间成功时的回调
         */
        fun onJoinSuccess(room: String, uid: String, elapsed: Int) {}
    }

    /**
     * Every override in this object follows the same order: super first, then any logging, then
     * each handler. No try/catch surrounds the loop, so an exception from one handler stops the
     * handlers after it from receiving that event. The capitalised name stands as the superclass
     * declares it, since override requires an exact match.
     */
    override fun OnPlayFileStateChange(statusCode: Int) {
        super.OnPlayFileStateChange(statusCode)
        handlers.forEach {
            it.OnPlayFileStateChange(statusCode)
        }
    }

    /**
     * No duplicate check is made. Adding the same handler twice makes it receive every event
     * twice, and each add copies the backing array.
     */
    fun addHandler(handler: ThunderEventHandler) {
        handlers.add(handler)
    }

    /**
     * Removes only the first element equal to the argument; if the handler is absent, nothing
     * changes. A handler added twice needs two calls to stop receiving events.
     */
    fun removeHandler(handler: ThunderEventHandler) {
        handlers.remove(handler)
    }

    /**
     * The status integer is forwarded unchanged, with no interpretation or logging here.
     */
    override fun onAudioCaptureStatus(status: Int) {
        super.onAudioCaptureStatus(status)
        handlers.forEach {
            it.onAudioCaptureStatus(status)
        }
    }

    override fun onAudioInputDeviceTestVolume(volume: Int) {
        super.onAudioInputDeviceTestVolume(volume)
        handlers.forEach {
            it.onAudioInputDeviceTestVolume(volume)
        }
    }

    override fun onAudioOutputDeviceTestVolume(volume: Int) {
        super.onAudioOutputDeviceTestVolume(volume)
        handlers.forEach {
            it.onAudioOutputDeviceTestVolume(volume)
        }
    }

    /**
     * The same data array reference is handed to super and then to each handler in turn, with no
     * copy. A handler that writes into it changes what later handlers see. The nullable uid is
     * passed through without a null check.
     */
    override fun onAudioPlayData(data: ByteArray?, cpt: Long, pts: Long, uid: String?, duration: Long) {
        super.onAudioPlayData(data, cpt, pts, uid, duration)
        handlers.forEach {
            it.onAudioPlayData(data, cpt, pts, uid, duration)
        }
    }

    override fun onAudioPlaySpectrumData(data: ByteArray?) {
        super.onAudioPlaySpectrumData(data)
        handlers.forEach {
            it.onAudioPlaySpectrumData(data)
        }
    }

    /**
     * The delay and lost values keep their Short type all the way through. Nothing here widens or
     * validates them.
     */
    override fun onAudioQuality(uid: String?, quality: Int, delay: Short, lost: Short) {
        super.onAudioQuality(uid, quality, delay, lost)
        handlers.forEach {
            it.onAudioQuality(uid, quality, delay, lost)
        }
    }

    override fun onAudioRecordState(errorCode: Int, duration: Int) {
        super.onAudioRecordState(errorCode, duration)
        handlers.forEach {
            it.onAudioRecordState(errorCode, duration)
        }
    }

    override fun onAudioRouteChanged(routing: Int) {
        super.onAudioRouteChanged(routing)
        handlers.forEach {
            it.onAudioRouteChanged(routing)
        }
    }

    override fun onBizAuthResult(bPublish: Boolean, result: Int) {
        super.onBizAuthResult(bPublish, result)
        handlers.forEach {
            it.onBizAuthResult(bPublish, result)
        }
    }

    /**
     * Both integer codes are forwarded as received, alongside the publish flag.
     */
    override fun onBizAuthStreamResult(bPublish: Boolean, bizAuthStreamType: Int, bizAuthResult: Int) {
        super.onBizAuthStreamResult(bPublish, bizAuthStreamType, bizAuthResult)
        handlers.forEach {
            it.onBizAuthStreamResult(bPublish, bizAuthStreamType, bizAuthResult)
        }
    }

    /**
     * The nullable Rect is forwarded without a null check, so each handler must accept a null
     * rectangle itself.
     */
    override fun onCameraExposureAreaChanged(rect: Rect?) {
        super.onCameraExposureAreaChanged(rect)
        handlers.forEach {
            it.onCameraExposureAreaChanged(rect)
        }
    }

    override fun onCameraFirstPreviewFrame() {
        super.onCameraFirstPreviewFrame()
        handlers.forEach {
            it.onCameraFirstPreviewFrame()
        }
    }

    override fun onCameraFocusAreaChanged(rect: Rect?) {
        super.onCameraFocusAreaChanged(rect)
        handlers.forEach {
            it.onCameraFocusAreaChanged(rect)
        }
    }

    override fun onCameraOpenSuccess() {
        super.onCameraOpenSuccess()
        handlers.forEach {
            it.onCameraOpenSuccess()
        }
    }

    /**
     * The resolution string may be null and is passed to handlers as-is, next to the two integers.
     */
    override fun onCameraParameterChanged(resolution: String?, position: Int, orientation: Int) {
        super.onCameraParameterChanged(resolution, position, orientation)
        handlers.forEach {
            it.onCameraParameterChanged(resolution, position, orientation)
        }
    }

    override fun onCaptureVolumeIndication(totalVolume: Int, cpt: Int, micVolume: Int) {
        super.onCaptureVolumeIndication(totalVolume, cpt, micVolume)
        handlers.forEach {
            it.onCaptureVolumeIndication(totalVolume, cpt, micVolume)
        }
    }

    override fun onChorusPlayStatus(bPlayMusic: Boolean, musicLabel: String?, delayTime: Int, seekPos: Int) {
        super.onChorusPlayStatus(bPlayMusic, musicLabel, delayTime, seekPos)
        handlers.forEach {
            it.onChorusPlayStatus(bPlayMusic, musicLabel, delayTime, seekPos)
        }
    }

    override fun onConnectionInterrupted() {
        super.onConnectionInterrupted()
        handlers.forEach {
            it.onConnectionInterrupted()
        }
    }

    /**
     * Like every override here, this only relays the notification. No reconnection or state change
     * happens in this object.
     */
    override fun onConnectionLost() {
        super.onConnectionLost()
        handlers.forEach {
            it.onConnectionLost()
        }
    }

    override fun onConnectionStatus(status: Int) {
        super.onConnectionStatus(status)
        handlers.forEach {
            it.onConnectionStatus(status)
        }
    }

    override fun onDeviceStats(stats: DeviceStats?) {
        super.onDeviceStats(stats)
        handlers.forEach {
            it.onDeviceStats(stats)
        }
    }

    override fun onEchoDetectResult(bEcho: Boolean) {
        super.onEchoDetectResult(bEcho)
        handlers.forEach {
            it.onEchoDetectResult(bEcho)
        }
    }

    /**
     * The error code is logged before any handler runs, so the log line is kept even if a handler
     * then throws. It is not kept if super throws.
     */
    override fun onError(error: Int) {
        super.onError(error)
        KLog.errorFormat(logTag, "onError-> %d", error)
        handlers.forEach {
            it.onError(error)
        }
    }

    override fun onFirstLocalAudioFrameSent(elapsed: Int) {
        super.onFirstLocalAudioFrameSent(elapsed)
        handlers.forEach {
            it.onFirstLocalAudioFrameSent(elapsed)
        }
    }

    /**
     * Logged at info level, with the elapsed value formatted as a decimal integer.
     */
    override fun onFirstLocalVideoFrameSent(elapsed: Int) {
        super.onFirstLocalVideoFrameSent(elapsed)
        KLog.infoFormat(logTag, "onFirstLocalVideoFrameSent-> elapsed: %d", elapsed)
        handlers.forEach {
            it.onFirstLocalVideoFrameSent(elapsed)
        }
    }

    override fun onHowlingDetectResult(bHowling: Boolean) {
        super.onHowlingDetectResult(bHowling)
        handlers.forEach {
            it.onHowlingDetectResult(bHowling)
        }
    }

    /**
     * Unlike most callbacks here, room and uid are declared non-null. Kotlin therefore checks them
     * on entry, before super runs, and a null from the caller raises an exception instead of
     * reaching the handlers.
     */
    override fun onJoinRoomSuccess(room: String, uid: String, elapsed: Int) {
        super.onJoinRoomSuccess(room, uid, elapsed)
        KLog.info(logTag, "onJoinRoomSuccess->room:$room, uid: $uid, elapsed: $elapsed")
        handlers.forEach {
            it.onJoinRoomSuccess(room, uid, elapsed)
        }
    }

    override fun onKtvExtraData(extraData: String?, musicOffset: Int) {
        super.onKtvExtraData(extraData, musicOffset)
        handlers.forEach {
            it.onKtvExtraData(extraData, musicOffset)
        }
    }

    /**
     * The probe result may be null and reaches handlers unchanged.
     */
    override fun onLastmileProbeResult(result: ThunderProbeResult?) {
        super.onLastmileProbeResult(result)
        handlers.forEach {
            it.onLastmileProbeResult(result)
        }
    }

    /**
     * All three enum arguments are nullable and forwarded without checks. A handler comparing old
     * and new status must allow either to be null.
     */
    override fun onLastmileProbeStatusChanged(
        oldStatus: ThunderRtcConstant.ThunderLastmileProbeStatus?,
        newStatus: ThunderRtcConstant.ThunderLastmileProbeStatus?,
        reason: ThunderRtcConstant.ThunderLastmileProbeReason?
    ) {
        super.onLastmileProbeStatusChanged(oldStatus, newStatus, reason)
        handlers.forEach {
            it.onLastmileProbeStatusChanged(oldStatus, newStatus, reason)
        }
    }

    /**
     * The string template prints a null status as "null". Otherwise it prints whatever the
     * RoomStats toString produces, and the log line is written before handlers run.
     */
    override fun onLeaveRoom(status: ThunderEventHandler.RoomStats?) {
        super.onLeaveRoom(status)
        KLog.info(logTag, "onLeaveRoom->status: $status")
        handlers.forEach {
            it.onLeaveRoom(status)
        }
    }

    override fun onLocalAudioPublishStatus(status: Int) {
        super.onLocalAudioPublishStatus(status)
        KLog.infoFormat(logTag, "onLocalAudioPublishStatus-> status: %d", status)
        handlers.forEach {
            it.onLocalAudioPublishStatus(status)
        }
    }

    override fun onLocalAudioStats(stats: LocalAudioStats?) {
        super.onLocalAudioStats(stats)
        handlers.forEach {
            it.onLocalAudioStats(stats)
        }
    }

    /**
     * Status and errorReason are logged as raw integers through %d; no mapping to names is done
     * here.
     */
    override fun onLocalAudioStatusChanged(status: Int, errorReason: Int) {
        super.onLocalAudioStatusChanged(status, errorReason)
        KLog.infoFormat(logTag, "onLocalAudioStatusChanged-> status: %d, errorReason: %d", status, errorReason)
        handlers.forEach {
            it.onLocalAudioStatusChanged(status, errorReason)
        }
    }

    override fun onLocalSpeakingState(state: Int) {
        super.onLocalSpeakingState(state)
        handlers.forEach {
            it.onLocalSpeakingState(state)
        }
    }

    /**
     * Same logging pattern as the audio publish status above, with the status formatted as a
     * decimal integer.
     */
    override fun onLocalVideoPublishStatus(status: Int) {
        super.onLocalVideoPublishStatus(status)
        KLog.infoFormat(logTag, "onLocalVideoPublishStatus-> status: %d", status)
        handlers.forEach {
            it.onLocalVideoPublishStatus(status)
        }
    }

    override fun onLocalVideoStats(stats: LocalVideoStats?) {
        super.onLocalVideoStats(stats)
        handlers.forEach {
            it.onLocalVideoStats(stats)
        }
    }

    override fun onLocalVideoStatusChanged(status: Int, errorReason: Int) {
        super.onLocalVideoStatusChanged(status, errorReason)
        KLog.infoFormat(logTag, "onLocalVideoStatusChanged-> status: %d, errorReason: %d", status, errorReason)
        handlers.forEach {
            it.onLocalVideoStatusChanged(status, errorReason)
        }
    }

    /**
     * The nullable weak-network config object is passed by reference to every handler.
     */
    override fun onLocalVideoWeaknetConfigChanged(videoConfig: ThunderVideoWeaknetConfig?) {
        super.onLocalVideoWeaknetConfigChanged(videoConfig)
        handlers.forEach {
            it.onLocalVideoWeaknetConfigChanged(videoConfig)
        }
    }

    override fun onMediaRecordingStatus(status: Int) {
        super.onMediaRecordingStatus(status)
        handlers.forEach {
            it.onMediaRecordingStatus(status)
        }
    }

    override fun onMusicDetectResult(isMusic: Boolean) {
        super.onMusicDetectResult(isMusic)
        handlers.forEach {
            it.onMusicDetectResult(isMusic)
        }
    }

    override fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {
        super.onNetworkQuality(uid, txQuality, rxQuality)
        handlers.forEach {
            it.onNetworkQuality(uid, txQuality, rxQuality)
        }
    }

    override fun onNetworkTypeChanged(type: Int) {
        super.onNetworkTypeChanged(type)
        handlers.forEach {
            it.onNetworkTypeChanged(type)
        }
    }

    /**
     * The key and its nullable string value are relayed as a pair, with no parsing here.
     */
    override fun onParamsCallback(key: Int, value: String?) {
        super.onParamsCallback(key, value)
        handlers.forEach {
            it.onParamsCallback(key, value)
        }
    }

    /**
     * Every handler receives the same speakers array, which may be null. The out variance in the
     * type stops code holding this reference from storing new elements through it.
     */
    override fun onPlayVolumeIndication(speakers: Array<out AudioVolumeInfo>?, totalVolume: Int) {
        super.onPlayVolumeIndication(speakers, totalVolume)
        handlers.forEach {
            it.onPlayVolumeIndication(speakers, totalVolume)
        }
    }

    override fun onPublishStreamToCDNStatus(url: String?, errorCode: Int) {
        super.onPublishStreamToCDNStatus(url, errorCode)
        handlers.forEach {
            it.onPublishStreamToCDNStatus(url, errorCode)
        }
    }

    /**
     * Both the payload bytes and the sender uid may be null. The same array reference goes to each
     * handler.
     */
    override fun onRecvUserAppMsgData(data: ByteArray?, uid: String?) {
        super.onRecvUserAppMsgData(data, uid)
        handlers.forEach {
            it.onRecvUserAppMsgData(data, uid)
        }
    }

    override fun onRemoteAudioArrived(roomId: String?, uid: String?, arrive: Boolean) {
        super.onRemoteAudioArrived(roomId, uid, arrive)
        handlers.forEach {
            it.onRemoteAudioArrived(roomId, uid, arrive)
        }
    }

    override fun onRemoteAudioPlay(uid: String?, elapsed: Int) {
        super.onRemoteAudioPlay(uid, elapsed)
        handlers.forEach {
            it.onRemoteAudioPlay(uid, elapsed)
        }
    }

    override fun onRemoteAudioStateChangedOfUid(uid: String?, state: Int, reason: Int, elapsed: Int) {
        super.onRemoteAudioStateChangedOfUid(uid, state, reason, elapsed)
        handlers.forEach {
            it.onRemoteAudioStateChangedOfUid(uid, state, reason, elapsed)
        }
    }

    override fun onRemoteAudioStatsOfUid(uid: String?, stats: RemoteAudioStats?) {
        super.onRemoteAudioStatsOfUid(uid, stats)
        handlers.forEach {
            it.onRemoteAudioStatsOfUid(uid, stats)
        }
    }

    override fun onRemoteVideoArrived(roomId: String?, uid: String?, arrive: Boolean) {
        super.onRemoteVideoArrived(roomId, uid, arrive)
        // The arrive flag is formatted with %b, so it appears as true or false. Null roomId or uid
        // values print as "null" through %s.
        KLog.infoFormat(logTag, "onRemoteVideoArrived-> roomId: %s, uid: %s, arrive: %b", roomId, uid, arrive)
        handlers.forEach {
            it.onRemoteVideoArrived(roomId, uid, arrive)
        }
    }

    override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
        super.onRemoteVideoPlay(uid, width, height, elapsed)
        // Width, height and elapsed are logged before dispatch. The log line therefore records the
        // values that every handler is about to receive.
        KLog.infoFormat(
            logTag,
            "onRemoteVideoPlay-> uid: %s, width: %d, height: %d, elapsed: %d",
            uid, width, height, elapsed
        )
        handlers.forEach {
            it.onRemoteVideoPlay(uid, width, height, elapsed)
        }
    }

    override fun onRemoteVideoStateChangedOfUid(uid: String?, state: Int, reason: Int, elapsed: Int) {
        super.onRemoteVideoStateChangedOfUid(uid, state, reason, elapsed)
        handlers.forEach {
            it.onRemoteVideoStateChangedOfUid(uid, state, reason, elapsed)
        }
    }

    override fun onRemoteVideoStatsOfUid(uid: String?, stats: RemoteVideoStats?) {
        super.onRemoteVideoStatsOfUid(uid, stats)
        handlers.forEach {
            it.onRemoteVideoStatsOfUid(uid, stats)
        }
    }

    /**
     * The ArrayList of trans parameters is shared by reference among all handlers. A handler that
     * adds or removes entries changes the list for the handlers after it.
     */
    override fun onRemoteVideoTransId(
        roomId: String?,
        uid: String?,
        videoTransParams: ArrayList<ThunderRtcVideoTransParam>?
    ) {
        super.onRemoteVideoTransId(roomId, uid, videoTransParams)
        handlers.forEach {
            it.onRemoteVideoTransId(roomId, uid, videoTransParams)
        }
    }

    override fun onRoomStats(stats: ThunderNotification.RoomStats?) {
        super.onRoomStats(stats)
        handlers.forEach {
            it.onRoomStats(stats)
        }
    }

    override fun onSdkAuthResult(result: Int) {
        super.onSdkAuthResult(result)
        handlers.forEach {
            it.onSdkAuthResult(result)
        }
    }

    override fun onSendAppMsgDataFailedStatus(status: Int) {
        super.onSendAppMsgDataFailedStatus(status)
        handlers.forEach {
            it.onSendAppMsgDataFailedStatus(status)
        }
    }

    /**
     * Both the requested and the actual trans id are forwarded, so a handler can compare them
     * itself.
     */
    override fun onSetSubscribeVideoTransIdResult(uid: String?, bizTransId: Int, realTransId: Int) {
        super.onSetSubscribeVideoTransIdResult(uid, bizTransId, realTransId)
        handlers.forEach {
            it.onSetSubscribeVideoTransIdResult(uid, bizTransId, realTransId)
        }
    }

    override fun onSwitchVideoTransIdResult(
        uid: String?,
        result: ThunderRtcConstant.ThunderSwitchVideoTransIdResult?
    ) {
        super.onSwitchVideoTransIdResult(uid, result)
        handlers.forEach {
            it.onSwitchVideoTransIdResult(uid, result)
        }
    }

    /**
     * Carries no arguments. Any token refresh must be done by a registered handler, since this
     * object only relays the call.
     */
    override fun onTokenRequested() {
        super.onTokenRequested()
        handlers.forEach {
            it.onTokenRequested()
        }
    }

    /**
     * The token bytes are handed to every handler without copying. A handler should not modify
     * them if later handlers also read them.
     */
    override fun onTokenWillExpire(token: ByteArray?) {
        super.onTokenWillExpire(token)
        handlers.forEach {
            it.onTokenWillExpire(token)
        }
    }

    override fun onUserBanned(status: Boolean) {
        super.onUserBanned(status)
        handlers.forEach {
            it.onUserBanned(status)
        }
    }

    /**
     * The uid, the userName and the elapsed value are relayed as received. Either string may be
     * null.
     */
    override fun onUserJoined(uid: String?, userName: String?, elapsed: Int) {
        super.onUserJoined(uid, userName, elapsed)
        handlers.forEach {
            it.onUserJoined(uid, userName, elapsed)
        }
    }

    override fun onUserKickedOff(user: ThunderRoomUserInfo?) {
        super.onUserKickedOff(user)
        handlers.forEach {
            it.onUserKickedOff(user)
        }
    }

    override fun onUserOffline(uid: String?, userName: String?, reason: Int) {
        super.onUserOffline(uid, userName, reason)
        handlers.forEach {
            it.onUserOffline(uid, userName, reason)
        }
    }

    /**
     * Old and new role integers are forwarded in the same order as received.
     */
    override fun onUserRoleChanged(oldRole: Int, newRole: Int) {
        super.onUserRoleChanged(oldRole, newRole)
        handlers.forEach {
            it.onUserRoleChanged(oldRole, newRole)
        }
    }

    override fun onVideoCaptureStatus(status: Int) {
        super.onVideoCaptureStatus(status)
        handlers.forEach {
            it.onVideoCaptureStatus(status)
        }
    }

    /**
     * Unlike the other logging overrides, this one builds its message with a string template
     * instead of a format call. The rotation value appears under the label rotate.
     */
    override fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
        super.onVideoSizeChanged(uid, width, height, rotation)
        KLog.info(logTag, "onVideoSizeChanged-> uid:$uid, width:$width, height:$height, rotate:$rotation")
        handlers.forEach {
            it.onVideoSizeChanged(uid, width, height, rotation)
        }
    }
}
