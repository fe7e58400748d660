package com.pelmezo.livesdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Thunder RTC SDK's local video view (vendor RTC engine). The stand-in engine marks
 * it rendering while it shows a user's video.
 */
public class ThunderPreviewView extends FrameLayout {
    private String renderingUid;

    public ThunderPreviewView(Context context) {
        super(context);
    }

    public ThunderPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getRenderingUid() {
        return renderingUid;
    }

    public void setRenderingUid(String uid) {
        renderingUid = uid;
    }
}
