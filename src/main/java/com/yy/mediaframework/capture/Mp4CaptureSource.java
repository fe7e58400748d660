/*
 * Replaces camera capture with frames read from a video file or a still image, delivered as NV21
 * buffers to registered preview callbacks. setReplaceCaptureVideoSource stores the path and starts
 * a looper thread whose MainHandler runs all work. start() leads to MSG_START, where initCapture
 * picks video or image mode and sets up MediaExtractor and MediaCodec. Each MSG_Push then decodes
 * one sample or reloads the image and reschedules itself, while sendFrame crops and converts
 * decoder output and onPreviewFrame fans it out. MSG_STOP runs deinit to release resources; quit
 * waits on mHandlerLock for it before stopping the looper, and the state flags are shared between
 * caller threads and the worker.
 */
package com.yy.mediaframework.capture;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.mediaframework.gpuimage.custom.YMFVideoFrame;
import com.yy.mediaframework.model.YMFImageBuffer;
import com.yy.mediaframework.utils.ImageUtil;
import com.yy.mediaframework.utils.TimeUtil;
import com.yy.mediaframework.utils.YMFLog;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Video capture of MP4 file.
 */

@TargetApi(16)
public class Mp4CaptureSource {

    private final static String TAG = "Mp4CaptureSource";

    /**
     * sendFrame treats this color format code as semi-planar, the same as the standard semi-planar
     * formats.
     */
    private static final int COLOR_QCOM_FormatYUV420SemiPlanar32m = 2141391876;

    /**
     * Created on the worker thread in WorkerThread.run and set back to null by threadQuit; every
     * start, stop and push message goes through it.
     */
    private Handler mHandler;
    /**
     * threadQuit waits on this for up to 1000 ms, and deinit notifies it so quit can return as
     * soon as MSG_STOP has been handled.
     */
    private final Object mHandlerLock = new Object();
    private Thread mLooperThread;
    /**
     * Volatile because quit sets it on the caller thread and deinit clears it on the worker
     * thread; while true, threadQuit waits and deinit notifies.
     */
    private volatile boolean mIsNeedWait = true;
    /**
     * Becomes true once the worker has created mHandler, and is cleared by quit.
     */
    private boolean mIsRunning = false;
    /**
     * MSG_Push does work only while this is true and mIsPausing is false; pausing skips frames but
     * the push loop stays scheduled.
     */
    private boolean mIsPushing = false;
    private boolean mIsPausing = false;
    /**
     * Records a start() made before the worker runs, so innerStart can replay it once the handler
     * exists.
     */
    private boolean mIsSetStarted = false;

    /**
     * Shared by the image path and sendFrame and reallocated when the frame size changes;
     * callbacks get this array itself, so the next frame overwrites it.
     */
    private byte[] mNV21YUVBuffer;
    private byte[] mI420YUVBuffer;

    private MediaCodec mOuterDecoder;
    protected ByteBuffer[] mInputBuffers;
    protected ByteBuffer[] mOutputBuffers;
    protected MediaCodec.BufferInfo mBufferInfo;
    protected MediaFormat mFormat;

    /** MP4 File path of to be capture */
    private String mPath = null;
    private MediaExtractor mMediaExtractor;
    private MediaFormat mMediaFormat;
    /**
     * Holds one compressed sample from the extractor; initExtractor sizes it at 4 bytes per pixel.
     */
    private ByteBuffer mVideoFrame;
    private int mDecoderWidth;
    private int mDecoderHight;
    /**
     * csd-0 and csd-1 from the track format; initDecoder joins them, SPS first, and queues them as
     * codec config.
     */
    private ByteBuffer mSPS;
    private ByteBuffer mPPS;
    private int mSpsSize = 0;
    private int mPpsSize = 0;
    private String mMime;
    private FileInputStream inputStream;
    private byte[] mDecodeOriginYUVBuffer;
    private byte[] mDecodeYUVBuffer;
    /**
     * Chosen by file extension in initCapture; selects between pushMp4ToDecode and
     * pushImageToDecode.
     */
    private boolean mp4Mode = true;

    private int mPlayMode = 0; // 0: 播放一次, 1: 循环播放

    private int mColorFormat = 0;
    private int mRotaion = 0;
    /**
     * Defaults until the decoder reports an output format (video) or decodeBitmap reads the image
     * bounds; drainDecoder passes them to sendFrame as the decoded plane size.
     */
    protected int mWidth = 720;
    protected int mHeight = 1280;
    protected int mStride = 720;
    /**
     * Counts INFO_TRY_AGAIN_LATER results from the decoder; it is only logged.
     */
    protected int mNoFrameCnt = 0;

