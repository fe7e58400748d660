/*
 * Plays the video track of an MP4 or MOV file through a hardware MediaCodec decoder that renders
 * into a SurfaceTexture backed by an OES texture, and reports each rendered frame to a registered
 * listener and to native callbacks. Public calls such as open, register, start, pause, resume,
 * seek, prepareAgain and close mostly flip atomic flags or post messages to a dedicated looper
 * thread. On that thread MainHandler runs init, a self-rescheduling push tick that reads one
 * sample and feeds it to the codec, and stop. open must start the looper thread before decoding
 * can be triggered, and initThread blocks until that thread's handler exists. close posts a stop
 * message, then waits up to 2 seconds on mHandlerLock for deinit to release the codec and
 * extractor before quitting the looper and freeing the surface and texture.
 */
package com.yy.mediadecoder;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The class is its own SurfaceTexture listener, so every image the codec renders to the surface
 * built in initDecoderTexture arrives in onFrameAvailable.
 */
@TargetApi(16)
public class Mp4Decoder implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Called from onFrameAvailable with a freshly allocated VideoFrame for each frame, before the
     * seek and prepare filter, so it also sees frames that are withheld from the native side.
     */
    public interface IMp4DecoderFrame {
        void onDecodeFrame(VideoFrame videoframe);
    }

    /**
     * Snapshot of the texture id, decoded size, crop and rotation taken when the frame arrived;
     * crop values are inclusive pixel coordinates, so right is width - 1 when the codec reports no
     * crop.
     */
    public class VideoFrame {
        public int mCropBottom;
        public int mCropLeft;
        public int mCropRight;
        public int mCropTop;
        public int mHeight;
        public int mRotation;
        public int mTextureId;
        public int mWidth;
    }

    /**
     * Registered with YMFLog in the static initializer below, once per class load.
     */
    private static YMFNativeLog mLog = new YMFNativeLog();
    /**
     * Message codes for MainHandler; MSG_Push reposts itself after each tick, so at most one push
     * chain should be pending.
     */
    private static final int MSG_STOP = 0;
    private static final int MSG_INIT = 1;
    private static final int MSG_Push = 2;
    /**
     * Starting value for the drain counters used by prepare, seek and end-of-stream flushing, used
     * until adjustCodecBuffer replaces mCodecBufferSize after the first output frame.
     */
    private static final int CODEC_CACHE_SIZE = 6;

    /**
     * Created on the worker thread in WorkerThread.run; null before initThread returns and again
     * after threadQuit.
     */
    private Handler mHandler;
    private Thread mLooperThread;
    //是否在工作中
    private boolean mIsThreadRunning = false;
    //是否在工作线程运行位置
    private boolean mIsSetStarted = false;
    //是否在推流中
    private AtomicBoolean mIsPushing = new AtomicBoolean(false);
    /**
     * Set by seek(); while true, onSeeked rewinds and drains, and onFrameAvailable withholds
     * frames from native.
     */
    private AtomicBoolean mIsSeeked = new AtomicBoolean(false);
    /**
     * Set by prepareAgain(); onPrepared rewinds and drains, then clears it and fires native event
     * 0.
     */
    private AtomicBoolean mPrepareAgain = new AtomicBoolean(false);
    /**
     * Set once onPrepared has rewound; withholds frames from native until the prepare drain
     * completes.
     */
    private AtomicBoolean mPrepareAgainOnce = new AtomicBoolean(false);
    /**
     * Set when single-play reading runs past the last sample; prepareAgain uses it to restart a
     * push loop that handleStreamEnd may have stopped.
     */
    private AtomicBoolean mIsExtractorEnd = new AtomicBoolean(false);
    /**
     * Counts frames forwarded to native; frameStatisticFeedback compares it with mFrameTotalNum,
     * and start, seek and prepare reset it.
     */
    private AtomicInteger mFrameIndex = new AtomicInteger(0);
    /**
     * Set by start() so the next forwarded frame fires onNativeDecoderStart exactly once.
     */
    private AtomicBoolean mIsStarted = new AtomicBoolean(false);

    //native handle
    public int mNativeHandle;
    /**
     * Passed as the first argument of every native callback; assigned from outside this class.
     */
    public long mNativeContext;

    /* Parse mp4 file */
    private MediaExtractor mMediaExtractor;
    /**
     * Format of the selected video track, used to configure the codec.
     */
    private MediaFormat mMediaFormat;
    private String mMime;
    /**
     * csd-0 and csd-1 from the track format, queued together as one codec-config buffer in
     * initDecoder.
     */
    private ByteBuffer mSPS;
    private ByteBuffer mPPS;
    /**
     * Direct buffer reused for every readSampleData; flushDecoderToEnd re-reads the last sample
     * still held in it.
     */
    private ByteBuffer mVideoFrame;
    /**
     * Runnable executed by mLooperThread; holds the decoder only weakly.
     */
    private WorkerThread mThread = null; //消息处理线程
    /**
     * Serialises register, startDecoder and deinit, and is the monitor threadQuit waits on for
     * deinit to finish.
     */
    private final Object mHandlerLock = new Object();
    // Whether threadQuit still has to wait for deinit to release the lock.
    private volatile boolean mIsNeedWait = true;
    /**
     * Start handshake: initThread waits on it until the worker sets it true after creating
     * mHandler.
     */
    private AtomicBoolean mStartLock = new AtomicBoolean(false);
    /**
     * Cleared on any extractor or codec error, which keeps onInit from starting the push loop.
     */
    private String mPath = null; //mp4 file name
    private boolean mp4Mode = true;
    /**
     * Chooses what pushMp4ToDecode does at end of stream: 0 stops, 1 rewinds to the start.
     */
    private int mPlayMode = 0; //0  for one play, 1 for continue play
    /**
     * Track size read in initExtractor, used to size mVideoFrame.
     */
    private int mDecoderWidth;
    private int mDecoderHight;
    private int mSpsSize = 0;
    private int mPpsSize = 0;
    /**
     * Last output color format reported by the codec; only compared and logged.
     */
    private int mColorFormat = 0;
    /**
     * Track rotation-degrees, 0 when absent; passed to native and to each VideoFrame.
     */
    private int mRotaion = 0;
    private long mDuration = 0;
    /**
     * Track frame rate, fed to setFrameRate when present.
     */
    private int mFrameRate = 0;
    /* Parse h264 file */
    private MediaCodec mOuterDecoder;
    protected MediaCodec.BufferInfo mBufferInfo;
    /**
     * Codec buffer arrays indexed by the indices that dequeueInputBuffer and dequeueOutputBuffer
     * return.
     */
    protected ByteBuffer[] mInputBuffers;
    protected ByteBuffer[] mOutputBuffers;
    protected MediaFormat mFormat;
    /**
     * Output size; these defaults hold until the first INFO_OUTPUT_FORMAT_CHANGED.
     */
    protected int mWidth = 720;
    protected int mHeight = 1280;
    /**
     * Inclusive crop rectangle from the output format, used to compute the visible size sent to
     * native.
     */
    protected int mCropLeft = 0;
    protected int mCropRight = 0;
    protected int mCropBottom = 0;
    protected int mCropTop = 0;
    /**
     * Only logged.
     */
    protected int mStride = 720;
    /**
     * Size of the most recent sample read; flushDecoderToEnd resubmits that many bytes.
     */
    protected int mLastSampleSize = 0;
    /**
     * Track frame-count, 0 when absent; 0 switches end handling to a fixed number of flush pushes.
     */
    private int mFrameTotalNum = 0;
    //每帧处理时长
    public int frameProcessDuration = 0;//ms

    /**
     * Count of TRY_AGAIN_LATER results since initDecoder; onPrepareEvent fires only when it equals
     * 2.
     */
    private int mNoFrameCnt = 0;
    /**
     * Milliseconds per frame from setFrameRate; 0 means unknown, which makes the push delay fall
     * back to 68 ms.
     */
    private int mFrameDuratuon = 0;
    /**
     * -1 until initDecoderTexture creates the OES texture; close resets it.
     */
    private int mTextureOESId = -1;
    private Surface mDecoderOESSurface;
    private SurfaceTexture mDecoderSurfaceTexture = null;
    /**
     * Filled per frame in onFrameAvailable with the surface transform, flipped vertically.
     */
    public float[] mOesTextureTransformer = new float[16];
    public IMp4DecoderFrame mp4DecoderFrame;

    /**
     * True until the first output buffer after onInit, when processFirstFrame runs once.
     */
    private boolean mFirstFrameOut = true;
    /**
     * Counts drainDecoder calls since init, including the config push; at the first output frame
     * adjustCodecBuffer turns it into mCodecBufferSize and zeroes it.
     */
    private int mCodecBufferCnt = 0;
    /**
     * Number of drain pushes used for prepare, seek and end-of-stream flushing; each counter below
     * is reset from it.
     */
    private int mCodecBufferSize = CODEC_CACHE_SIZE;
    private int mPrepareDrainCodecBufferCnt = CODEC_CACHE_SIZE;
    private int mSeekDrainCodecBufferCnt = CODEC_CACHE_SIZE;
    private int mFlushCodecBufferCnt = CODEC_CACHE_SIZE;

    /**
     * Built in the constructor so log lines identify this instance.
     */
    private String TAG = null;

    /* Handler */
    public static class MainHandler extends Handler {
        /**
         * Weak so pending messages do not keep a dropped decoder alive; messages for a collected
         * decoder are ignored.
         */
        private WeakReference<Mp4Decoder> mWeakWay;

        public MainHandler(Mp4Decoder mp4Dec) {
            mWeakWay = new WeakReference<Mp4Decoder>(mp4Dec);
        }

        /**
         * Runs on the worker looper, so all extractor and codec work is serialised on one thread;
         * exceptions are logged so the loop keeps running.
         */
        public void handleMessage(Message inputMessage) {
            if (inputMessage == null) {
                return;
            }
            int what = inputMessage.what;
            final Mp4Decoder mp4Dec = mWeakWay.get();
            if (mp4Dec == null) {
                return;
            }

            try {
                switch (what) {
                    case MSG_INIT:
                        mp4Dec.onInit();
                        break;
                    case MSG_Push:
                        mp4Dec.pushMp4ToDecode();
                        Message msg = mp4Dec.mHandler.obtainMessage();
                        msg.what = MSG_Push;
                        // Delay until the next tick is the frame duration minus the time this tick
                        // took. Example: 25 fps gives 40 ms, a 12 ms tick gives 28 ms; a 45 ms
                        // tick, or an unknown frame rate, gives 68 ms.
                        int delayTime = 0;
                        if (mp4Dec.frameProcessDuration > 0) {
                            delayTime = mp4Dec.frameProcessDuration;
                        }

                        if (mp4Dec.mFrameDuratuon > delayTime) {
                            delayTime = mp4Dec.mFrameDuratuon - delayTime;
                        } else {
                            delayTime = 68;
                        }
                        // Dropping queued pushes first keeps a single push chain even when start
                        // or prepareAgain has posted one too.
                        mp4Dec.mHandler.removeMessages(MSG_Push);
                        mp4Dec.mHandler.sendMessageDelayed(msg, delayTime);
                        break;
                    case MSG_STOP:
                        // Releases codec and extractor and wakes threadQuit, which is blocked on
                        // the caller of close.
                        mp4Dec.deinit();
                        break;
                }
            } catch (Exception e) {
                YMFLog.error("Mp4Dec", "[Decoder ]", "handleMessage:"+ Log.getStackTraceString(e));
            }
        }
    }

    /**
     * 消息处理线程
     */
    public class WorkerThread implements Runnable {
        /**
         * Weak so the worker does not extend the decoder's lifetime.
         */
        public WeakReference<Mp4Decoder> mWeakWay;

        public WorkerThread(Mp4Decoder mp4Dec) {
            mWeakWay = new WeakReference<Mp4Decoder>(mp4Dec);
        }

        /**
         * Looper.prepare must precede creating MainHandler so the handler binds to this thread;
         * mIsThreadRunning is set before notifying mStartLock so open sees a running thread when
         * initThread returns.
         */
        public void run() {
            YMFLog.error(TAG, "[Decoder ]", "Mp4WorkerThread start:" + Thread.currentThread().getId());
            Looper.prepare();
            mHandler = new MainHandler(mWeakWay.get());

            mIsThreadRunning = true;
            synchronized (mStartLock) {
                mStartLock.set(true);
                mStartLock.notifyAll();
            }

            //maybe startDecoder call begin, so first happen
            //must be after mIsThreadRunning is true
            innerStart();

            // Blocks until threadQuit calls quitSafely on this looper.
            Looper.loop();

            YMFLog.error(TAG, "[Decoder ]", "Mp4WorkerThread end:" + Thread.currentThread().getId());
        }
    }

    /**
     * The tag combines userId with the identity hash, so two decoders for the same user are still
     * told apart in logs.
     */
    public Mp4Decoder(int userId) {
        TAG = "[" + this.getClass().getSimpleName() + "@" + userId + "@" + Integer.toHexString(System.identityHashCode(this)) + "]";
    }

    static {
        // Runs once per class load, before any instance exists.
        YMFLog.registerLogger(mLog);
    }

    /**
     * Native entry points; each call passes mNativeContext. This class sends error action 2 for
     * extractor failures and 3 for codec failures.
     */
    public static native int onNativeDecoderStart(long mNativeContext);

    public static native int onNativeDecoderEnd(long mNativeContext);

    public static native int onNativeDecoderFrame(long mNativeContext, int textureID, int imageWidth,
                                                  int imageHeight, int surfaceWidth, int surfaceHeight, int rotation, long renderStartTime);

    public static native int onNativeErrorCallBack(long mNativeContext, String info, int action);

    public static native int onNativeEventCallBack(long mNativeContext, int EventID);

    /**
     * decoder initial
     *
     * @return true for ok, or false
     */
    private boolean initDecoder() {
        // Creates a decoder for the track MIME that renders to mDecoderOESSurface, then queues SPS
        // and PPS as one config buffer. Example: AVC with 20-byte csd-0 and 8-byte csd-1 gives a
        // 28-byte buffer flagged CODEC_CONFIG; VP8 has no csd-0, so nothing is queued.
        try {
            // A fresh codec starts its frame index and prepared-event counter from zero.
            mFrameIndex.set(0);
            mNoFrameCnt = 0;
            mOuterDecoder = MediaCodec.createDecoderByType(mMime);
            mOuterDecoder.configure(mMediaFormat, mDecoderOESSurface, null, 0);
            mOuterDecoder.start();

            // drainDecoder indexes into these arrays with the indices the codec returns.
            mInputBuffers = mOuterDecoder.getInputBuffers();
            mOutputBuffers = mOuterDecoder.getOutputBuffers();
            mBufferInfo = new MediaCodec.BufferInfo();

            //push sps and pps
            byte[] csd = new byte[mSpsSize + mPpsSize];
            // PPS bytes are placed directly after SPS; without SPS no config buffer is sent at
            // all.
            if (mSPS != null) {
                mSPS.get(csd, 0, mSpsSize);
                if (mPPS != null) {
                    mPPS.get(csd, mSpsSize, mPpsSize);
                }
                // The config push also counts in mCodecBufferCnt and may already drain an output.
                drainDecoder(csd, mSpsSize + mPpsSize, true, 0);
            }

            YMFLog.info(TAG, "[Decoder ]", "initDecoder.");

            return true;
        } catch (Exception e) {
            // Clearing mPath and returning false stops onInit's chain, so the push loop is never
            // posted.
            mPath = null;
            YMFLog.error(TAG, "[Decoder ]", "initDecoder   " + e.toString());
            onNativeErrorCallBack(mNativeContext, e.toString(), 3);
            return false;
        }
    }

    /**
     * Flush buffer in the decoder at the end
     */
    private void flushDecoderToEnd() {
        // Resubmits the last sample, still in mVideoFrame, with the extractor's current sample
        // time; nothing is sent if no sample was ever read.
        if (mLastSampleSize > 0) {
            byte[] frameData = new byte[mLastSampleSize];
            mVideoFrame.rewind();
            mVideoFrame.get(frameData);
            drainDecoder(frameData, mLastSampleSize, false, mMediaExtractor.getSampleTime());
        }
    }

    /**
     * Adjust the buffer queue size, and try to cache the beginning frames
     */
    private void adjustCodecBuffer() {
        // Sizes later drain counts from how many pushes the codec needed before its first output.
        // Example: a first frame after 5 pushes gives 6 for AVC, 4 for HEVC and 5 otherwise.
        if ("video/avc".equals(mMime)) {
            mCodecBufferSize = mCodecBufferCnt + 1;
        } else if ("video/hevc".equals(mMime)) {
            mCodecBufferSize = mCodecBufferCnt > 1 ? (mCodecBufferCnt - 1) : mCodecBufferCnt;
        } else {
            mCodecBufferSize = mCodecBufferCnt;
        }
        mCodecBufferCnt = 0;
    }

    private void handleStreamEnd() {
        // With a known frame count it just keeps flushing each tick and leaves end detection to
        // frameStatisticFeedback.
        if (mFrameTotalNum > 0) {
            flushDecoderToEnd();
        } else {
            // keep feeding the last sample until the codec's buffered frames are drained
            if (mFlushCodecBufferCnt-- >= 0) {
                flushDecoderToEnd();
            } else {
                mIsPushing.set(false);
                onNativeDecoderEnd(mNativeContext);
                YMFLog.info(TAG, "[Decoder ]", "onFrameEnd");
                if (null != mHandler) {
                    mHandler.removeMessages(MSG_Push);
                }
                mFlushCodecBufferCnt = mCodecBufferSize;
            }
        }
    }

    /**
     * Called only from drainDecoder on an output buffer; the flag limits it to the first output
     * after onInit.
     */
    private void processFirstFrame() {
        if (mFirstFrameOut) {
            onNativeDecoderStart(mNativeContext);
            adjustCodecBuffer();
            YMFLog.info(TAG, "[Decoder ]", "onFirstFrame start:" + mCodecBufferSize);
            mFirstFrameOut = false;
        }
    }

    private void onPrepareEvent() {
        // Fires only when the count equals 2, so later empty polls do not repeat the event until
        // initDecoder resets the count.
        if (mNoFrameCnt == 2) {
            mIsPushing.set(false);
            onNativeEventCallBack(mNativeContext, 0);
            YMFLog.info(TAG, "[Decoder ]", "open onPrepared");
        }
    }

    private void frameStatisticFeedback() {
        // Only single-play with a known frame count ends here. getAndIncrement returns the old
        // value, so with 100 frames the end fires on the 101st forwarded frame.
        if (mPlayMode == 0) {
            if (mFrameTotalNum > 0) {
                if (mFrameIndex.getAndIncrement() >= mFrameTotalNum) {
                    onNativeDecoderEnd(mNativeContext);
                    YMFLog.info(TAG, "[Decoder ]", "onFrameEnd");
                    mIsPushing.set(false);
                    if (null != mHandler) {
                        mHandler.removeMessages(MSG_Push);
                    }
                }
            }
        }

        YMFLog.debug(TAG, "[PlayView]", "onNativeDecoderFrame: mNativeContext " + mNativeContext + " mTextureOESId " + mTextureOESId
                + " mCropRight " + mCropRight +" mCropLeft "+mCropLeft + " mCropTop " + mCropTop + " mCropBottom " + mCropBottom
                + " mWidth " + mWidth +" mHeight "+mHeight + " mRotaion "+mRotaion+ " mFrameIndex:"+mFrameIndex.get());
    }

    /**
     * Try to decode some frames to help push mp4 quickly
     */
    private void onSeeked() {
        // The first tick after seek(), when the counter still equals mCodecBufferSize, rewinds to
        // the sync frame at or before 0. Example with 6: pushes see 6 down to 1 and decode a
        // sample each, and the sixth leaves 0 and clears the seek state in the same call.
        if (mIsSeeked.get()) {
            if (mSeekDrainCodecBufferCnt-- == mCodecBufferSize) {
                mMediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
        }

        if (mIsSeeked.get() && mSeekDrainCodecBufferCnt == 0) {
            mIsSeeked.set(false);
            mIsExtractorEnd.set(false);
            mFrameIndex.set(0);
            mSeekDrainCodecBufferCnt = mCodecBufferSize;
        }
    }

    /**
     * Try to decode some frames to help at prepare time
     */
    private boolean onPrepared() {
        // Same drain idea as onSeeked, but the final call reads no sample. Example with 6: call
        // one rewinds and leaves 5, calls two to five decode samples, and call six reaches 0,
        // stops pushing, fires event 0 and returns true.
        if (mPrepareAgain.get() && mPrepareDrainCodecBufferCnt-- == mCodecBufferSize) {
            mMediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            mFrameIndex.set(0);
            mPrepareAgainOnce.set(true);
            YMFLog.info(TAG, "[Decoder ]", "prepareAgain onPrepared(start)");
        }
        if (mPrepareAgain.get() && mPrepareAgainOnce.get() && mPrepareDrainCodecBufferCnt == 0) {
            mPrepareAgain.set(false);
            mIsPushing.set(false);
            mPrepareAgainOnce.set(false);
            onNativeEventCallBack(mNativeContext, 0);
            YMFLog.info(TAG, "[Decoder ]", "prepareAgain onPrepared(end)");
            return true;
        }
        return false;
    }

    /**
     * Push h264 frame data
     *
     * @param frameData h264 frame data
     * @param sampleSize data size
     * @param bCSD      sps pps
     * @param ptsMs     time
     */
    private void drainDecoder(byte[] frameData, int sampleSize, boolean bCSD, long ptsMs) {
        // Counts every call, even when no input buffer frees up within the 200 ms wait and the
        // sample is not queued.
        mCodecBufferCnt++;
        try {
            int inputBufIndex = mOuterDecoder.dequeueInputBuffer(200000);
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuffer = mInputBuffers[inputBufIndex];
                inputBuffer.clear();
                inputBuffer.put(frameData);

                if (bCSD == true) {
                    YMFLog.info(TAG, "[Decoder ]", "HardDecRender PushFrame config video");
                    mOuterDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, ptsMs * 1000, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                } else {
                    mOuterDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, ptsMs *1000, 0);
                }
            }

            int index = 0;
            // Handles at most one output buffer per call; buffer or format changes loop again, and
            // any other result ends the call because the output poll does not wait.
            while (true) {
                //fetch a output
                index = mOuterDecoder.dequeueOutputBuffer(mBufferInfo, 0);
                if (index >= 0) {
                    long presentationTimeUs = mBufferInfo.presentationTimeUs;

                    processFirstFrame();
                    // Rendering to the surface, rather than reading bytes, is what triggers
                    // onFrameAvailable for this frame.
                    mOuterDecoder.releaseOutputBuffer(index, true);
                    break;
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    mOutputBuffers = mOuterDecoder.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mFormat = mOuterDecoder.getOutputFormat();
                    int newColorFormat = mFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                    if (mColorFormat != newColorFormat) {
                        YMFLog.warn(TAG, "[Decoder ]", "drainDecoder FORMAT change " + mColorFormat + ">" + newColorFormat);
                        mColorFormat = newColorFormat;
                    }
                    mWidth = mFormat.getInteger(MediaFormat.KEY_WIDTH);
                    mHeight = mFormat.getInteger(MediaFormat.KEY_HEIGHT);

                    // Without crop keys the whole frame is visible. Example: 720x1280 gives right
                    // 719 and bottom 1279, so the visible width is 719 - 0 + 1 = 720.
                    if (mFormat.containsKey("crop-right")) {
                        mCropRight = mFormat.getInteger("crop-right");
                        mCropLeft = mFormat.getInteger("crop-left");
                        mCropTop = mFormat.getInteger("crop-top");
                        mCropBottom = mFormat.getInteger("crop-bottom");
                    } else {
                        mCropLeft = 0;
                        mCropTop = 0;
                        mCropRight = mWidth - 1;
                        mCropBottom = mHeight - 1;
                    }

                    YMFLog.info(TAG, "[Decoder ]", "drainDecoder INFO_OUTPUT_FORMAT_CHANGED format " + mOuterDecoder.getOutputFormat() + " width "
                            + mWidth + " height " + mHeight + " mStride " + mStride);

                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    mNoFrameCnt++;
                    YMFLog.info(TAG, "[Decoder ]", "drainDecoder INFO_TRY_AGAIN_LATER, no frame count:"+mNoFrameCnt);
                    onPrepareEvent();
                    break;
                } else {
                    YMFLog.info(TAG, "[Decoder ]", "HardDecRender...");
                    break;
                }
            }
        } catch (Exception e) {
            // Any codec failure reports action 3 and clears mPath.
            onNativeErrorCallBack(mNativeContext, "MediaCodec Decode Error", 3);
            YMFLog.error(TAG, "[Decoder ]", "drainDecoder " + e.getMessage());
            mPath = null;
        }
    }

    public void setFrameRate(int fps) {
        // Integer milliseconds: 30 fps gives 33; a value of 0 or below keeps the previous
        // duration.
        if (fps > 0) {
            mFrameDuratuon = 1000 / fps;
        }
    }

    /**
     * Creates one texture with linear filtering and edge clamping; GL calls need a current context
     * on the calling thread.
     */
    private int createTexture(int type) {
        int[] texture = new int[1];

        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(type, texture[0]);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);

        return texture[0];
    }

    private void initDecoderTexture() {
        // Runs only before a codec exists; the Surface built here is what initDecoder passes to
        // configure, so it must exist before MSG_INIT is handled.
        if (mOuterDecoder == null) {
            mTextureOESId = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            mDecoderSurfaceTexture = new SurfaceTexture(mTextureOESId);
            mDecoderSurfaceTexture.setOnFrameAvailableListener(this);
            mDecoderOESSurface = new Surface(mDecoderSurfaceTexture);

            YMFLog.info(TAG, "[Decoder ]", "create Surface success: texture" + mTextureOESId + " Surface " + mDecoderOESSurface);
        }
    }

    /**
     * Destroy
     */
    public void close() {
        // When the worker is running it stops pushing, drops pending messages, posts MSG_STOP,
        // then blocks in threadQuit for up to 2 s while deinit runs.
        YMFLog.info(TAG, "[Decoder ]", "close.");
        if (mIsThreadRunning) {
            mIsPushing.set(false);
            mHandler.removeCallbacksAndMessages(null); //remove all pending msg
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_STOP;
            if (null != mHandler) {
                mHandler.sendMessageDelayed(msg, 0);
            }

            threadQuit();
            YMFLog.info(TAG, "[Decoder ]", "close end.");
        }

        if(mDecoderSurfaceTexture != null){
            // Detaching the listener before release keeps callbacks from reaching a released
            // SurfaceTexture.
            mDecoderSurfaceTexture.setOnFrameAvailableListener(null);
            mDecoderSurfaceTexture.release();
            mDecoderSurfaceTexture = null;
        }

        if(mDecoderOESSurface != null){
            mDecoderOESSurface.release();
            mDecoderOESSurface = null;
        }

        // -1 marks no texture; deleting touches GL, so close must run where the texture's context
        // is current.
        if(mTextureOESId > 0){
            GLES20.glDeleteTextures(1,new int[]{mTextureOESId},0);
            mTextureOESId = -1;
        }
    }

    private void initThread(){
        // Reset before starting so the wait below is not satisfied by an earlier thread's
        // handshake.
        mStartLock.set(false);
        mThread = new WorkerThread(this);
        mLooperThread = new Thread(mThread, "yrtcMp4Dec");
        mLooperThread.setPriority(Thread.NORM_PRIORITY);
        mLooperThread.start();

        synchronized (mStartLock) {
            // Checking the flag under the lock means a notify sent before this wait is not missed.
            if (mStartLock.get() == false) {
                try {
                    mStartLock.wait();
                } catch (InterruptedException e) {
                    YMFLog.error(this, "[Decoder ]", "Thread construct exception:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Initial extractor parameters
     */
    private boolean initExtractor(String path) {
        // Reuses an existing extractor and selects the first track whose MIME starts with "video",
        // then stops scanning.
        if (mMediaExtractor == null) {
            mMediaExtractor = new MediaExtractor();
        }

        try {
            //初始化mp4文件
            mMediaExtractor.setDataSource(path);

            mPath = path;

            //获取视频文件信息
            for (int trackIndex = 0; trackIndex < mMediaExtractor.getTrackCount(); trackIndex++) {
                MediaFormat format = mMediaExtractor.getTrackFormat(trackIndex);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }

                if (mime.startsWith("video")) {
                    mMediaExtractor.selectTrack(trackIndex);
                    mMime = mime;
                    mMediaFormat = format;

                    // VP8 carries no csd-0. AVC also needs csd-1. What a type lacks is cleared, so
                    // nothing from a file opened before is queued.
                    if (!"video/x-vnd.on2.vp8".equals(mime)) {
                        mSPS = format.getByteBuffer("csd-0").order(ByteOrder.nativeOrder());
                        if (mSPS == null) {
                            YMFLog.error(TAG, "[Decoder ]", "initExtractor csd-0 error, csd-0: null");
                            mPath = null;
                            return false;
                        }
                        // Sizes are the bytes between position and limit.
                        mSpsSize = mSPS.limit() - mSPS.position();
                    } else {
                        mSPS = null;
                        mSpsSize = 0;
                    }

                    if ("video/avc".equals(mime)) {
                        mPPS = format.getByteBuffer("csd-1").order(ByteOrder.nativeOrder());
                        if (mPPS == null) {
                            YMFLog.error(TAG, "[Decoder ]", "initExtractor csd-1 error, csd-1:" + mPPS);
                            mPath = null;
                            return false;
                        }
                        mPpsSize = mPPS.limit() - mPPS.position();
                    } else {
                        mPPS = null;
                        mPpsSize = 0;
                    }
                    // Optional keys keep their previous values when absent.
                    if (mMediaFormat.containsKey("rotation-degrees")) {
                        mRotaion = mMediaFormat.getInteger("rotation-degrees");
                    }

                    if (mMediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        mFrameRate = mMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                        setFrameRate(mFrameRate);
                    }

                    if (mMediaFormat.containsKey("frame-count")) {
                        mFrameTotalNum = mMediaFormat.getInteger("frame-count");
                    }

                    mDecoderWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    mDecoderHight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    // Direct buffer reused for every readSampleData; its capacity bounds the
                    // largest sample that can be read.
                    mVideoFrame = ByteBuffer.allocateDirect(mDecoderWidth * mDecoderWidth * 4).order(ByteOrder.nativeOrder());
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            YMFLog.error(TAG, "[Decoder ]", "initExtractor " + e.toString());
            // Extractor failures report action 2, and clearing mPath blocks the push loop.
            onNativeErrorCallBack(mNativeContext, "MediaExtractor Init Error", 2);
            mPath = null;
            return false;
        }
    }

    /**
     * release the decoder
     */
    public void deinit() {
        // Runs on the worker via MSG_STOP and holds mHandlerLock, so register and startDecoder
        // cannot run alongside it; the codec is stopped before it is released.
        YMFLog.info(TAG, "[Decoder ]", "deinit start");

        //deinit
        synchronized (mHandlerLock) {
            //release decoder resource.
            if (mOuterDecoder != null) {
                mOuterDecoder.stop();
                mOuterDecoder.release();
                mOuterDecoder = null;
            }

            //release extractor resource.
            if (mMediaExtractor != null) {
                mMediaExtractor.release();
                mMediaExtractor = null;
            }

            //release Lock
            if (mIsNeedWait == true) {
                // Wakes threadQuit; clearing mIsNeedWait lets a threadQuit that arrives after this
                // skip waiting, and later closes never wait.
                notifyLock();
                mIsNeedWait = false;
            }
        }
        YMFLog.info(TAG, "[Decoder ]", "deinit end");
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The added rotate and translate map texture y to 1 - y before the surface transform,
        // flipping the image vertically.
        if(mDecoderSurfaceTexture != null){
            surfaceTexture.getTransformMatrix(mOesTextureTransformer);
            Matrix.rotateM(mOesTextureTransformer, 0, 180, 1, 0, 0);
            Matrix.translateM(mOesTextureTransformer, 0, 0, -1, 0);

            // Latches the newest image into the OES texture; this must run on the thread whose GL
            // context owns it.
            surfaceTexture.updateTexImage();

            VideoFrame videoframe =  new VideoFrame();
            videoframe.mTextureId = mTextureOESId;
            videoframe.mWidth = mWidth;
            videoframe.mHeight = mHeight;
            videoframe.mCropRight = mCropRight;
            videoframe.mCropLeft = mCropLeft;
            videoframe.mCropBottom = mCropBottom;
            videoframe.mCropTop = mCropTop;
            videoframe.mRotation = mRotaion;
            if (mp4DecoderFrame != null) {
                mp4DecoderFrame.onDecodeFrame(videoframe);
            }

            //如果在偏移或者seek的时候，不往上层抛帧
            if(!mPrepareAgainOnce.get() && !mIsSeeked.get()){

                // Nanoseconds divided by 10^9 give whole seconds. Example: 2,500,000,000 ns
                // becomes 2.
                long renderStartTime = surfaceTexture.getTimestamp()/1000000000;

                if(mIsStarted.get()){
                    onNativeDecoderStart(mNativeContext);
                    YMFLog.info(TAG, "[Decoder ]", "onFrameStart");
                    mIsStarted.set(false);
                }

                // Visible size comes from the inclusive crop. Example: left 0 and right 719 give
                // width 720; full size and rotation go along with it.
                onNativeDecoderFrame(mNativeContext, mTextureOESId, mCropRight - mCropLeft + 1, mCropBottom - mCropTop + 1,
                        mWidth, mHeight, mRotaion, renderStartTime);

                frameStatisticFeedback();
            }

        }
    }

    /**
     * open a mp4 file
     *
     * @param path for mp4 file
     * @param playMode 0 for once, 1 for continue playing
     */
    public void open(String path, int playMode) {
        // A null path closes the decoder; otherwise the worker is started if needed before
        // startDecoder, so trigStart can post MSG_INIT instead of deferring to innerStart.
        YMFLog.info(TAG, "[Decoder ]", "open:" + path + " playMode:" + playMode);
        mPath = path;
        mPlayMode = playMode;
        if (mPath == null) {
            close();
        }
        if (mPath != null && !mIsThreadRunning) {
            initThread();
        }

        //maybe register call first
        startDecoder();
    }

    /**
     * open a mp4 file
     */
    private void onInit() {
        // Path suffix check ignores case; the push loop is posted only when both the extractor and
        // the codec come up, and mIsPushing is already true from trigStart or innerStart.
        if (mPath != null && ( mPath.toLowerCase().endsWith("mp4") || mPath.toLowerCase().endsWith("mov") )
                && initExtractor(mPath)
                && initDecoder()) {
            mIsExtractorEnd.set(false);
            mFirstFrameOut = true;
            mCodecBufferCnt = 0;

            Message msg = mHandler.obtainMessage();
            msg.what = MSG_Push;
            mHandler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * pause decoder
     */
    public void pause() {
        // Only clears the flag; the push chain keeps ticking, but each tick returns at once.
        if (mIsThreadRunning) {
            mIsPushing.set(false);
            YMFLog.info(TAG, "[Decoder ]", "pause");
        }
    }

    /**
     * prepare decoding from the beginning again
     */
    public void prepareAgain() {
        // Arms a fresh prepare drain; the push message is reposted only after end of stream,
        // because otherwise the running chain picks up the flag itself.
        if (mIsThreadRunning) {
            mPrepareAgain.set(true);
            mIsPushing.set(true);
            mPrepareDrainCodecBufferCnt = mCodecBufferSize;
            if (mIsExtractorEnd.get() == true && null != mHandler) {
                //resart pushing
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_Push;
                mHandler.removeMessages(MSG_Push);
                mHandler.sendMessageDelayed(msg, 0);
            }
            YMFLog.info(TAG, "[Decoder ]", "prepareAgain");
        }
    }

    /**
     * resume decoder
     */
    public void resume() {
        if (mIsThreadRunning) {
            mIsPushing.set(true);
            YMFLog.info(TAG, "[Decoder ]", "resume");
        }
    }

    public void seek() {
        // Only sets the flag; the rewind happens on the worker in onSeeked, and only while pushing
        // is on.
        if (mIsThreadRunning) {
            mIsSeeked.set(true);
            mSeekDrainCodecBufferCnt = mCodecBufferSize;
            YMFLog.info(TAG, "[Decoder ]", "seek");
        }
    }

    /**
     * start decoder
     */
    public void start() {
        // Does nothing while already pushing; otherwise resets the frame index, arms the start
        // callback and restarts the push chain.
        if (mIsThreadRunning && mIsPushing.get() == false) {
            mFrameIndex.set(0);

            mIsPushing.set(true);
            mIsStarted.set(true);

            if (null != mHandler) {
                //resart pushing
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_Push;
                mHandler.removeMessages(MSG_Push);
                mHandler.sendMessageDelayed(msg, 0);
            }

            YMFLog.info(TAG, "[Decoder ]", "start.");
        }
    }

    public void pushMp4ToDecode() {
        // Each tick handles seek, then prepare, which may end the tick, then reads one sample at
        // offset 0 into mVideoFrame.
        if (mIsPushing.get() == false || mMediaExtractor == null || mVideoFrame == null) {
            return;
        }

        long begin = System.currentTimeMillis();

        //seek to zero
        onSeeked();

        //preparing again
        if (onPrepared()) {
            return;
        }

        //获取h264 frame data
        mVideoFrame.rewind();
        int sampleSize = mMediaExtractor.readSampleData(mVideoFrame, 0);

        //判断是否解码完成
        if (sampleSize < 0) {
            YMFLog.info(TAG, "[Decoder ]", "mp4 end");

            switch (mPlayMode) {
                case 0:
                    mIsExtractorEnd.set(true);
                    handleStreamEnd();
                    break;
                case 1: //seek to zero
                    mMediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    YMFLog.info(TAG, "[Decoder ]", "seek");
                    break;
            }
        } else {
            // The sample is copied to an array because drainDecoder writes a byte[] into the codec
            // buffer; its size is kept for end-of-stream flushing.
            mLastSampleSize = sampleSize;

            byte[] frameData = new byte[sampleSize];
            mVideoFrame.rewind();
            mVideoFrame.get(frameData);

            drainDecoder(frameData, sampleSize, false, mMediaExtractor.getSampleTime());
            mMediaExtractor.advance(); //seek to next frame

            // Measured only on ticks that decoded a sample; the handler subtracts it from the
            // frame duration.
            frameProcessDuration = (int)(System.currentTimeMillis() - begin);
        }
    }

    /**
     * register listener
     *
     * @param obj
     */
    public void register(IMp4DecoderFrame obj) {
        // Stores the listener under the lock; if no extractor or codec exists and no start is
        // pending, it creates the texture and triggers a start.
        synchronized (mHandlerLock) {
            mp4DecoderFrame = obj;
            if ((mMediaExtractor == null || mOuterDecoder == null) && mIsSetStarted == false) {
                initDecoderTexture();
                trigStart();
            }
        }
    }

    /**
     * Always returns true. Setting mIsPushing first keeps a second call from posting MSG_INIT
     * again; without a running thread it only marks the start as pending for innerStart.
     */
    private boolean trigStart() {
        boolean success = true;
        if (mIsThreadRunning) {
            if (mIsPushing.get() == false) {
                mIsPushing.set(true);
                YMFLog.info(TAG, "[Decoder ]", "trigStart:" + mIsPushing);
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_INIT;
                mHandler.sendMessageDelayed(msg, 0);
            }
        } else {
            mIsSetStarted = true;
            YMFLog.info(TAG, "[Decoder ]", " thread no runing");
        }

        return success;
    }

    /**
     * Runs at most until the texture exists, so repeated open calls do not create a second
     * surface.
     */
    private void startDecoder(){
        synchronized (mHandlerLock) {
             if (mDecoderSurfaceTexture == null) {
                 initDecoderTexture();
                 trigStart();
            }
        }
    }

    /**
     * Runs on the worker at thread start and performs a start that trigStart deferred because no
     * thread was running yet.
     */
    private void innerStart(){
        //是否需要启动解码环节
        if (mIsSetStarted && mIsThreadRunning && mIsPushing.get()== false) {
            mIsPushing.set(true);
            YMFLog.info(TAG, "[Decoder ]", "onStart:" + mIsSetStarted);
            //正常启动解码环节
            onInit();
        }
    }

    /**
     * Java monitors are reentrant, so deinit can call this while already holding mHandlerLock.
     */
    private void notifyLock() {
        synchronized (mHandlerLock) {
            mHandlerLock.notifyAll();
        }
    }

    /**
     * Returns on notify or after 2000 ms, whichever comes first.
     */
    private void waitLock() {
        synchronized (mHandlerLock) {
            try {
                mHandlerLock.wait(2000);
            } catch (Exception e) {
                YMFLog.error(TAG, "[Decoder ]", "waitLock exception:" + e.getMessage());
            }
        }
    }

    /**
     * wait up to 2s for deinit, and close the thread
     */
    private void threadQuit(){
        // Clearing the flag first turns later public calls into no-ops; quitSafely still runs
        // messages already due, such as MSG_STOP, before the loop ends.
        mIsThreadRunning = false;
        if (mIsNeedWait) {
            waitLock();
        }
        if (mHandler != null) {
            try {
                YMFLog.info(TAG, "[Decoder ]", "threadQuit start");
                //异步退出, 其他线程的消息直接抛弃
                mHandler.getLooper().quitSafely();
                mLooperThread = null;
                mHandler = null;
                YMFLog.info(TAG, "[Decoder ]", "threadQuit end");
            } catch (Exception e) {
                YMFLog.info(TAG, "[Decoder ]", e.toString());
            }
        }
    }
}
