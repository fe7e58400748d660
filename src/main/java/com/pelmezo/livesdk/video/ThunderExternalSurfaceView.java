/*
 * Wraps a Surface supplied by the caller around a YMFPlayerAPI instance made in the constructor,
 * and passes link, layout, scale, mirror, last-frame and screenshot requests to that player with
 * the stored surface as target. The surface has to be handed in through createExternalSurface
 * first. Until then, methods that need it return -1 or null, or skip the player call, though
 * converted modes and layout params are still stored. mStreamId records the id given to
 * linkToStream(long), and both unLinkFromStream overloads without an index clear it. After
 * release() the player reference is null, so every player call is skipped.
 */
package com.pelmezo.livesdk.video;

import android.graphics.Bitmap;
import android.view.Surface;

import com.pelmezo.livesdk.log.ThunderLog;
import com.yy.mediaframework.Constant;
import com.yy.mediaframework.YYVideoSDK;
import com.yy.videoplayer.YMFPlayerAPI;
import com.yy.videoplayer.decoder.VideoConstant;
import com.yy.videoplayer.view.YMFLayoutParams;
import com.yy.videoplayer.view.YMFVideoPosition;

public class ThunderExternalSurfaceView implements ThunderVideoPlayer {

    /**
     * The hex identity hash in the tag keeps log lines from several instances apart.
     */
    private final String TAG = "ThunderExternalSurfaceView " + Integer.toHexString(hashCode());
    /**
     * 0 means no recorded link, which is what isViewLinkedToStream tests. Only the single-argument
     * link and unlink overloads touch it.
     */
    private long mStreamId = 0;

    /**
     * Stays null until createExternalSurface. Every method that targets it checks it first.
     */
    private Surface mExternalSurface;

    /**
     * Set to null by release(), after which every player call below is skipped.
     */
    private YMFPlayerAPI mYMFPlayerInstance = null;

    /**
     * The default matches the fallback that scaleModeConvert uses for unknown values.
     */
    private VideoConstant.ScaleMode mScaleMode = VideoConstant.ScaleMode.AspectFit;

    private VideoConstant.MirrorMode mMirrorMode = VideoConstant.MirrorMode.Disabled;
    /**
     * Holds the last layout given to setUseMultiVideoView or updateMultiViewLayout, and is null
     * after leaveMultiVideoViewMode or release().
     */
    private YMFLayoutParams mYMFLayoutParams;

    public ThunderExternalSurfaceView() {
        mYMFPlayerInstance = YMFPlayerAPI.newInstance();
    }

    /**
     * The surface is stored before the player is notified, so later guarded calls reach it even if
     * the player has already been released.
     */
    public void createExternalSurface(Surface externalSurface) {
        mExternalSurface = externalSurface;
        if (mYMFPlayerInstance != null) {
            mYMFPlayerInstance.onExternalSurfaceCreated(mExternalSurface);
        }
    }

    /**
     * Passes the given surface straight to the player; mExternalSurface is not replaced here.
     */
    public void changeExternalSurface(Surface externalSurface,int width, int height) {
        if (mYMFPlayerInstance != null) {
            mYMFPlayerInstance.onExternalSurfaceChanged(externalSurface,width,height);
        }
    }

    /**
     * Only notifies the player; mExternalSurface is kept, so later guarded methods still target
     * it.
     */
    public void destoryExternalSurface(Surface externalSurface) {
        if (mYMFPlayerInstance != null) {
            mYMFPlayerInstance.onExternalSurfaceDestroyed(externalSurface);
        }
    }

    public Surface getExternalSurface() {
        return mExternalSurface;
    }

    @Override
    public void clearLastFrame() {
        if (mYMFPlayerInstance != null && mExternalSurface != null) {
            mYMFPlayerInstance.releaseRenderImage(mExternalSurface);
        }
    }

