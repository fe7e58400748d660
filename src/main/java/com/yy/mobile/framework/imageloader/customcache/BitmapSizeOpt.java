/*
 * Holds one process-wide screen size, taken from the short and long screen sides with a 1080x1920
 * fallback, and caps bitmap request sizes to it. The pool's getDirty calls initScreenSize before
 * clampToScreen, so the bounds are set before they are compared.
 */
package com.yy.mobile.framework.imageloader.customcache;

import android.util.Size;

import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.log.MLog;

public class BitmapSizeOpt {

    private static int screenWidth=0;
    private static int screenHeight=0;

    public static void initScreenSize(){
        if(screenWidth==0 || screenHeight==0){
            screenWidth = ScreenUtil.getInstance().getShortSidePixels();
            screenHeight = ScreenUtil.getInstance().getLongSidePixels();
            MLog.logInfo("BitmapSizeOpt", "getDirty init "+screenWidth+","+screenHeight);
        }
        // Runs if the screen query returned zero for either side, so both bounds end up non-zero.
        if (screenWidth == 0 || screenHeight==0){
            screenWidth = 1080;
            screenHeight = 1920;
            MLog.logInfo("BitmapSizeOpt", "getDirty reInit "+screenWidth+","+screenHeight);
        }
    }

    /**
     * Replaces the size only when both sides exceed the screen: on a 1080x1920 screen, 2000x3000
     * becomes 1080x1920, while 2000x1000 passes through unchanged because its height is within
     * bounds.
     */
    public static Size clampToScreen(int width, int height){
        if(width>screenWidth && height>screenHeight){
            MLog.logDebugMessage("BitmapSizeOpt", " the image width is size  " + width+",height:"+height);
            width = screenWidth;
            height = screenHeight;
        }
        return new Size(width, height);
    }
}