    private static final int MSG_STOP = 0;
    private static final int MSG_START = 1;//初始化了capture
    private static final int MSG_Push = 2;

    private YMFVideoFrame mYMFVideoFrame = new YMFVideoFrame();
    private long mIndex = 0;
    /**
     * The same AtomicBoolean object is attached to every delivered frame as mWillBeRendered.
     */
    private AtomicBoolean mMp4DataUsed = new AtomicBoolean(true);
    /**
     * Wall time of the last push in ms; MainHandler subtracts it from the frame interval.
     */
    public int frameProcessDuration = 0; // ms
    private int mFrameRate = 0;
    /**
     * Set by setFrameRate; while it is 0, MainHandler falls back to a 68 ms delay.
     */
    private int mFrameDuratuon = 0; // ms
    /**
     * Weak references, so the list and the inner client are not kept alive here; once the caller
     * drops them, frames are no longer delivered to them.
     */
    private WeakReference<List<IYMFPreviewFrameCallback>> mExternalCameraConsumerClientList = null;
    private WeakReference<IYMFPreviewFrameCallback> mInnerCameraConsumerClient = null;

    /**
     * 工作线程
     */
    private WorkerThread mThread = null;
    private Bitmap mBitmap = null;
    private YMFImageBuffer mImageBuffer = null;


    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile Mp4CaptureSource instance = null;

    /**
     * Handshake flag: the worker sets it and notifies after creating mHandler, and initThread
     * waits on it.
     */
    private AtomicBoolean mStartLock = new AtomicBoolean(false);


    /**
     * Copies the Y plane as is, then swaps each UV byte pair into VU order. For 4x2, fullsize is 8
     * and the loop runs i=0,2, writing bytes 9,8 then 11,10. Both arrays need at least
     * width*height*3/2 bytes.
     */
    public static void NV12ToNV21(byte[] nv12Bytes, byte[] nv21Bytes,
                                  int width, int height) {
        int fullsize = width * height;
        // These buffers wrap nv21Bytes, so the puts write straight into the caller's array.
        ByteBuffer bufY = ByteBuffer.wrap(nv21Bytes, 0, fullsize);
        ByteBuffer bufU = ByteBuffer.wrap(nv21Bytes, fullsize, fullsize / 2);

        bufY.put(nv12Bytes, 0, fullsize);

        for (int i = 0; i < fullsize / 2; i += 2) {

            bufU.put(nv12Bytes[fullsize + i + 1]);
            bufU.put(nv12Bytes[fullsize + i]);

        }
    }


    /**
     * Converts mBitmap to NV21 through ABGR, then I420, then NV21, and hands it to onPreviewFrame.
     * Each failure nulls the affected buffers so the next call reallocates them.
     */
    private void bitmapToNv21() {
        if (mBitmap == null) {
            return;
        }
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        //decode bitmap to RGB buffer
        if (mImageBuffer == null || mImageBuffer.mWidth != width
                || mImageBuffer.mHeight != height) {
            mImageBuffer = new YMFImageBuffer(width, height,
                    36 /* ABGR */, false);
            mImageBuffer.mData = ByteBuffer.allocateDirect(mBitmap.getByteCount());
        }
        try {
            // copyPixelsToBuffer writes from the current position and advances it, so it rewinds
            // before the copy and again afterwards for readers.
            mImageBuffer.mData.rewind();
            mBitmap.copyPixelsToBuffer(mImageBuffer.mData);
            mImageBuffer.mData.rewind();
        } catch (Exception ex) {
            mImageBuffer = null;
            YMFLog.error(this, TAG, "Bitmap to Buffer Exception: " + ex.getMessage());
            return;
        }
        //rgb转YUV

        int len = CommonUtils2.multiplyAndDivide(width, height, 3, 2);
        // Both YUV buffers are reallocated together whenever either one is missing or has the
        // wrong length.
        if (mI420YUVBuffer == null || mNV21YUVBuffer == null
                || mI420YUVBuffer.length != len || mNV21YUVBuffer.length != len) {
            mNV21YUVBuffer = new byte[len];
            mI420YUVBuffer = new byte[len];
        }
        int ret = ImageUtil.ABGRToI420(mImageBuffer.mData.array(),
                mImageBuffer.mWidth, mImageBuffer.mHeight, mI420YUVBuffer, 0, false);
        if (ret != 0) {
            YMFLog.error(this, "[Preproce]", " ABGRToI420 failed, return " + ret);
            mI420YUVBuffer = null;
            mImageBuffer = null;
            return;
        }
        ret = ImageUtil.I420ToNV21(mI420YUVBuffer, mNV21YUVBuffer, width, height, false);
        if (ret != 0) {
            YMFLog.error(this, "[Preproce]", " I420ToNV21 failed, return " + ret);
            mI420YUVBuffer = null;
            mNV21YUVBuffer = null;
            mImageBuffer = null;
            return;
        }
        onPreviewFrame(mNV21YUVBuffer, width, height, 17 /* NV21 */);

    }//end of bitmapToNv21