    @Override
    public void enterMultiVideoViewMode(YMFLayoutParams multiVideoViewParams, Constant.MultiLianmaiMode lianmaiMode) {
        if (ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "enterMultiVideoViewMode multiVideoViewParams = [" + multiVideoViewParams + "], lianmaiMode=" + lianmaiMode);
        }
        // A null layout becomes a one-slot layout at index 0 at the origin with width and height
        // -2. This branch neither takes the lock nor changes the lianmai mode.
        if (null == multiVideoViewParams) {
            YMFLayoutParams ymfLayoutParams = new YMFLayoutParams(1);
            YMFVideoPosition ymfVideoPosition = new YMFVideoPosition();
            ymfVideoPosition.mIndex = 0;
            ymfVideoPosition.mX = 0;
            ymfVideoPosition.mY = 0;
            ymfVideoPosition.mHeight = -2;
            ymfVideoPosition.mWidth = -2;
            ymfLayoutParams.mDrawPosition[0] = ymfVideoPosition;
            setUseMultiVideoView(ymfLayoutParams);
        } else {
            // The lock keeps the global mode switch and the layout update together against
            // leaveMultiVideoViewMode, which does the reverse under the same lock.
            synchronized (this) {
                YYVideoSDK.getInstance().setMultiVideoLianmaiMode(lianmaiMode);
                setUseMultiVideoView(multiVideoViewParams);
            }
        }
    }

    private void setUseMultiVideoView(YMFLayoutParams multiVideoViewParams) {
        if (ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "setUseMultiVideoView");
        }
        // Stored before the guard, so the layout is recorded even when the player or the surface
        // is missing.
        mYMFLayoutParams = multiVideoViewParams;
        if (null != mYMFPlayerInstance && null != mExternalSurface) {
            mYMFPlayerInstance.setViewLayout(mExternalSurface, multiVideoViewParams);
        }
    }

    public boolean isViewLinkedToStream() {
        return mStreamId != 0;
    }

    @Override
    public void updateMultiViewLayout(YMFLayoutParams multiVideoViewParams) {
        mYMFLayoutParams = multiVideoViewParams;
        if (null != mYMFPlayerInstance && null != mExternalSurface) {
            mYMFPlayerInstance.setViewLayout(mExternalSurface, multiVideoViewParams);
        }
    }

    @Override
    public void leaveMultiVideoViewMode() {
        if (ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "leaveMultiVideoViewMode ");
        }
        synchronized (this) {
            setUseMultiVideoView(null);
            YYVideoSDK.getInstance().setMultiVideoLianmaiMode(Constant.MultiLianmaiMode.NormalMode);
        }
    }

    public boolean setScaleMode(int scaleMode) {
        mScaleMode = scaleModeConvert(scaleMode);
        // Passes -1 as the video index, while the two-argument overload passes the caller's index.
        if (mYMFPlayerInstance != null && null != mExternalSurface)
            mYMFPlayerInstance.setScaleMode(mExternalSurface, mScaleMode, -1);

        return false;
    }

    @Override
    public boolean setScaleMode(int videoIndex, int scaleMode) {
        synchronized (this) {
            mScaleMode = scaleModeConvert(scaleMode);
            if (mYMFPlayerInstance != null && null != mExternalSurface) {
                mYMFPlayerInstance.setScaleMode(mExternalSurface, mScaleMode, videoIndex);
            }
        }
        return false;
    }

    // 0 renders the last frame black, any other value keeps it
    @Override
    public int setRemoteVideoStreamLastFrameMode(int mirrorMode) {
        if (mYMFPlayerInstance == null || mExternalSurface == null) {
            return -1;
        }
        if (mirrorMode == 0) {
            mYMFPlayerInstance.setLastFrameRenderBlack(mExternalSurface, true);
        } else {
            mYMFPlayerInstance.setLastFrameRenderBlack(mExternalSurface, false);
        }
        return 0;
    }

    @Override
    public int switchDualVideoView(long streamId, long oldStreamId, int switchId) {
        // Zero ids are rejected before the player is touched; for example, oldStreamId 0 returns
        // -1 at once.
        if (streamId == 0 || oldStreamId == 0 || mExternalSurface == null) {
            return -1;
        }

        if (mYMFPlayerInstance != null && mExternalSurface != null) {
            return mYMFPlayerInstance.switchDualVideoView(mExternalSurface, streamId, oldStreamId, switchId);
        } else {
            return -1;
        }
    }

    @Override
    public int linkToStream(long streamId, int videoIndex) {

        ThunderLog.release("yvideo-Java", TAG + " linkToStream mExternalSurface "
                + mExternalSurface + " linkToStream " + streamId + " videoIndex " + videoIndex);

        // Checks run in order: zero id, negative index, missing surface, each returning -1. With
        // no player it returns 0 without linking, and mStreamId is never changed here.
        if (streamId == 0 ) {
            return -1;
        }
        if (videoIndex < 0) {
            return -1;
        }
        if (mExternalSurface == null) {
            return -1;
        }

        if (mYMFPlayerInstance != null) {
            return mYMFPlayerInstance.linkStream(mExternalSurface, streamId, videoIndex);
        }
        return 0;
    }

    public void linkToStream(long streamId) {
        // mStreamId is recorded even when the player call is skipped. For example,
        // linkToStream(42) before createExternalSurface leaves mStreamId 42 and
        // isViewLinkedToStream true.
        synchronized (this) {
            if (mYMFPlayerInstance != null && mExternalSurface != null) {
                mYMFPlayerInstance.linkStream(mExternalSurface,streamId, -1);
            }
            mStreamId = streamId;
        }
        ThunderLog.release("yvideo-Java", TAG + " linkToStream " + streamId);
    }

    @Override
    public int unLinkFromStream(long streamId, int videoIndex) {
        ThunderLog.release("yvideo-Java", TAG + " unLinkFromStream mUniformView "
                + mExternalSurface + " linkToStream " + streamId + " videoIndex " + videoIndex);

        // Same check order as the linking overload, and mStreamId is left untouched here too.
        if (streamId == 0) {
            return -1;
        }

        if (videoIndex < 0) {
            return -1;
        }

        if (mExternalSurface == null) {
            return -1;
        }

        if (mYMFPlayerInstance != null) {
            return mYMFPlayerInstance.unLinkStream(mExternalSurface, streamId, videoIndex);
        } else {
            return 0;
        }
    }

    /**
     * Unlinks the id recorded by linkToStream(long) under the lock and then resets it to 0.
     */
    public void unLinkFromStream() {
        synchronized (this) {
            if (mYMFPlayerInstance != null && mExternalSurface != null) {
                mYMFPlayerInstance.unLinkStream(mExternalSurface, mStreamId, -1);
            }

            mStreamId = 0;
        }
        ThunderLog.release("yvideo-Java", TAG + " unLinkFromStream() ");
    }

    public void unLinkFromStream(long streamId) {
        synchronized (this) {
            if (mYMFPlayerInstance != null && mExternalSurface != null) {
                mYMFPlayerInstance.unLinkStream(mExternalSurface, streamId, -1);
            }

            // Cleared whatever id was passed: with 42 recorded, unLinkFromStream(7) unlinks 7 from
            // the player and still resets the record to 0.
            mStreamId = 0;
        }
        ThunderLog.release("yvideo-Java", TAG + " unLinkFromStream " + streamId);
    }

    @Override
    public void setMirrorMode(int streamId, int mirrorMode) {
        // The converted mode is stored before the guard. The int streamId goes to the player as
        // its third argument.
        mMirrorMode = mirrorModeConvert(mirrorMode);

        if (mYMFPlayerInstance != null && null != mExternalSurface){
            mYMFPlayerInstance.setMirrorMode(mExternalSurface, mMirrorMode, streamId);
        }
    }

    /**
     * Maps 0 to FillParent, 1 to AspectFit, 2 to ClipToBounds and 3 to Original. Any other value,
     * for example 5, logs a warning and yields AspectFit.
     */
    public VideoConstant.ScaleMode scaleModeConvert(int outScaleMode) {
        VideoConstant.ScaleMode scaleMode;
        switch (outScaleMode) {
            case 0:
                scaleMode = VideoConstant.ScaleMode.FillParent;
                break;
            case 1:
                scaleMode = VideoConstant.ScaleMode.AspectFit;
                break;
            case 2:
                scaleMode = VideoConstant.ScaleMode.ClipToBounds;
                break;
            case 3:
                scaleMode = VideoConstant.ScaleMode.Original;
                break;
            default:
                ThunderLog.warn("yvideo-Java", "invalid scale mode %d", outScaleMode);
                scaleMode = VideoConstant.ScaleMode.AspectFit;
                break;
        }
        return scaleMode;
    }

    /**
     * Maps 0 to Disabled and 1 to Enabled; any other value, for example -1, logs a warning and
     * yields Disabled.
     */
    public VideoConstant.MirrorMode mirrorModeConvert(int outMirrorMode) {
        VideoConstant.MirrorMode mirrorMode;
        switch (outMirrorMode) {
            case 0:
                mirrorMode = VideoConstant.MirrorMode.Disabled;
                break;
            case 1:
                mirrorMode = VideoConstant.MirrorMode.Enabled;
                break;
            default:
                ThunderLog.warn("yvideo-Java", "invalid mirror mode %d", outMirrorMode);
                mirrorMode = VideoConstant.MirrorMode.Disabled;
                break;
        }
        return mirrorMode;
    }

    /**
     * Clears the layout and the player, leaving the surface and mStreamId as they are. A second
     * call does nothing because of the null check.
     */
    public void release() {
        mYMFLayoutParams = null;
        if (null != mYMFPlayerInstance) {
            mYMFPlayerInstance.release();
            mYMFPlayerInstance = null;
        }
    }

    @Override
    public Bitmap getVideoScreenshot(int renderMode) {
        // Runs under the lock so a link change cannot interleave with it. Returns null when the
        // player or the surface is missing.
        synchronized (this) {
            if (null != mYMFPlayerInstance && mExternalSurface != null) {
                return  mYMFPlayerInstance.getVideoScreenshot(mExternalSurface, renderMode);
            }
        }
        return null;
    }
}
