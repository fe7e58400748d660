/*
 * Captures audio that other apps are playing through an AudioRecord built on a MediaProjection,
 * and hands it to a notifier in fixed-size 16-bit PCM frames. Static setters store the projection,
 * target UIDs, sample rate, channel count and mode for all instances; the constructor also stores
 * the notifier and AudioManager statically, so it must run before any setter that logs.
 * initAudioPlaybackCapture turns those settings into a capture configuration and a recorder,
 * startAudioPlaybackCapture spawns a reader thread, and stopAudioPlaybackCapture joins that thread
 * before releasing the recorder. The reader slices every read into a reused frame buffer and
 * pushes each filled frame.
 */
package com.yy.audioengine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Process;

import com.duowan.appupdatelib.utils.CommonUtils2;

import java.util.HashSet;
import java.util.Set;

public class AudioPlaybackCapture {
    private static final String TAG = "AudioPlaybackCapture ";

    /**
     * Passed as the id argument with every frame pushed to the notifier.
     */
    public static final int AUDIOPLAYBACKCAPTURE_ID =Integer.MAX_VALUE;

    public static final int MODE_ALLSUPPORTEDAPP = 0;
    public static final int MODE_SUPPORTEDGAMEAPP = 1;

    public static final int USAGE_MEDIA = 0;
    public static final int USAGE_GAME = 1;
    public static final int USAGE_ALL = 2;

    public static final int ALLOW_CAPTURE_BY_ALL = 1;
    public static final int ALLOW_CAPTURE_BY_SYSTEM = 2;
    public static final int ALLOW_CAPTURE_BY_NONE = 3;

    private static final int BUFFER_SIZE_FACTOR = 4;

    private static AudioManager mAudioManager;
    private static MediaProjection mMediaProjection;

    private static IAudioPlayBackCaptureNotify mCaptureNotify;
    /**
     * Default mode, so initAudioPlaybackCapture needs UIDs from setAudioPlaybackCaptureUid unless
     * the mode is changed.
     */
    private static int mCaptureMode = MODE_SUPPORTEDGAMEAPP;
    /**
     * Defaults used when setAudioPlaybackCaptureParam is never called.
     */
    private static int mSampleRate = 44100, mChannelCount = 2;
    private static int[] mUids;

    private AudioPlaybackCaptureThread mAudioPlaybackCaptureThread = null;
    private AudioPlaybackCaptureConfiguration.Builder mCaptureConfigBuilder = null;
    private AudioPlaybackCaptureConfiguration mCaptureConfig = null;
    private int mBufferSizeInBytes = 0;

    /**
     * Frame accumulator: reads are copied in at mOffsetSizeBufferData10Ms, and the array is pushed
     * and reused each time it fills.
     */
    private byte[] mBufferData10Ms;
    private int mBufferSize10msBytes = 0;
    private int mOffsetSizeBufferData10Ms = 0 ;

    private final Set<Long> mThreadIds = new HashSet<>();

    private AudioRecord mAudioRecord = null;


