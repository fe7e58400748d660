/*
 * The engine stores the settings it is given and returns 0 without applying them. It also
 * simulates a room on the main thread: joinRoom at once reports success and a remote user, taken
 * from the remote canvas's uid, with fixed 720x1280 video. The real engine gets remote users and
 * their video from the room over the network.
 */
package com.pelmezo.livesdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.pelmezo.livesdk.video.ThunderPlayerView;
import com.pelmezo.livesdk.video.ThunderPreviewView;
import com.pelmezo.livesdk.video.ThunderVideoCaptureObserver;
import com.pelmezo.livesdk.video.VideoTextureFrameObserver;

import java.util.List;

/**
 * Stand-in for the Thunder RTC engine (vendor RTC engine and its device link). It takes the calls the
 * app makes and keeps their state: canvases, camera, capture, preview, audio and video publishing,
 * the room. On the main thread it calls the handler back as the engine would: joining the room, the
 * remote user (the PC) joining and its video playing in the remote canvas, leaving.
 */
public class ThunderEngine {
    private static IThunderLogCallback logCallback;
    private static ThunderEngine instance;

    private final ThunderEngineConfig config;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ThunderVideoCanvas localCanvas;
    private ThunderVideoCanvas remoteCanvas;
    private boolean frontCamera = true;
    private boolean videoCapture;
    private boolean previewing;
    private boolean loudspeaker;
    private boolean audioCapture;
    private boolean audioEncoder;
    private boolean audioPublisher;
    private boolean videoEncoder;
    private boolean videoPublisher;
    private int mirrorMode;
    private int roomMode;
    private int defaultRemoteStreamType;
    private ThunderVideoEncoderConfiguration encoderConfig;
    private ThunderVideoEncoderParam encoderParam;
    private String room;
    private String localUid;
    private boolean remotePlaying;
    private Bitmap remoteFrame;
    private ThunderVideoCaptureObserver captureObserver;
    private VideoTextureFrameObserver textureObserver;

    private ThunderEngine(ThunderEngineConfig config) {
        this.config = config;
    }

    public static synchronized ThunderEngine createEngine(ThunderEngineConfig config) {
        if (instance == null) {
            instance = new ThunderEngine(config);
        }
        return instance;
    }

    /** The engine created, or null before createEngine. */
    public static synchronized ThunderEngine getInstance() {
        return instance;
    }

    public static void setLogCallback(IThunderLogCallback callback) {
        logCallback = callback;
    }

    private void log(String msg) {
        IThunderLogCallback cb = logCallback;
        if (cb != null) {
            cb.onThunderLogWithLevel(2, "ThunderEngine", msg);
        }
    }

    private void post(Runnable r) {
        main.post(r);
    }

    public synchronized int setVideoEncoderConfig(ThunderVideoEncoderConfiguration configuration) {
        encoderConfig = configuration;
        return 0;
    }

    public synchronized int setVideoEncoderParameters(ThunderVideoEncoderParam param, List<ThunderRtcVideoTransParam> trans) {
        encoderParam = param;
        return 0;
    }

    public synchronized int setDefaultRemoteVideoStreamType(int type) {
        defaultRemoteStreamType = type;
        return 0;
    }

    public synchronized int setRoomMode(int mode) {
        roomMode = mode;
        return 0;
    }

    public synchronized int setLocalVideoCanvas(ThunderVideoCanvas canvas) {
        if (localCanvas != null && localCanvas.view instanceof ThunderPreviewView) {
            ((ThunderPreviewView) localCanvas.view).setRenderingUid(null);
        }
        localCanvas = canvas;
        if (previewing && canvas.view instanceof ThunderPreviewView) {
            ((ThunderPreviewView) canvas.view).setRenderingUid(canvas.uid);
        }
        return 0;
    }

    public synchronized int setRemoteVideoCanvas(ThunderVideoCanvas canvas) {
        if (remoteCanvas != null && remoteCanvas.view instanceof ThunderPlayerView) {
            ((ThunderPlayerView) remoteCanvas.view).setRenderingUid(null);
        }
        remoteCanvas = canvas;
        if (remotePlaying) {
            showRemote();
        }
        return 0;
    }

    public synchronized int switchFrontCamera(boolean front) {
        frontCamera = front;
        return 0;
    }

    public synchronized boolean isFrontCamera() {
        return frontCamera;
    }

    public synchronized int enableLocalVideoCapture(boolean enable) {
        videoCapture = enable;
        return 0;
    }

    /**
     * No camera opens in this stub: onCameraOpenSuccess and onCameraFirstPreviewFrame are posted
     * straight away, whereas the SDK reports them only once a camera has actually opened and
     * produced a frame.
     */
    public synchronized int startLocalVideoPreview() {
        if (!videoCapture) {
            return -1;
        }
        previewing = true;
        if (localCanvas != null && localCanvas.view instanceof ThunderPreviewView) {
            ((ThunderPreviewView) localCanvas.view).setRenderingUid(localCanvas.uid);
        }
        final ThunderEventHandler handler = config.handler;
        if (handler != null) {
            post(() -> {
                handler.onCameraOpenSuccess();
                handler.onCameraFirstPreviewFrame();
            });
        }
        return 0;
    }

