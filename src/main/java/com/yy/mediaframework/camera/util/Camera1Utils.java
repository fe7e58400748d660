/*
 * Static helpers for the android.hardware.Camera API: they open a camera by facing, read
 * capability limits from Camera.Parameters, pick a preview size and the widest top frame-rate
 * range, and build the matrix that maps the driver's area coordinates onto view pixels.
 * chooseBestAspectPreviewSize may first snap the request to 16:9 or 4:3, then calls
 * getBestAspectPreviewSize, which sorts the supported sizes largest first with SizeComparator, and
 * writes the chosen size back into the parameters. A static list of buffer hash codes is shared by
 * all callers and locked on the list itself.
 */
package com.yy.mediaframework.camera.util;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.yy.mediaframework.camera.CameraConstants;
import com.yy.mediaframework.stat.YMFLiveExceptionStat;
import com.yy.mediaframework.stat.YMFLiveExceptionType;
import com.yy.mediaframework.utils.YMFLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Camera1Utils {
    private static final String TAG = "Camera1Utils";
    private static final float RATIO_16_9 = 16.0f/9;
    private static final float RATIO_9_16 = 9.0f/16;
    private static final float RATIO_3_4 = 3.0f/4;
    private static final float RATIO_4_3 = 4.0f/3;
    private static final int DEFAULT_PREVIEW_WIDTH = 1280;
    private static final int DEFAULT_PREVIEW_HEIGHT = 720;
    /**
     * Shared across threads; both accessors below synchronize on this list before touching it.
     */
    public static ArrayList<Long> mCameraBufferHashCode = new  ArrayList<Long>();
    public static enum CameraFacing{
        FacingFront,
        FacingBack,
        NONE,
    }
    public static class PreviewSize{
        public int width;
        public int height;
        public PreviewSize(int w,int h){
        	width = w;
        	height = h;
        }
        public String toString(){
        	return width+"x"+height;
        }
    }
	/**
	 * Index 0 of each range is the minimum and index 1 the maximum, as the Camera API defines
	 * them. With ranges {15000,30000} and {7000,30000} the second is returned; an empty list
	 * returns null.
	 */
	public static int[] getMaxFrameRateRange(Camera.Parameters params) {
		int[] maxFpsRange = null;
        List<int[]> supportedFpsRangeList = params.getSupportedPreviewFpsRange();
        
		// highest max fps wins; on a tie the range with the lower min fps is taken
		for (int[] fpsRange : supportedFpsRangeList) {
			boolean bExchangeValues = false;
            if(maxFpsRange == null){
                bExchangeValues = true;
            }else{
            	if(fpsRange[1] > maxFpsRange[1]){
                    bExchangeValues = true;
            	}else if(fpsRange[1] == maxFpsRange[1]){
                    if(fpsRange[0] < maxFpsRange[0]){
                        bExchangeValues = true;
                    }
                }
             }
             if(bExchangeValues){
                    maxFpsRange = fpsRange;
             }
       }
       return  maxFpsRange;
	}
	
	@TargetApi(14)
	public static boolean isFaceDetectionSupported(Camera.Parameters params) {
		if(params.getMaxNumDetectedFaces() > 0){
			return true;
		}
		return false;
	}
	
	@TargetApi(14)
	public static boolean isMeteringAreaSupported(Camera.Parameters params) {
		if (params.getMaxNumMeteringAreas() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Needs auto focus mode as well as focus areas, since areas only apply in that mode.
	 */
	@TargetApi(14)
	public static boolean isFocusAreaSupported(Camera.Parameters params) {
		return (params.getMaxNumFocusAreas() > 0
				&& isSupported(Camera.Parameters.FOCUS_MODE_AUTO,
				params.getSupportedFocusModes()));
	}

	/**
	 * A null list counts as unsupported instead of throwing.
	 */
	public static boolean isSupported(String value, List<String> supported) {
		return supported == null ? false : supported.indexOf(value) >= 0;
	}

	
	public static Camera openCamera(int facing){
		return openCamera(facing, null);
	}
	
    /**
     * When a caller passes cameraInfo, the loop fills it with each camera it examines, so after a
     * match it describes the opened camera. If no camera matches, Camera.open() with no argument
     * is tried.
     */
    public static Camera  openCamera(int facing, Camera.CameraInfo cameraInfo){
    	Camera  instance = null;
    	if(cameraInfo == null){
    		cameraInfo = new Camera.CameraInfo();
    	}
        try {
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
            	Camera.getCameraInfo(i, cameraInfo);
            	// facing 0 asks for the front camera, anything else for the back camera
            	if(facing == 0){
            		if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            			instance = Camera.open(i);
            			break;
            		}
            	}else{
            		if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
            			instance = Camera.open(i);
            			break;
            		}
            	}
            }
            if (instance == null) {
            	instance = Camera.open();
            }
        } catch (Throwable e) {
        	YMFLiveExceptionStat.getInstance().notifyException(
					YMFLiveExceptionType.AnchorStatus_CAPTURE_ERROR);
            YMFLog.error(null, "[CCapture]", "openCamera exception:" + e);
        }
        return instance;
    }
    
    public static boolean isTorchOpened(Camera.Parameters params){
    	if(params != null){
    		return Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode()) ? true : false;
    	}
    	return false;
    }
    
    /**
     * Both OFF and TORCH must be listed, so the torch can be switched on and back off.
     */
    public static boolean isTorchSupported(Camera.Parameters params){
    	if(params != null){
    		List<String> modes = params.getSupportedFlashModes();
    		if(modes != null){
	    		if(modes.contains(Camera.Parameters.FLASH_MODE_OFF) &&
	    				modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
	    			return true;
	    		}
    		}
    	}
    	return false;
    }
	/**
	 * In range mode the request is snapped before matching. If no supported size qualifies, the
	 * preferred video size is used; if that is also null, params keeps its current preview size.
	 */
	public static void chooseBestAspectPreviewSize(int displayOrientation, int videoWidth, int videoHeight, Camera.Parameters params, double aspectTolerance, CameraConstants.CameraResolutionMode mCameraResMode){
		YMFLog.info(null, "[CCapture]", "chooseBestAspectPreviewSize width:" + videoWidth + "  height:"+ videoHeight);
		Camera.Size currentBestSize = null;
		Camera.Size prerrepSizes = null;
		
		prerrepSizes = params.getPreferredPreviewSizeForVideo();
		if (prerrepSizes != null){
			YMFLog.info(null, "[CCapture]", "Camera preferred preview size:" + prerrepSizes.width + "x" + prerrepSizes.height);
		}
		
		if(mCameraResMode == CameraConstants.CameraResolutionMode.CAMERA_RESOLUTION_RANGE_MODE) {
			
			// Examples: 960x540 (1.78) is nearer 16:9 and becomes 1280x720; 800x600 becomes
			// 640x480. A square request takes the portrait branch: ratio 1 is 0.44 from 9:16 and
			// 0.25 from 3:4, so it becomes 480x640.
			float current_ratio = videoWidth * 1.0f / videoHeight;
			
			// snap the requested size to the closer of 16:9 (1280x720) or 4:3 (640x480)
			if(videoWidth > videoHeight){
				if(Math.abs(current_ratio-RATIO_16_9)  >  Math.abs(current_ratio-RATIO_4_3)){
					videoWidth = 640;
					videoHeight = 480;
				}else{
					videoWidth = DEFAULT_PREVIEW_WIDTH;
					videoHeight = DEFAULT_PREVIEW_HEIGHT;
				}
			}else{
				if(Math.abs(current_ratio-RATIO_9_16)  >  Math.abs(current_ratio-RATIO_3_4)){
					videoWidth = 480;
					videoHeight = 640;
				}else{
					videoWidth = DEFAULT_PREVIEW_HEIGHT;
					videoHeight = DEFAULT_PREVIEW_WIDTH;
				}
			}
		}
		
		YMFLog.info(null, "[CCapture]", "chooseBestAspectPreviewSize secondly width:" + videoWidth + ", height:"+ videoHeight + " , displayOrientation:" + displayOrientation);
		currentBestSize = getBestAspectPreviewSize(displayOrientation, videoWidth, videoHeight, params, aspectTolerance);
		
		if(currentBestSize != null){
			YMFLog.info(null, "[CCapture]", "prefer preview size secondly size:" + videoWidth + "x" + videoHeight + ", choose "+currentBestSize.width+"x"+currentBestSize.height);
			params.setPreviewSize(currentBestSize.width, currentBestSize.height);
		}else{
			YMFLog.warn(null, "[CCapture]", "Unable to set preview size:" + videoWidth + "x" + videoHeight);
			if(prerrepSizes != null){
				params.setPreviewSize(prerrepSizes.width, prerrepSizes.height);
			}
		}
	}
	
	/**
	 * For 90 or 270 the target ratio is always long side over short side, matching landscape
	 * sensor sizes. For 0 or 180 it stays height over width. Returns null when the list is null or
	 * no size passes the minimum-size check.
	 */
	public static Camera.Size getBestAspectPreviewSize(int displayOrientation, int targetWidth, int targetHeight, Camera.Parameters params, double aspectTolerance) {
		double targetRatio = ((double)targetHeight) / targetWidth;
		
		if(displayOrientation == 90 || displayOrientation == 270){
	        if(targetWidth > targetHeight) {
	            targetRatio = ((double)targetWidth) / targetHeight;
	        }
		}

        List<Camera.Size> lstSize = params.getSupportedPreviewSizes();
        if (lstSize == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiffRatio = Double.MAX_VALUE;
        int smallestDiff = Integer.MAX_VALUE;

        // Sorts the list in place, largest pixel count first; because both tests use strict
        // comparisons, the earlier, larger size wins ties.
        Collections.sort(lstSize, Collections.reverseOrder(new SizeComparator()));

        for (Camera.Size size : lstSize) {
        	double ratio = (double)size.width / size.height;
        	YMFLog.info(null, "[CCapture]", "getSupportedPreviewSizes:" + size.width +"x" + size.height + ", ratio:" + ratio);

            // Sum of width and height distances; for 0 and 180 the target's sides are swapped
            // before comparing.
            int diff;
            if(displayOrientation == 90 || displayOrientation == 270){
            	diff = Math.abs(size.width - targetWidth) + Math.abs(size.height - targetHeight);
        	}else{
            	diff = Math.abs(size.width - targetHeight) + Math.abs(size.height - targetWidth);
        	}
            
        	// First test: a strictly closer ratio wins, but only for sizes at least as large as
        	// the target on the checked side.
        	if (Math.abs(ratio - targetRatio) < minDiffRatio) {
        		if((displayOrientation == 90 || displayOrientation == 270) && size.width >= targetWidth){
        			minDiffRatio = Math.abs(ratio - targetRatio);
                    smallestDiff = diff;
                    optimalSize = size;
        		}else if((displayOrientation == 0 || displayOrientation == 180) && size.height >= targetWidth){
        			minDiffRatio = Math.abs(ratio - targetRatio);
                    smallestDiff = diff;
                    optimalSize = size;
        		}
            }

        	// Second test: a size whose ratio is within aspectTolerance of the current best and
        	// whose pixel distance is smaller replaces it, even with a slightly worse ratio. Trace
        	// with orientation 90, target 720x1280 and sizes 1920x1080, 1280x720, 640x480:
        	// 1920x1080 wins the first test (ratio gap 0, distance 1400). 1280x720 then wins here
        	// with distance 1120. 640x480 has a ratio gap of 0.44 and fails both tests, so
        	// 1280x720 is returned.
        	if (Math.abs(Math.abs(ratio - targetRatio) - minDiffRatio) <= aspectTolerance) {
                if (diff < smallestDiff) {
                	if((displayOrientation == 90 || displayOrientation == 270) && size.width >= targetWidth){
            			minDiffRatio = Math.abs(ratio - targetRatio);
                        smallestDiff = diff;
                        optimalSize = size;
            		}else if((displayOrientation == 0 || displayOrientation == 180) && size.height >= targetWidth){
            			minDiffRatio = Math.abs(ratio - targetRatio);
                        smallestDiff = diff;
                        optimalSize = size;
            		}
                }
            }
        }
        return optimalSize;
    }

    public static boolean queryCameraBufferHashCode(long hashCode){
    	
    	synchronized (mCameraBufferHashCode){
    		return  mCameraBufferHashCode.contains(hashCode);
    	}
		
    }
    
    /**
     * A hash code of 0 empties the list before 0 itself is added, so 0 acts as a reset that stays
     * in the list.
     */
    public static void setCameraBufferHashCode(long hashCode){
    	synchronized (mCameraBufferHashCode) {
    		if(hashCode == 0)
        	{
        		mCameraBufferHashCode.clear();
        	}
    		mCameraBufferHashCode.add(hashCode); 
		}
    }
    
    /**
     * Orders sizes by ascending pixel count; sizes with equal area compare as equal whatever their
     * shape.
     */
    public static class SizeComparator implements Comparator<Camera.Size>{
        @Override
        public int compare(Camera.Size o1, Camera.Size o2){
            int numPixels1 = o1.width * o1.height;
            int numPixels2 = o2.width * o2.height;

            if(numPixels1 < numPixels2) {
                return -1;
            }
            else if(numPixels1 > numPixels2) {
                return 1;
            }
            else {
                return 0;
            }
        }
    }
    
    /**
     * Order matters: the mirror is applied first, then the rotation, then a 2000-unit span is
     * scaled to the view and moved so 0 lies at the view centre. Example: view 1000x2000, no
     * mirror, orientation 0: the point (1000,1000) scales to (500,1000) and translates to
     * (1000,2000), the bottom-right corner.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }
    
    
    /**
     * Each edge is rounded on its own, so the result can differ by one pixel from a rounded width
     * or height.
     */
    public static void rectFToRect(RectF rectF, Rect rect) {
    	rect.left = Math.round(rectF.left);
    	rect.top = Math.round(rectF.top);
    	rect.right = Math.round(rectF.right);
    	rect.bottom = Math.round(rectF.bottom);
    }
}
