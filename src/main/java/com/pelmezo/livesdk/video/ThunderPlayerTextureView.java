/*
 * View group that holds a player view made by YMFPlayerAPI in texture mode and sends link, layout,
 * scale, mirror, last-frame and screenshot requests to the player with the inherited mUniformView
 * as target. Each constructor calls createVideoView, which makes the player if needed, adds its
 * view as a child, applies the stored layout and current scale mode, and marks the view prepared.
 * Most forwarding methods here check only the player, not mUniformView. mStreamId works as a
 * record of the single-argument link: linkToStream(long) sets it and the unLinkFromStream
 * overloads without an index clear it.
 */
package com.pelmezo.livesdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.pelmezo.livesdk.log.ThunderLog;
import com.yy.mediaframework.Constant;
import com.yy.mediaframework.YYVideoSDK;
import com.yy.videoplayer.YMFPlayerAPI;
import com.yy.videoplayer.view.YMFLayoutParams;
import com.yy.videoplayer.view.YMFVideoPosition;

public class ThunderPlayerTextureView extends VideoPlayerView implements ThunderVideoPlayer {

    private final String TAG = "ThunderPlayerView " + Integer.toHexString(hashCode());
    public final int INVALID_STREAM_ID = -1;
    private long mStreamId = 0;

    private YMFPlayerAPI mYMFPlayerInstance = null;
    private boolean mUseTextureView = false;
    /**
     * Kept so createVideoView can reapply the layout to a newly created view.
     */
    private YMFLayoutParams mYMFLayoutParams;
    public ThunderPlayerTextureView(Context context) {
        super(context);
        createVideoView();
    }