    public synchronized int stopLocalVideoPreview() {
        previewing = false;
        if (localCanvas != null && localCanvas.view instanceof ThunderPreviewView) {
            ((ThunderPreviewView) localCanvas.view).setRenderingUid(null);
        }
        return 0;
    }

    public synchronized boolean isPreviewing() {
        return previewing;
    }

    public synchronized int enableLoudspeaker(boolean enable) {
        loudspeaker = enable;
        return 0;
    }

    public synchronized boolean isLoudspeakerEnabled() {
        return loudspeaker;
    }

    public synchronized int enableLocalAudioCapture(boolean enable) {
        audioCapture = enable;
        return 0;
    }

    public synchronized int enableLocalAudioEncoder(boolean enable) {
        audioEncoder = enable;
        return 0;
    }

    public synchronized int enableLocalAudioPublisher(boolean enable) {
        audioPublisher = enable;
        return 0;
    }

    public synchronized boolean isAudioPublishing() {
        return audioCapture && audioEncoder && audioPublisher;
    }

    public synchronized int enableLocalVideoEncoder(boolean enable) {
        videoEncoder = enable;
        return 0;
    }

    public synchronized int enableLocalVideoPublisher(boolean enable) {
        videoPublisher = enable;
        return 0;
    }

    public synchronized boolean isVideoPublishing() {
        return videoEncoder && videoPublisher;
    }

    public synchronized int setLocalVideoMirrorMode(int mode) {
        mirrorMode = mode;
        return 0;
    }

    /**
     * Neither capture observer registered here is ever called in this stub, unlike the SDK, which
     * hands its observers the frames it captures.
     */
    public synchronized int registerVideoCaptureFrameObserver(ThunderVideoCaptureObserver observer) {
        captureObserver = observer;
        return 0;
    }

    public synchronized int registerVideoCaptureTextureFrameObserver(VideoTextureFrameObserver observer) {
        textureObserver = observer;
        return 0;
    }

    /** The room joined, or null. */
    public synchronized String getRoom() {
        return room;
    }

    /**
     * Joins the room as uid; the remote users of the room are the other uids of the canvases set.
     * A token is needed, and one room at a time.
     */
    public synchronized int joinRoom(byte[] token, String roomName, String uid) {
        // Any non-empty token is accepted; no authentication takes place in this stub, so
        // onSdkAuthResult is never called.
        if (token == null || token.length == 0) {
            return -1;
        }
        if (room != null) {
            return -2;
        }
        room = roomName;
        localUid = uid;
        log("joinRoom " + roomName + " as " + uid);
        final ThunderEventHandler handler = config.handler;
        post(() -> {
            if (handler != null) {
                handler.onJoinRoomSuccess(roomName, uid, 0);
            }
            remoteJoined();
        });
        return 0;
    }

    private void remoteJoined() {
        String remoteUid;
        synchronized (this) {
            if (room == null || remoteCanvas == null || remoteCanvas.uid == null || remoteCanvas.uid.equals(localUid)) {
                return;
            }
            remoteUid = remoteCanvas.uid;
            remotePlaying = true;
            showRemote();
        }
        ThunderEventHandler handler = config.handler;
        if (handler != null) {
            handler.onUserJoined(remoteUid, remoteUid, 0);
            handler.onRemoteVideoArrived(room, remoteUid, true);
            handler.onRemoteVideoPlay(remoteUid, 720, 1280, 0);
        }
    }

    private void showRemote() {
        if (remoteCanvas != null && remoteCanvas.view instanceof ThunderPlayerView) {
            ((ThunderPlayerView) remoteCanvas.view).setRenderingUid(remoteCanvas.uid);
        }
    }

    public synchronized int leaveRoom() {
        if (room == null) {
            return -1;
        }
        log("leaveRoom " + room);
        room = null;
        localUid = null;
        remotePlaying = false;
        if (remoteCanvas != null && remoteCanvas.view instanceof ThunderPlayerView) {
            ((ThunderPlayerView) remoteCanvas.view).setRenderingUid(null);
        }
        final ThunderEventHandler handler = config.handler;
        if (handler != null) {
            post(() -> handler.onLeaveRoom(new ThunderEventHandler.RoomStats()));
        }
        return 0;
    }

    /** What the remote user's video shows from now on (the PC's window); null for a plain dark picture. */
    public synchronized void setRemoteFrame(Bitmap frame) {
        remoteFrame = frame;
    }

    /** A frame of the remote user's video while it plays, else null. */
    public synchronized Bitmap captureRemoteScreenShot(String uid) {
        if (!remotePlaying || remoteCanvas == null || uid == null || !uid.equals(remoteCanvas.uid)) {
            return null;
        }
        if (remoteFrame != null) {
            return remoteFrame.copy(Bitmap.Config.ARGB_8888, false);
        }
        // With no frame set, a blank 72x128 dark-grey bitmap is returned in place of a frame of
        // real remote video.
        Bitmap bitmap = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }
}