    /**
     * The notifier and AudioManager go into static fields, so the most recently constructed
     * instance's notifier receives the logs and data of every instance.
     */
    public AudioPlaybackCapture(Context context, IAudioPlayBackCaptureNotify cb)
    {
        mCaptureNotify = cb;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isSDKSupportAudioPlaybackCapture()
    {
        // Returns true unconditionally; no API level is checked.
        boolean sdkSupport = true;

        return sdkSupport;
    }

    public static void setAudioPlaybackCaptureProjection(MediaProjection mediaPorjection)
    {
        mMediaProjection = mediaPorjection;
    }

    public static MediaProjection getAudioPlaybackCaptureProjection()
    {
        return mMediaProjection;
    }

    public static void setAudioPlaybackCaptureUid(int[] uids)
    {
        // A null array keeps any previously stored UIDs.
        if (uids == null) {
            mCaptureNotify.errorLog(TAG + "captureAppUids is null");
            return;
        }

        // Copies the caller's array, so later changes to it do not alter the stored UIDs; entries
        // that are zero or negative are skipped when the configuration is built.
        mUids = new int[uids.length];
        System.arraycopy(uids, 0, mUids, 0, mUids.length);
    }

    public static void setAudioPlaybackCaptureParam(int sampleRate, int channelCount)
    {
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
        mCaptureNotify.releaseLog(TAG + "setParam sampleRate:" + mSampleRate + " channelCount:" + mChannelCount);
    }

    public static void setAudioPlaybackCaptureMode(int mode)
    {
        mCaptureMode = mode;
    }

    /**
     * Matches by usage rather than by UID, reusing the builder if one exists and otherwise
     * creating it from the stored projection; fails only when no projection has been set.
     */
    private boolean updateAllSupportedAppMode()
    {
        if (mMediaProjection == null) {
            mCaptureNotify.errorLog(TAG + "MediaProjection is null");
            return false;
        }

        if (mCaptureConfigBuilder == null) {
            mCaptureNotify.releaseLog(TAG + "projection:" + mMediaProjection);
            mCaptureConfigBuilder = new AudioPlaybackCaptureConfiguration.Builder(mMediaProjection);
        }

        updateMatchingUsage(mCaptureConfigBuilder, USAGE_ALL);

        mCaptureNotify.releaseLog(TAG + "updateAllSupportedAppMode");
        return true;
    }

    /**
     * USAGE_ALL adds three matching usages (media, game, unknown); an unrecognised value adds
     * nothing, leaving the builder without matching rules.
     */
    private void updateMatchingUsage(AudioPlaybackCaptureConfiguration.Builder builder, int usage)
    {
        switch (usage) {
            case USAGE_MEDIA:
                builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
                break;

            case USAGE_GAME:
                builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
                break;

            case USAGE_ALL:
                builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
                builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
                builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
                break;

            default:
                break;
        }
    }

    /**
     * Adds each positive stored UID as a matching UID. Fails if the projection or UID array is
     * missing, or if no entry is positive; for example {0, -1} adds nothing and returns false.
     */
    private boolean updateSupportedGameApp()
    {
        if (mMediaProjection == null) {
            mCaptureNotify.errorLog(TAG + "MediaProjection is null");
            return false;
        }

        if (mUids == null) {
            mCaptureNotify.errorLog(TAG + "appUids is null, please set valid app uids");
            return false;
        }


        if (mCaptureConfigBuilder == null) {
            mCaptureNotify.releaseLog(TAG + "projection:" + mMediaProjection);
            mCaptureConfigBuilder = new AudioPlaybackCaptureConfiguration.Builder(mMediaProjection);
        }

        int doAddCaptureUids = 0;
        int iIndex = 0;
        while (iIndex < mUids.length) {
            if (mUids[iIndex] > 0) {
                doAddCaptureUids ++;
                mCaptureConfigBuilder.addMatchingUid(mUids[iIndex]);
                mCaptureNotify.releaseLog(TAG + "updateCaptureUid appUids["+iIndex+"]:" + mUids[iIndex]);
            }
            iIndex ++;
        }

        if (doAddCaptureUids == 0) {
            mCaptureNotify.errorLog(TAG + "appUids is invalid, please set valid app uids");
            return false;
        }

        return true;
    }

    public boolean initAudioPlaybackCapture()
    {
        // A recorder already exists, so settings changed since then are ignored until
        // stopAudioPlaybackCapture releases it.
        if (mAudioRecord != null) {
            mCaptureNotify.releaseLog(TAG + "already init");
            return true;
        }

        // Discards a previous builder so UIDs or usages from an earlier init are not added on top
        // of the new ones.
        if (mCaptureConfigBuilder != null) {
            mCaptureConfigBuilder = null;
        }

        if (mCaptureConfig != null) {
            mCaptureConfig = null;
        }

        // A mode value other than these two leaves the builder null, which ends in the failure
        // branch at the bottom.
        if (mCaptureMode == MODE_ALLSUPPORTEDAPP) {
            if (!updateAllSupportedAppMode()) {
                return false;
            }
        }

        if (mCaptureMode == MODE_SUPPORTEDGAMEAPP) {
            if (!updateSupportedGameApp()) {
                return false;
            }
        }

        if (mCaptureConfigBuilder != null) {

            try {
                // The platform rejects a configuration that has no matching rules, and that
                // rejection is reported here as a failure.
                mCaptureConfig = mCaptureConfigBuilder.build();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
                mCaptureNotify.errorLog(TAG + "mCaptureConfigBuilder.build failed: invalid parameters");
                return false;

            }

            // Any channel count other than 2 is recorded as mono.
            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            if (mChannelCount == 2) {
                channelConfig = AudioFormat.CHANNEL_IN_STEREO;
            }

            // The factors 20 and 1000 equal 2 bytes per 16-bit sample times 10 ms over 1000 ms;
            // for 44100 Hz stereo that product is 44100 × 2 × 20 / 1000 = 1764 bytes.
            mBufferSize10msBytes = CommonUtils2.multiplyAndDivide(mSampleRate, mChannelCount, 20, 1000);
            mBufferData10Ms = new byte[mBufferSize10msBytes];
            mOffsetSizeBufferData10Ms = 0;
            // Starts every new recorder with an empty frame.
            mIsNeedPushBuffer = false;

            final int audioRecodingBufferSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

            try {
                if (mAudioRecord != null) {
                    mAudioRecord.stop();
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
            } catch (Exception e) {
                mCaptureNotify.errorLog(TAG + "initialized fail: " + e.getMessage());
            }

            // Gives the recorder four times the platform minimum; for example, a minimum of 3528
            // bytes becomes 14112.
            mBufferSizeInBytes = audioRecodingBufferSize * BUFFER_SIZE_FACTOR;

            mCaptureNotify.releaseLog(TAG + "sampleRate:" + mSampleRate + ", bufferSizeInBytes: " + mBufferSizeInBytes + ", minBufferSize: " + audioRecodingBufferSize);

            if (mCaptureConfig != null) {
                try {
                    mAudioRecord = new AudioRecord.Builder()
                            .setAudioFormat(new AudioFormat.Builder()
                                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                    .setSampleRate(mSampleRate)
                                    .setChannelMask(channelConfig)
                                    .build())
                            .setBufferSizeInBytes(mBufferSizeInBytes)
                            .setAudioPlaybackCaptureConfig(mCaptureConfig)
                            .build();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                    mCaptureNotify.errorLog(TAG + "mAudioRecord.build failed: invalid parameters");
                    return false;
                }

                // The builder can return a recorder that failed to initialise; it is released here
                // so the next init starts from null.
                if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    mCaptureNotify.errorLog(TAG + "initialized fail");
                    mAudioRecord.release();
                    mAudioRecord = null;
                    return false;
                }

                mCaptureNotify.releaseLog(TAG + "audio format: " + mAudioRecord.getAudioFormat()
                        + ", channels: " + mAudioRecord.getChannelCount()
                        + ", sample rate: " + mAudioRecord.getSampleRate()
                );

                return true;
            } else {
                mCaptureNotify.errorLog(TAG + "mCaptureConfig is null");
                return false;
            }

        } else {
            mCaptureNotify.errorLog(TAG + "mCaptureConfigBuilder is null");
            return false;
        }
    }

    /**
     * Values 1 to 3 are passed straight to the platform, where they set how far this app's own
     * playback may be captured by others; other values are rejected and logged.
     */
    public boolean setAllowedCapturePolicy(int mode)
    {
        if (mAudioManager != null) {

            if (mode != ALLOW_CAPTURE_BY_ALL
                    && mode != ALLOW_CAPTURE_BY_SYSTEM
                    && mode != ALLOW_CAPTURE_BY_NONE) {
                mCaptureNotify.errorLog(TAG + "invalid capturePolicy:" + mode);
                return false;
            }

            mAudioManager.setAllowedCapturePolicy(mode);
            return true;
        } else {
            mCaptureNotify.errorLog(TAG + "mAudioManager is null");
            return false;
        }
    }

    private static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    private void removeThreadId() {
        mThreadIds.remove(Thread.currentThread().getId());
        mCaptureNotify.releaseLog(TAG + "removeThreadId threadIds: " + mThreadIds + " (#threads=" + mThreadIds.size() + ")");
    }

    /**
     * Returns 0 once the thread is created, -14 if init has not produced a recorder, and -16 if a
     * thread already exists.
     */
    public int startAudioPlaybackCapture()
    {
        if (mAudioRecord == null) {
            mCaptureNotify.errorLog(TAG + "start() called before init()");
            return -14;
        }

        if (mAudioPlaybackCaptureThread != null) {
            mCaptureNotify.releaseLog(TAG + "start() was already called");
            return -16;
        }

        mAudioPlaybackCaptureThread = new AudioPlaybackCaptureThread("yrtcAudPlayCap");
        try {
            mAudioPlaybackCaptureThread.start();
        } catch (Exception e) {
            mCaptureNotify.releaseLog(TAG + "startAudioPlaybackCapture exception:" + e.getMessage());
        }
        mCaptureNotify.releaseLog(TAG + "Create a Thread name:yrtcAudPlayCap");

        return 0;
    }

    /**
     * Returns true whether or not a capture was running.
     */
    public boolean stopAudioPlaybackCapture()
    {
        if (mAudioPlaybackCaptureThread == null) {
            mCaptureNotify.releaseLog(TAG + "start() was never called, or stop() was already called");
            return true;
        }

        // The reader thread is joined first so that it stops calling read before the recorder is
        // stopped and released below.
        mAudioPlaybackCaptureThread.joinThread();
        mAudioPlaybackCaptureThread = null;

        try {
            if (mAudioRecord != null) {
                // Clears the configuration so the next init builds it again from the current
                // settings.
                mCaptureConfigBuilder = null;
                mCaptureConfig = null;

                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        } catch (Exception e) {
            mCaptureNotify.errorLog(TAG + "stopCapture  fail: " + e.getMessage());
        }

        mCaptureNotify.releaseLog(TAG + "stopAudioPlaybackCapture");
        return true;
    }

    public class AudioPlaybackCaptureThread extends Thread {
        /**
         * volatile so the false written by joinThread on another thread is seen by the read loop.
         */
        private volatile boolean keepAlive = true;

        public AudioPlaybackCaptureThread(String name) {
            super(name);
        }

        /**
         * Loops until the thread is dead; an interrupt is swallowed and join is retried, so the
         * caller always waits for run to finish.
         */
        public void joinThread() {
            keepAlive =  false;
            while (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                }
            }

        }

        @Override
        public void run() {
            // Raises the reader's scheduling priority for audio before recording starts.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            mCaptureNotify.releaseLog(TAG + "AudioPlaybackCaptureThread:" + getThreadInfo());

            try {
                // If recording cannot start, run returns at once, skipping the final push and
                // removeThreadId.
                mAudioRecord.startRecording();
            } catch (Exception e) {
                mCaptureNotify.errorLog(TAG + "AudioRecord.startRecording failed:" + e.getMessage());
                return;
            }

            // Each read asks for exactly one frame's worth of bytes. A negative error code from
            // read gives a length of zero or less, so the copy loop does nothing.
            byte[] audioBuffer = new byte[mBufferSize10msBytes];
            while (keepAlive) {
                int bytesRead = mAudioRecord.read(audioBuffer, 0, mBufferSize10msBytes);

                UpdateAudioPlaybackCaptureBuffer(audioBuffer, bytesRead);

            }

            // After stop, pushes the frame buffer once more, whatever it holds, with 999 in the
            // channel argument.
            mCaptureNotify.pushAudioPlayBackCaptureData(AUDIOPLAYBACKCAPTURE_ID, mBufferData10Ms, mSampleRate, 999);

            removeThreadId();

        }
    }

    /**
     * Set when the last copy step completed a frame, which tells the loop below to push it.
     */
    boolean mIsNeedPushBuffer = false;
    /**
     * Copies len bytes of data into the frame buffer, pushing the same array each time it fills.
     * With a 1764-byte frame, offset 1000 and len 1764: 764 bytes fill the tail, the frame is
     * pushed, and the remaining 1000 bytes are copied from data offset 764 to the start, leaving
     * offset 1000.
     */
    private void UpdateAudioPlaybackCaptureBuffer(byte[] data, int len)
    {
        int iCapture = 0;
        int iSaveDataOffset = 0;

        while (len > 0) {
            // Enough bytes to complete the frame: only the gap up to its end is copied, and the
            // rest is handled on the next pass.
            if ((mOffsetSizeBufferData10Ms + len) >= mBufferSize10msBytes) {
                iCapture = mBufferSize10msBytes - mOffsetSizeBufferData10Ms;

                System.arraycopy(data, iSaveDataOffset, mBufferData10Ms, mOffsetSizeBufferData10Ms, iCapture);
                iSaveDataOffset += iCapture;

                mOffsetSizeBufferData10Ms =0;
                len -= iCapture;
                mIsNeedPushBuffer = true;
            }
            else {
                // The remainder fits without filling the frame, so it is stored and the loop ends
                // without a push.
                System.arraycopy(data, iSaveDataOffset, mBufferData10Ms, mOffsetSizeBufferData10Ms, len);
                mOffsetSizeBufferData10Ms += len;
                // start with the next data.
                iSaveDataOffset = 0;
                len = 0;
                mIsNeedPushBuffer = false;
            }

            if (mIsNeedPushBuffer) {
                // The same array is refilled by the next frame, so its contents change after this
                // call returns.
                mCaptureNotify.pushAudioPlayBackCaptureData(AUDIOPLAYBACKCAPTURE_ID, mBufferData10Ms, mSampleRate, mChannelCount);
            }
        }
    }
}