    /**
     * Lazily creates one shared instance, and locks only while the instance is still null.
     */
    public static Mp4CaptureSource getInstance() {
        if (instance == null) {
            synchronized (Mp4CaptureSource.class) {
                if (instance == null) {
                    instance = new Mp4CaptureSource();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the worker for MSG_START. The extension test ignores case and matches names ending
     * in "mp4" or "mov", with or without a dot. MSG_Push is posted whether or not extractor setup
     * succeeds, and the push path's guards decide whether any frame comes out.
     */
    private void initCapture() {
        if (mPath == null) {
            return;
        }

        if (mPath.toLowerCase().endsWith("mp4") || mPath.toLowerCase().endsWith("mov")) {
            mp4Mode = true;
        } else {
            mp4Mode = false;
        }

        if (mp4Mode) {
            if (!initExtractor(mPath)) {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_Push;
                mHandler.sendMessageDelayed(msg, 0);
                return;
            }
        }
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_Push;
        mHandler.sendMessageDelayed(msg, 0);
    }

    /**
     * Creates the decoder for the track's MIME type with no output surface, so decoded frames
     * arrive in byte buffers. Any exception nulls mPath, which makes isMp4Capture false and
     * onPreviewFrame drop frames.
     */
    private void initDecoder() {
        try {
            mOuterDecoder = MediaCodec.createDecoderByType(mMime);
            mOuterDecoder.configure(mMediaFormat, null, null, 0);
            mOuterDecoder.start();
            mInputBuffers = mOuterDecoder.getInputBuffers();
            mOutputBuffers = mOuterDecoder.getOutputBuffers();
            mBufferInfo = new MediaCodec.BufferInfo();
            // ByteBuffer.get advances the csd buffers' positions while copying into csd.
            byte[] csd = new byte[mPpsSize + mSpsSize];
            if (mSPS != null) {
                mSPS.get(csd, 0, mSpsSize);
            }
            if (mPPS != null) {
                mPPS.get(csd, mSpsSize, mPpsSize);
            }
            // For VP8, with no csd, the length is 0 and no config buffer is queued.
            if (csd.length > 0) {
                drainDecoder(csd, mSpsSize + mPpsSize, true, 0);
            }

        } catch (Exception e) {
            mPath = null;
            YMFLog.error("Mp4CaptureSource", "[CCapture]", "initDecoder   " + e.toString());
            return;
        }
    }

    /**
     * Selects the first track whose MIME starts with "video". csd-0 is required for every codec
     * except VP8 and csd-1 only for AVC. Each size is the buffer's remaining bytes.
     */
    private boolean initExtractor(String videoPath) {//初始化
        if (mMediaExtractor == null) {
            mMediaExtractor = new MediaExtractor();
        }

        try {
            mMediaExtractor.setDataSource(videoPath);
            mPath = videoPath;
            for (int i = 0; i < mMediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mMediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);

                if (mime != null && mime.startsWith("video")) {
                    mMediaExtractor.selectTrack(i);
                    mMime = mime;
                    mMediaFormat = format;
                    if (!MediaFormat.MIMETYPE_VIDEO_VP8.equals(mime)) { // 非vp8视频都需要进行csd0的读取
                        mSPS = format.getByteBuffer("csd-0").order(ByteOrder.nativeOrder());
                        if (mSPS == null) {
                            YMFLog.error("Mp4CaptureSource", "[CCapture]", "initExtractor csd-0 error, csd-0: null");
                            mPath = null;
                            return false;
                        }
                        mSpsSize = mSPS.limit() - mSPS.position();
                    } else {
                        mSPS = null;
                        mSpsSize = 0;
                    }

                    if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
                        mPPS = format.getByteBuffer("csd-1").order(ByteOrder.nativeOrder());
                        if (mPPS == null) {
                            YMFLog.error("Mp4CaptureSource", "[CCapture]", "initExtractor csd-1 error, csd-1:" + mPPS);
                            mPath = null;
                            return false;
                        }
                        mPpsSize = mPPS.limit() - mPPS.position();
                    } else {
                        mPPS = null;
                        mPpsSize = 0;
                    }

                    // Rotation is optional; without it the earlier value of mRotaion stays.
                    if (mMediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                        mRotaion = mMediaFormat.getInteger(MediaFormat.KEY_ROTATION);
                    }
                    mDecoderWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                    mDecoderHight = format.getInteger(MediaFormat.KEY_HEIGHT);
                    // Upper bound of 4 bytes per pixel for one compressed sample; for example,
                    // 720x1280 gives 3686400 bytes.
                    mVideoFrame = ByteBuffer.allocateDirect(mDecoderWidth * mDecoderHight * 4).order(ByteOrder.nativeOrder());
                    break;
                }
            }
        } catch (Exception e) {
            YMFLog.error("Mp4CaptureSource", "[CCapture]", "initExtractor " + e.toString());
            mPath = null;
            return false;
        }

        // The decoder is built only once, until deinit releases it and sets it back to null.
        if (mOuterDecoder == null) {
            initDecoder();
        }
        return true;
    }

    /**
     * Starts the worker thread and blocks the caller until the worker has created mHandler. The
     * flag is reset before start so an old true value cannot skip the wait.
     */
    private void initThread() {
        mStartLock.set(false);
        mThread = new WorkerThread(Mp4CaptureSource.this);
        mLooperThread = new Thread(mThread, "yrtcMp4Cap");
        mLooperThread.setPriority(Thread.NORM_PRIORITY);
        mLooperThread.start();

        // The flag is checked under the lock, so if the worker has already signalled, the caller
        // skips the wait and does not miss the notify.
        synchronized (mStartLock) {
            if (!mStartLock.get()) {
                try {
                    /* 等待工作线程创建好Handler */
                    mStartLock.wait();
                } catch (InterruptedException e) {
                    YMFLog.error(this, "[CCapture]", "Thread construct exception:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Called on the worker right after the handler exists, to replay a start() made while nothing
     * was running; mIsSetStarted is never cleared here.
     */
    private void innerStart() {
        if (!mIsSetStarted || !mIsRunning) {//如果没有调用start，或者worker没有运行，直接返回
            return;
        }
        if (!mIsPushing) {
            mIsPushing = true;
            YMFLog.info(TAG, "[CCapture]", "onStart:" + mIsPushing);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_START;
            mHandler.sendMessageDelayed(msg, 0);
        }
        if (mIsPushing && mIsPausing) {
            mIsPausing = false;
        }
    }

    private void notifyLock() {
        synchronized (mHandlerLock) {
            mHandlerLock.notifyAll();
        }
    }

    /**
     * Reads and decodes the image file again on every tick and forces rotation to 0. It holds the
     * same lock as deinit, so resources cannot be released during a push.
     */
    private void pushImageToDecode() {
        synchronized (this) {
            if (!mIsPushing || mIsPausing) {
                return;
            }
            if (mPath == null) {
                return;
            }
            mRotaion = 0;
            long startTime = System.currentTimeMillis();
            mBitmap = decodeBitmap(mPath);
            if (mBitmap != null) {
                bitmapToNv21();
            }
            frameProcessDuration = (int) (System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Feeds one compressed sample per tick. At end of stream, mode 0 stops pushing, rewinds and
     * posts MSG_STOP, and mode 1 rewinds so the next tick starts over. Any other mode returns
     * without seeking.
     */
    private void pushMp4ToDecode() {
        synchronized (this) {
            if (!mIsPushing || mIsPausing) {
                return;
            }
            if (mMediaExtractor == null) {
                return;
            }
            if (mVideoFrame == null) {
                return;
            }

            long startTime = System.currentTimeMillis();
            mVideoFrame.rewind();

            int sampleSize = mMediaExtractor.readSampleData(mVideoFrame, 0);
            if (sampleSize == -1) {
                YMFLog.info(TAG, "[CCapture]", "mp4 end");
                if (mPlayMode == 0) {
                    // 播放一次: 停止
                    mIsPushing = false;
                    mMediaExtractor.seekTo(0, 0);
                    mHandler.sendEmptyMessage(MSG_STOP);
                } else if (mPlayMode == 1) {
                    // 循环播放: 回到开头
                    mMediaExtractor.seekTo(0, 0);
                }
                return;
            }
            // drainDecoder takes a byte array, so the sample is copied out of the direct buffer.
            byte[] data = new byte[sampleSize];
            mVideoFrame.rewind();
            mVideoFrame.get(data);
            drainDecoder(data, sampleSize, false, mMediaExtractor.getSampleTime());

            // Advances only after the sample was handed to the decoder, so the next tick reads the
            // next sample.
            mMediaExtractor.advance();
            frameProcessDuration = (int) (System.currentTimeMillis() - startTime);

        }
    }

    private void pushToDecode() {
        if (mp4Mode) {
            pushMp4ToDecode();
        } else {
            pushImageToDecode();
        }
    }

    /**
     * Maps the codec color format to 1 (semi-planar) or 2 (planar), using 2 for unknown formats.
     * It crops to the visible rectangle, converts to NV21 and delivers; pts is not used.
     */
    private void sendFrame(int width, int height, ByteBuffer frame, long pts, int colorFormat, MediaFormat format) {
        int nativeColorFormat = 0;
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            nativeColorFormat = 2;
        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                || colorFormat == COLOR_QCOM_FormatYUV420SemiPlanar32m) {
            nativeColorFormat = 1;
        } else {
            YMFLog.error(this, "[Decoder ]", "unsupported colorFormat:" + colorFormat);
            nativeColorFormat = 2;
        }

        int realWidth = width;
        int realHeight = height;

        if (format != null) {
            if (format.containsKey("crop-right")) {
                int right = format.getInteger("crop-right");
                int left = format.getInteger("crop-left");
                int top = format.getInteger("crop-top");
                int bottom = format.getInteger("crop-bottom");
                // Crop coordinates are inclusive: crop-left 0 and crop-right 719 give a width of
                // 720.
                realWidth = right - left + 1;
                realHeight = bottom - top + 1;
            }
        }
        int realSize = realWidth * realHeight;
        int realTotal = realSize * 3 / 2;
        int total = width * height * 3 / 2;
        int heightSize = width * height;
        if (mDecodeOriginYUVBuffer == null || total != mDecodeOriginYUVBuffer.length) {
            mDecodeOriginYUVBuffer = new byte[total];
        }

        if (mDecodeYUVBuffer == null || realTotal != mDecodeYUVBuffer.length) {
            mDecodeYUVBuffer = new byte[realTotal];
        }


        if (mNV21YUVBuffer == null || realTotal != mNV21YUVBuffer.length) {
            mNV21YUVBuffer = new byte[realTotal];
        }

        frame.rewind();
        // Reads exactly width*height*3/2 bytes from position 0, so the decoder buffer must hold at
        // least that much.
        frame.get(mDecodeOriginYUVBuffer, 0, total);

        // Row stride is taken as width. For example, with 736-wide output cropped to 720, each Y
        // row copies 720 of 736 bytes.
        for (int i = 0; i < realHeight; i++) {
            System.arraycopy(mDecodeOriginYUVBuffer, i * width, mDecodeYUVBuffer, i * realWidth, realWidth);
        }

        // Copies realHeight/2 chroma rows of realWidth bytes each, starting right after the full Y
        // plane.
        for (int i = 0; i < realHeight / 2; i++) {
            System.arraycopy(mDecodeOriginYUVBuffer, heightSize + i * width, mDecodeYUVBuffer, realSize + i * realWidth, realWidth);
        }

        if (nativeColorFormat == 1) {
            NV12ToNV21(mDecodeYUVBuffer, mNV21YUVBuffer, realWidth, realHeight);
        } else if (nativeColorFormat == 2) {
            ImageUtil.I420ToNV21(mDecodeYUVBuffer, mNV21YUVBuffer, realWidth, realHeight, false);
        }


        onPreviewFrame(mNV21YUVBuffer, realWidth, realHeight, 17 /* NV21 */);

    }//end of sendFrame

    /**
     * Waits up to a second for deinit, then quitSafely lets messages already due run before the
     * loop ends. mHandler becomes null afterwards.
     */
    private void threadQuit() {//使mHandlerLock对象进入wait()的状态
        if (mIsNeedWait) {
            waitLock();
        }
        if (mHandler != null) {
            try {
                YMFLog.info(TAG, "[CCapture]", "threadQuit start");
                mHandler.getLooper().quitSafely();
                mLooperThread = null;
                mHandler = null;
                YMFLog.info(TAG, "[CCapture]", "threadQuit end");
            } catch (Exception e) {
                YMFLog.info(TAG, "[CCapture]", e.toString());
            }
        }
    }

    /**
     * A timed wait, so quit does not block much longer than a second even if deinit never
     * notifies.
     */
    private void waitLock() {
        synchronized (mHandlerLock) {
            try {
                mHandlerLock.wait(1000);
            } catch (Exception e) {
                YMFLog.error(TAG, "[CCapture]", "waitLock exception:" + e.getMessage());
            }
        }//Object中的wait函数要求程序员捕获InterruptedException异常
    }

    /**
     * Two passes: the bounds-only pass sets mWidth and mHeight, and the second decodes the pixels.
     * Returns null if decoding fails or throws.
     */
    public Bitmap decodeBitmap(String path) {
        Bitmap srcBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true; //这个是值改Options里面的参数，使其只读图片的宽高信息，并不解码图片的像素数据等信息
            srcBitmap = BitmapFactory.decodeFile(path, options); //所以这里是返回的bitmap为空
            mWidth = options.outWidth;
            mHeight = options.outHeight;
            options.inJustDecodeBounds = false; //将inJustDecodeBounds参数改回false，再次调用decodeFile方法，获取到的图片对象就不为空了
            srcBitmap = BitmapFactory.decodeFile(path, options); //现在srcBitMap就不是一个空对象了
        } catch (Exception e) {
            YMFLog.error("Mp4CaptureSource", "[CCapture]", "decodeFile err:" + e);
        }
        return srcBitmap;
    }

    /**
     * Runs on the worker for MSG_STOP and releases the codec, extractor, stream and bitmap. mPath
     * is kept, so a later MSG_START rebuilds the extractor and decoder. It wakes quit's waiter
     * only once.
     */
    public void deinit() {
        YMFLog.info(TAG, "[CCapture]", "deinit start");
        synchronized (this) {
            mIndex = 0;
            if (mOuterDecoder != null) {
                mOuterDecoder.stop();
                mOuterDecoder.release();
                mOuterDecoder = null;
            }
            if (mMediaExtractor != null) {
                mMediaExtractor.release();
                mMediaExtractor = null;
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    YMFLog.error("Mp4CaptureSource", "[CCapture]", "inputStream:" + e.toString());
                } finally {
                    inputStream = null;
                }
            }

            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
            if (mIsNeedWait) {
                notifyLock();
                mIsNeedWait = false;
            }
            mNV21YUVBuffer = null;
            mI420YUVBuffer = null;
            mImageBuffer = null;
        }
        YMFLog.info(TAG, "[CCapture]", "deinit end");
    }

    /**
     * Waits up to 500 ms (500000 µs) for an input slot; if none frees up, the data is dropped but
     * output is still polled. The poll loop does not block and ends after one decoded frame or
     * when none is ready. Format and buffer changes loop again.
     */
    public void drainDecoder(byte[] data, int dataSize, boolean fConfig, long pts) {

        try {
            int inputBufIndex = mOuterDecoder.dequeueInputBuffer(500000);
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuf = mInputBuffers[inputBufIndex];
                inputBuf.clear();

                inputBuf.put(data);
                if (fConfig) {
                    YMFLog.info(this, "[Decoder ]", "HardDecRender PushFrame config video");
                    // pts arrives in ms and is queued as µs; on output presentationTimeUs is
                    // divided back to ms.
                    mOuterDecoder.queueInputBuffer(inputBufIndex, 0, dataSize, pts * 1000, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);

                } else {
                    mOuterDecoder.queueInputBuffer(inputBufIndex, 0, dataSize, pts * 1000, 0);
                }
            }
            while (true) {
                int outputBufferIndex = mOuterDecoder.dequeueOutputBuffer(mBufferInfo, 0);
                if (outputBufferIndex >= 0) {
                    long videoPts = mBufferInfo.presentationTimeUs / 1000;
                    ByteBuffer outBuf = mOutputBuffers[outputBufferIndex];
                    onDecoderToYUVBuffer(mWidth, mHeight, outBuf, mBufferInfo.size, videoPts, mBufferInfo.flags, mColorFormat, mFormat);

                    mOuterDecoder.releaseOutputBuffer(outputBufferIndex, false /* render */);
                    break;
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    mOutputBuffers = mOuterDecoder.getOutputBuffers();
                    YMFLog.info(this, "[Decoder ]", "drainDecoder INFO_OUTPUT_BUFFERS_CHANGED");
                    mOutputBuffers = mOuterDecoder.getOutputBuffers();
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Width, height, stride and color format from this event are what later frames
                    // are sized and converted with.
                    mFormat = mOuterDecoder.getOutputFormat();
                    int colorFormat = mFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);

                    if (mColorFormat != colorFormat) {
                        YMFLog.warn(this, "[Decoder ]", "FORMAT change " + mColorFormat + ">" + colorFormat);
                        mColorFormat = colorFormat;
                    }
                    mWidth = mFormat.getInteger(MediaFormat.KEY_WIDTH);
                    mHeight = mFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    mStride = mFormat.getInteger(MediaFormat.KEY_STRIDE);
                    YMFLog.info(this, "[Decoder ]", "drainDecoder INFO_OUTPUT_FORMAT_CHANGED format "
                            + mOuterDecoder.getOutputFormat() + " width " + mWidth + " height " + mHeight + " mStride " + mStride);

                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    mNoFrameCnt++;
                    YMFLog.info(this, "[Decoder ]", "drainDecoder INFO_TRY_AGAIN_LATER, no frame count:" + mNoFrameCnt);
                    break;
                } else {
                    YMFLog.info(this, "[Decoder ]", "HardDecRender...");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            YMFLog.error(TAG, "[CCapture]", "drainDecoder " + e.getMessage());
            mPath = null;
        }
    }

    /**
     * True whenever a path is set, image or video, until a failure nulls it.
     */
    public boolean isMp4Capture() {
        return mPath != null;
    }

    /**
     * Drops null buffers; dataSize, pts and flags are not passed on.
     */
    public void onDecoderToYUVBuffer(int width, int height, ByteBuffer frame, int dataSize, long pts, int flags,
            int colorF, MediaFormat format) {
        if (frame == null) {
            return;
        }
        sendFrame(width, height, frame, pts, colorF, format);
    }

    /**
     * Fills the single reused frame object and calls each external client, then the inner one, on
     * the worker thread. Clients get the same object and buffer every time, so they must copy what
     * they keep. The timestamp is the current tick count, not the decoder pts.
     */
    public void onPreviewFrame(byte[] data, int width, int height, int imageFormat) {
        if (mPath == null) {
            return;
        }
        mYMFVideoFrame.mImageFormat = imageFormat;
        mYMFVideoFrame.mYUVCaptureBuffer = data;
        mYMFVideoFrame.mYuvCaptureYYPtsMillions = TimeUtil.getTickCountLong();
        // The size is updated when the data length no longer matches 3/2 of the stored size, or
        // when the dimensions differ. For example, 720x1280 expects 1382400 bytes.
        if (CommonUtils2.multiplyAndDivide(mYMFVideoFrame.mYuvWidth, mYMFVideoFrame.mYuvHeight, 3, 2) != data.length
                || mYMFVideoFrame.mYuvWidth != width || mYMFVideoFrame.mYuvHeight != height) {
            mYMFVideoFrame.mYuvWidth = width;
            mYMFVideoFrame.mYuvHeight = height;
        }

        mYMFVideoFrame.mRotation = mRotaion;
        mYMFVideoFrame.mCamera = null;
        // The index rises by one per delivered frame and is reset to 0 in deinit.
        mYMFVideoFrame.mIndex = ++mIndex;
        mYMFVideoFrame.mWillBeRendered = mMp4DataUsed;
        mYMFVideoFrame.mCameraInstance = null;

        // callback to client.
        if (mExternalCameraConsumerClientList != null
                && mExternalCameraConsumerClientList.get() != null
                && mExternalCameraConsumerClientList.get().size() > 0) {
            for (IYMFPreviewFrameCallback cLient : mExternalCameraConsumerClientList.get()) {
                if (cLient != null) {
                    cLient.onPreviewFrameAvailable(mYMFVideoFrame);
                }
            }
        }

        if (mInnerCameraConsumerClient != null && mInnerCameraConsumerClient.get() != null) {
            mInnerCameraConsumerClient.get().onPreviewFrameAvailable(mYMFVideoFrame);
        }
    }

    /**
     * Ignored unless the worker is running; it returns true in either case.
     */
    public boolean pause(boolean pause) {
        synchronized (this) {
            if (mIsRunning) {
                mIsPausing = pause;
                YMFLog.info(TAG, "[CCapture]", "onPause");
            }
        }
        return true;
    }

    /**
     * Clears the flags and drops every queued message so only MSG_STOP remains. threadQuit then
     * waits for deinit and ends the looper.
     */
    public void quit() {
        if (mIsRunning) {
            mIsPushing = false;
            mIsRunning = false;
            YMFLog.info(TAG, "[CCapture]", "quit");
            mIsNeedWait = true;
            mHandler.removeCallbacksAndMessages(null);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_STOP;
            if (mHandler != null) {
                mHandler.sendMessageDelayed(msg, 0);
            }
            threadQuit();

        }
    }

    public void setExternalPreviewCallbackClient(List<IYMFPreviewFrameCallback> client) {
        mExternalCameraConsumerClientList = new WeakReference<List<IYMFPreviewFrameCallback>>(client);
    }

    /**
     * Adds 1 before the integer division: 15 gives 1000/16 = 62 ms, and 0 gives 1000 ms. For -1
     * the sum is 0 and the earlier duration stays.
     */
    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate + 1;
        if (mFrameRate > 0) {
            mFrameDuratuon = 1000 / mFrameRate;
        }
    }

    public void setInnderPreviewCallback(IYMFPreviewFrameCallback client) {
        mInnerCameraConsumerClient = new WeakReference<IYMFPreviewFrameCallback>(client);
    }

    /**
     * A null path quits the worker, and a non-null path starts it if needed, blocking until its
     * handler exists. While running, mode is only re-chosen at the next MSG_START, but the image
     * path reads mPath on every tick.
     */
    public void setReplaceCaptureVideoSource(String path, int playMode) {
        YMFLog.info(TAG, "[CCapture]", "setReplaceCaptureVideoSource:" + path + " playMode:" + playMode);
        mPath = path;
        mPlayMode = playMode;

        if (mPath == null) {
            quit();
        }
        if (mPath != null && !mIsRunning) {
            initThread();
        }
    }

    /**
     * 启动push; 工作线程未运行时记下启动请求
     */
    public boolean start() {
        // While running, the first call posts MSG_START and later calls only unpause.
        if (mIsRunning) {
            if (!mIsPushing) {
                mIsPushing = true;
                YMFLog.info(TAG, "[CCapture]", "onStart:" + mIsPushing);
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_START;
                mHandler.sendMessageDelayed(msg, 0);
            }
            if (mIsPushing && mIsPausing) {
                mIsPausing = false;
            }
        } else {
            mIsSetStarted = true;
            YMFLog.info(TAG, "[CCapture]", " thread no runing");
        }
        return true;
    }

    /**
     * Stops pushing, clears the queue and posts MSG_STOP so deinit releases resources. The looper
     * keeps running, so a later start can set everything up again.
     */
    public boolean stop() {
        synchronized (this) {
            if (mIsRunning) {
                mIsPushing = false;
                YMFLog.info(TAG, "[CCapture]", "onStop");
                mHandler.removeCallbacksAndMessages(null);
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_STOP;
                if (mHandler != null) {
                    mHandler.sendMessageDelayed(msg, 0);
                }
            }
        }
        return true;
    }

    /**
     * run() prepares the looper, then creates the handler bound to it and signals initThread. It
     * then marks the worker running, replays any pending start and enters the loop.
     */
    public class WorkerThread implements Runnable {

        private WeakReference<Mp4CaptureSource> mWeakWay;

        public WorkerThread(Mp4CaptureSource way) {
            mWeakWay = new WeakReference<Mp4CaptureSource>(way);
        }

        @Override
        public void run() {
            YMFLog.error(TAG, "[CCapture]", "Mp4WorkerThread start:" + Thread.currentThread().getId());
            Looper.prepare();
            mHandler = new MainHandler(mWeakWay.get());
            synchronized (mStartLock) {
                mStartLock.set(true);
                mStartLock.notifyAll();
            }
            mIsRunning = true;
            innerStart();
            Looper.loop();
            YMFLog.error(TAG, "[CCapture]", "Mp4WorkerThread end:" + Thread.currentThread().getId());
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep the capture object alive; once
     * it is collected, messages are ignored.
     */
    public static class MainHandler extends Handler {

        private WeakReference<Mp4CaptureSource> mWeakWay;

        public MainHandler(Mp4CaptureSource capture) {
            mWeakWay = new WeakReference<Mp4CaptureSource>(capture);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Mp4CaptureSource way = mWeakWay.get();
            if (way != null) {
                if (what == Mp4CaptureSource.MSG_STOP) {
                    way.deinit();
                } else if (what == Mp4CaptureSource.MSG_START) {
                    way.initCapture();
                } else if (what == Mp4CaptureSource.MSG_Push) {
                    // After every push tick the loop reschedules itself, whatever pushToDecode
                    // did, until stop or quit clears the queue.
                    way.pushToDecode();
                    if (way.mHandler != null) {
                        Message message = way.mHandler.obtainMessage();
                        message.what = Mp4CaptureSource.MSG_Push;
                        int sleepTime = 0;
                        if (way.frameProcessDuration > 0) {
                            sleepTime = way.frameProcessDuration;
                        } else {
                            sleepTime = 0;
                        }
                        // Delay is the frame duration minus processing time when positive,
                        // otherwise 68 ms: a 62 ms duration with 20 ms of work gives 42 ms, and 70
                        // ms of work gives 68.
                        int frameDurationTime = 68;
                        if (way.mFrameDuratuon > sleepTime) {
                            frameDurationTime = way.mFrameDuratuon - sleepTime;
                        }
                        // Removing pending pushes first keeps a single push message in the queue.
                        way.mHandler.removeMessages(Mp4CaptureSource.MSG_Push);
                        way.mHandler.sendMessageDelayed(message, frameDurationTime);
                    }
                }
            }
        }
    }
}