    public ThunderPlayerTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createVideoView();
    }

    public ThunderPlayerTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createVideoView();
    }

    /**
     * Reuses an existing player. It returns true even when createView yields null; in that case
     * nothing is added and mPrepared is left unchanged.
     */
    public boolean createVideoView() {
        if(null == mYMFPlayerInstance)
            mYMFPlayerInstance = YMFPlayerAPI.newInstance();

        // Set before createView, which produces the view that every later call targets.
        mYMFPlayerInstance.setUseTextureView(true);
        mUniformView = mYMFPlayerInstance.createView(getContext());
        if (null != mUniformView) {
            addView(mUniformView);
            // Field initializers run after super() and before the constructor body, so on the
            // constructor's call this is still null. The layout is only reapplied on a later call.
            if (mYMFLayoutParams != null) {
                mYMFPlayerInstance.setViewLayout(mUniformView, mYMFLayoutParams);
            }
            mYMFPlayerInstance.setScaleMode(mUniformView, mScaleMode, -1);
            mPrepared = true;
        }
        ThunderLog.release("yvideo-Java", "createUnityVideoView: size " + getWidth() + "x"
                + getHeight());
        return true;
    }

    @Override
    public void clearLastFrame() {
        if (mYMFPlayerInstance != null && mUniformView != null) {
            mYMFPlayerInstance.releaseRenderImage(mUniformView);
        }
    }

    @Override
    public void enterMultiVideoViewMode(YMFLayoutParams multiVideoViewParams, Constant.MultiLianmaiMode lianmaiMode) {
        if (ThunderLog.isInfoValid()) {
            ThunderLog.info(TAG, "enterMultiVideoViewMode multiVideoViewParams = [" + multiVideoViewParams + "], lianmaiMode=" + lianmaiMode);
        }
        // A null layout becomes a one-slot layout at index 0 at the origin with width and height
        // -2, set without the lock and without changing the lianmai mode.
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
            // leaveMultiVideoViewMode.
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
        mYMFLayoutParams = multiVideoViewParams;
        // Only the player is checked; mUniformView is passed as it is.
        if (null != mYMFPlayerInstance) {
            mYMFPlayerInstance.setViewLayout(mUniformView, multiVideoViewParams);
        }
    }

    public boolean isViewLinkedToStream() {
        return mStreamId != 0;
    }

    /**
     * True once createVideoView has added a non-null player view.
     */
    public boolean isViewPrepared() {
        return mPrepared;
    }

    @Override
    public void updateMultiViewLayout(YMFLayoutParams multiVideoViewParams) {
        mYMFLayoutParams = multiVideoViewParams;
        if (null != mYMFPlayerInstance) {
            mYMFPlayerInstance.setViewLayout(mUniformView, multiVideoViewParams);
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
        if (mYMFPlayerInstance != null)
            mYMFPlayerInstance.setScaleMode(mUniformView, mScaleMode, -1);

        return false;
    }

    @Override
    public boolean setScaleMode(int videoIndex, int scaleMode) {
        synchronized (this) {
            mScaleMode = scaleModeConvert(scaleMode);
            if (mYMFPlayerInstance != null) {
                mYMFPlayerInstance.setScaleMode(mUniformView, mScaleMode, videoIndex);
            }
        }
        return false;
    }

    // 0 renders the last frame black, any other value keeps it
    @Override
    public int setRemoteVideoStreamLastFrameMode(int mirrorMode) {
        // Only a missing player fails; 0 turns last-frame black on and any other value turns it
        // off.
        if (mYMFPlayerInstance == null) {
            return -1;
        }
        if (mirrorMode == 0) {
            mYMFPlayerInstance.setLastFrameRenderBlack(mUniformView, true);
        } else {
            mYMFPlayerInstance.setLastFrameRenderBlack(mUniformView, false);
        }
        return 0;
    }

    @Override
    public int switchDualVideoView(long streamId, long oldStreamId, int switchId) {
        // Zero ids or a missing view return -1 before the player is touched.
        if (streamId == 0 || oldStreamId == 0 || mUniformView == null) {
            return -1;
        }

        if (mYMFPlayerInstance != null && mUniformView != null) {
            return mYMFPlayerInstance.switchDualVideoView(mUniformView, streamId, oldStreamId, switchId);
        } else {
            return -1;
        }
    }

    @Override
    public int linkToStream(long streamId, int videoIndex) {

        ThunderLog.release("yvideo-Java", TAG + " linkToStream mUniformView "
                + mUniformView + " linkToStream " + streamId + " videoIndex " + videoIndex);

        // Checks run in order: zero id, negative index, missing view, each returning -1. With no
        // player it returns 0, and mStreamId is not changed.
        if (streamId == 0 ) {
            return -1;
        }
        if (videoIndex < 0) {
            return -1;
        }
        if (mUniformView == null) {
            return -1;
        }

        if (mYMFPlayerInstance != null) {
            return mYMFPlayerInstance.linkStream(mUniformView, streamId, videoIndex);
        }
        return 0;
    }

    public void linkToStream(long streamId) {
        // mStreamId is recorded even when the player call is skipped, so isViewLinkedToStream can
        // report true without a player link.
        synchronized (this) {
            if (mYMFPlayerInstance != null && mUniformView != null) {
                mYMFPlayerInstance.linkStream(mUniformView,streamId, -1);
            }
            mStreamId = streamId;
        }
        ThunderLog.release("yvideo-Java", TAG + " linkToStream " + streamId);
    }

    @Override
    public int unLinkFromStream(long streamId, int videoIndex) {
        ThunderLog.release("yvideo-Java", TAG + " unLinkFromStream mUniformView "
                + mUniformView + " linkToStream " + streamId + " videoIndex " + videoIndex);

        // Same check order as the linking overload, and mStreamId is left alone.
        if (streamId == 0) {
            return -1;
        }

        if (videoIndex < 0) {
            return -1;
        }

        if (mUniformView == null) {
            return -1;
        }

        if (mYMFPlayerInstance != null) {
            return mYMFPlayerInstance.unLinkStream(mUniformView, streamId, videoIndex);
        } else {
            return 0;
        }
    }

    /**
     * Unlinks the recorded id under the lock, then resets it to 0.
     */
    public void unLinkFromStream() {
        synchronized (this) {
            if (mYMFPlayerInstance != null && mUniformView != null) {
                mYMFPlayerInstance.unLinkStream(mUniformView, mStreamId, -1);
            }

            mStreamId = 0;
        }
        ThunderLog.release("yvideo-Java", TAG + " unLinkFromStream() ");
    }

    public void unLinkFromStream(long streamId) {
        synchronized (this) {
            if (mYMFPlayerInstance != null && mUniformView != null) {
                mYMFPlayerInstance.unLinkStream(mUniformView, streamId, -1);
            }

            // Cleared regardless of whether streamId matches the recorded id.
            mStreamId = 0;
        }
        ThunderLog.release("yvideo-Java", TAG + " unLinkFromStream " + streamId);
    }

    @Override
    public void setMirrorMode(int streamId, int mirrorMode) {
        mMirrorMode = mirrorModeConvert(mirrorMode);

        if (mYMFPlayerInstance != null){
            mYMFPlayerInstance.setMirrorMode(mUniformView, mMirrorMode, streamId);
        }
    }

    @Override
    public Bitmap getVideoScreenshot(int renderMode) {
        synchronized (this) {
            // Only a missing player yields null; otherwise the call is made even if mUniformView
            // is null.
            if (null == mYMFPlayerInstance) {
                return null;
            }
            return  mYMFPlayerInstance.getVideoScreenshot(mUniformView, renderMode);
        }
    }
}
