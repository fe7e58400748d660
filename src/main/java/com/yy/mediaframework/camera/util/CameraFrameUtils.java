/*
 * Per-instance frame statistics and pacing for a camera stream. Input and output counters each
 * close a window after at least one second, store that window's count in the shared fps gauge and
 * log every fifth window. skipCurrentFrame drops frames to hold the rate given to setTargetFps,
 * and clear resets the counters and the pacing anchor.
 */
package com.yy.mediaframework.camera.util;

import com.yy.mediaframework.Constant;
import com.yy.mediaframework.YMFLiveAPI;
import com.yy.mediaframework.extra.YYSeiData;
import com.yy.mediaframework.utils.YMFLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraFrameUtils {
	
	private static final String TAG = "CameraFrameProvider";
	private long mStepNanos = 0;
	private long mLastTimestampNanos = 0;
	private boolean mFirstGetIn = true;
    private static final long ONE_SECOND = 1000000000;
	private long mFrameCounter = 0;
	private long mLastPrintTime = (long) -1;
	private long mLastPrintTime2 = (long) -1;
	private long mFrameCounter2 = 0;
    private List<Long> mCaptureRateList = new ArrayList<Long>();
	private List<Long> mCaptureRateList2 = new ArrayList<Long>();
	private AtomicInteger mCameraYuvFps = new AtomicInteger(0);
	private java.util.concurrent.atomic.AtomicBoolean skipFlag = new AtomicBoolean(false);
	
	public CameraFrameUtils() {
		clear();
	}

	/**
	 * Ignored when the data is null. Polling before offering keeps at most three entries, dropping
	 * the oldest. Any other encode stream empties the queue and discards this entry.
	 */
	public void attachSei(YYSeiData sei,Queue<YYSeiData> seiQueue){
		if (sei.data != null) {
			if(YMFLiveAPI.getInstance().getEncodeStreamFlag() == Constant.EncodedStream.CameraStream){
				if(seiQueue.size() > 2){
					seiQueue.poll();
				}
				seiQueue.offer(sei);
			} else {
				seiQueue.clear();
			}
		}
	}
	
	/**
	 * Call once per incoming frame; 30 calls inside one second record 30. The output method writes
	 * the same gauge, so whichever closes a window last sets it.
	 */
	public void calculateCameraCaptureFrameRateIn(){
		try {
			if (mLastPrintTime == -1) {
				mLastPrintTime = System.currentTimeMillis();
			}
			mFrameCounter++;
			long now = System.currentTimeMillis();
			if (now - mLastPrintTime >= 1000) {
				mCaptureRateList.add(mFrameCounter);
				mCameraYuvFps.set((int) mFrameCounter);
				if (mCaptureRateList.size() >= 5 ) {
					printFrameRate(mCaptureRateList, "Input");
					mCaptureRateList.clear();
				}
				mFrameCounter = 0;
				mLastPrintTime = now;
			}
		} catch (Exception ex) {
			YMFLog.error(this, "[CCapture]", "printCameraCaptureFrameRate exception:" + ex.toString());
		}
	}
	
	public void calculateCameraCaptureFrameRateOut(){
		try {
			if (mLastPrintTime2 == -1) {
				mLastPrintTime2 = System.currentTimeMillis();
			}
			mFrameCounter2++;
			long now = System.currentTimeMillis();
			if (now - mLastPrintTime2 >= 1000) {
				mCaptureRateList2.add(mFrameCounter2);
				mCameraYuvFps.set((int) mFrameCounter2);
				if (mCaptureRateList2.size() >= 5 ) {
					printFrameRate(mCaptureRateList2, "Output");
					mCaptureRateList2.clear();
				}
				mFrameCounter2 = 0;
				mLastPrintTime2 = now;
			}
		} catch (Exception ex) {
			YMFLog.error(this, "[CCapture]", "printCameraCaptureFrameRate exception:" + ex.toString());
		}
	}
	
	public void clear() {
		mLastPrintTime = (long) -1;
		mFrameCounter = 0;
		mCaptureRateList.clear();
		mLastPrintTime2 = (long) -1;
		mFrameCounter2 = 0;
		mCaptureRateList2.clear();
		mLastTimestampNanos = 0L;
	}
	
	public void printFrameRate(List<Long> list, String prefix){
		if(list == null){
			return;
		}

		String str = " ";
		for (int i = 0; i < list.size(); i++) {
			str += list.get(i) + ":";
		}
		YMFLog.info(this, "[CCapture]", prefix + " capture frame rate:" + ":" + "[" + str + "]");
	}
	
	public void setTargetFps(int targetFps) {
		YMFLog.info(this, "[Procedur]", "setTargetFps:" + targetFps);
		// Example: 30 gives 33,333,333 ns; zero or a negative value sets a 15 ns step.
		mStepNanos = targetFps > 0 ? ONE_SECOND / targetFps : 15;
	}

	/**
	 * With a 33 ms step, the first call sets the anchor and keeps the frame. One more frame inside
	 * that step is kept; further ones are skipped. A frame at or past the step is kept, and the
	 * anchor advances by exactly one step, not to now, so the average rate holds. Without
	 * setTargetFps the step is 0, every call resets, and nothing is skipped.
	 */
	public boolean skipCurrentFrame(){
		skipFlag.set(false);
		long nowNanos = System.nanoTime();
		
		// a gap of more than two frame steps restarts the pacing
		if (nowNanos - mLastTimestampNanos > 2 * mStepNanos) {
			mLastTimestampNanos = 0;
		}
		
		if (mLastTimestampNanos == 0) {
			skipFlag.set(false);
			mFirstGetIn = true;
			mLastTimestampNanos = nowNanos;
		} else if (mFirstGetIn && (nowNanos - mLastTimestampNanos < mStepNanos)) {
			skipFlag.set(false);
			mFirstGetIn = false;
		} else if (!mFirstGetIn && (nowNanos - mLastTimestampNanos < mStepNanos)) {
			skipFlag.set(true);
			mFirstGetIn = false;
		} else {
			skipFlag.set(false);
			mFirstGetIn = false;
			mLastTimestampNanos += mStepNanos;
		}
		
		return skipFlag.get();
	}
}
