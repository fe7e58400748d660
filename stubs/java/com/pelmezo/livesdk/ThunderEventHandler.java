package com.pelmezo.livesdk;

import com.yy.mediaframework.model.Rect;

import java.util.ArrayList;

/**
 * Stand-in for the Thunder RTC SDK's event handler (vendor RTC engine): every callback the engine
 * can make, each doing nothing unless overridden. The stand-in engine calls those it simulates.
 */
public abstract class ThunderEventHandler {
    public static class RoomStats {
        public int totalDuration;
    }

    public static class DeviceStats {
    }

    public static class LocalAudioStats {
    }

    public static class LocalVideoStats {
    }

    public static class ThunderVideoWeaknetConfig {
    }

    public static class AudioVolumeInfo {
        public String uid;
        public int volume;
    }

    public static class RemoteAudioStats {
    }

    public static class RemoteVideoStats {
    }

    public void OnPlayFileStateChange(int statusCode) {
    }

    public void onAudioCaptureStatus(int status) {
    }

    public void onAudioInputDeviceTestVolume(int volume) {
    }

    public void onAudioOutputDeviceTestVolume(int volume) {
    }

    public void onAudioPlayData(byte[] data, long cpt, long pts, String uid, long duration) {
    }

    public void onAudioPlaySpectrumData(byte[] data) {
    }

    public void onAudioQuality(String uid, int quality, short delay, short lost) {
    }

    public void onAudioRecordState(int errorCode, int duration) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onBizAuthResult(boolean bPublish, int result) {
    }

    public void onBizAuthStreamResult(boolean bPublish, int bizAuthStreamType, int bizAuthResult) {
    }

    public void onCameraExposureAreaChanged(Rect rect) {
    }

    public void onCameraFirstPreviewFrame() {
    }

    public void onCameraFocusAreaChanged(Rect rect) {
    }

    public void onCameraOpenSuccess() {
    }

    public void onCameraParameterChanged(String resolution, int position, int orientation) {
    }

    public void onCaptureVolumeIndication(int totalVolume, int cpt, int micVolume) {
    }

    public void onChorusPlayStatus(boolean bPlayMusic, String musicLabel, int delayTime, int seekPos) {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionLost() {
    }

    public void onConnectionStatus(int status) {
    }

    public void onDeviceStats(DeviceStats stats) {
    }

    public void onEchoDetectResult(boolean bEcho) {
    }

    public void onError(int error) {
    }

    public void onFirstLocalAudioFrameSent(int elapsed) {
    }

    public void onFirstLocalVideoFrameSent(int elapsed) {
    }

    public void onHowlingDetectResult(boolean bHowling) {
    }

    public void onJoinRoomSuccess(String room, String uid, int elapsed) {
    }

    public void onKtvExtraData(String extraData, int musicOffset) {
    }

    public void onLastmileProbeResult(ThunderProbeResult result) {
    }

    public void onLastmileProbeStatusChanged(ThunderRtcConstant.ThunderLastmileProbeStatus oldStatus, ThunderRtcConstant.ThunderLastmileProbeStatus newStatus, ThunderRtcConstant.ThunderLastmileProbeReason reason) {
    }

    public void onLeaveRoom(ThunderEventHandler.RoomStats status) {
    }

    public void onLocalAudioPublishStatus(int status) {
    }

    public void onLocalAudioStats(LocalAudioStats stats) {
    }

    public void onLocalAudioStatusChanged(int status, int errorReason) {
    }

    public void onLocalSpeakingState(int state) {
    }

    public void onLocalVideoPublishStatus(int status) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onLocalVideoStatusChanged(int status, int errorReason) {
    }

    public void onLocalVideoWeaknetConfigChanged(ThunderVideoWeaknetConfig videoConfig) {
    }

    public void onMediaRecordingStatus(int status) {
    }

    public void onMusicDetectResult(boolean isMusic) {
    }

    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
    }

    public void onNetworkTypeChanged(int type) {
    }

    public void onParamsCallback(int key, String value) {
    }

    public void onPlayVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onPublishStreamToCDNStatus(String url, int errorCode) {
    }

    public void onRecvUserAppMsgData(byte[] data, String uid) {
    }

    public void onRemoteAudioArrived(String roomId, String uid, boolean arrive) {
    }

    public void onRemoteAudioPlay(String uid, int elapsed) {
    }

    public void onRemoteAudioStateChangedOfUid(String uid, int state, int reason, int elapsed) {
    }

    public void onRemoteAudioStatsOfUid(String uid, RemoteAudioStats stats) {
    }

    public void onRemoteVideoArrived(String roomId, String uid, boolean arrive) {
    }

    public void onRemoteVideoPlay(String uid, int width, int height, int elapsed) {
    }

    public void onRemoteVideoStateChangedOfUid(String uid, int state, int reason, int elapsed) {
    }

    public void onRemoteVideoStatsOfUid(String uid, RemoteVideoStats stats) {
    }

    public void onRemoteVideoTransId(String roomId, String uid, ArrayList<ThunderRtcVideoTransParam> videoTransParams) {
    }

    public void onRoomStats(ThunderNotification.RoomStats stats) {
    }

    public void onSdkAuthResult(int result) {
    }

    public void onSendAppMsgDataFailedStatus(int status) {
    }

    public void onSetSubscribeVideoTransIdResult(String uid, int bizTransId, int realTransId) {
    }

    public void onSwitchVideoTransIdResult(String uid, ThunderRtcConstant.ThunderSwitchVideoTransIdResult result) {
    }

    public void onTokenRequested() {
    }

    public void onTokenWillExpire(byte[] token) {
    }

    public void onUserBanned(boolean status) {
    }

    public void onUserJoined(String uid, String userName, int elapsed) {
    }

    public void onUserKickedOff(ThunderRoomUserInfo user) {
    }

    public void onUserOffline(String uid, String userName, int reason) {
    }

    public void onUserRoleChanged(int oldRole, int newRole) {
    }

    public void onVideoCaptureStatus(int status) {
    }

    public void onVideoSizeChanged(String uid, int width, int height, int rotation) {
    }
}
