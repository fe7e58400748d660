package com.pelmezo.livesdk;

import android.view.View;

/**
 * Stand-in for the Thunder RTC SDK's canvas (vendor RTC engine): the view a user's video is drawn in.
 */
public class ThunderVideoCanvas {
    public View view;
    public int renderMode;
    public String uid;

    public ThunderVideoCanvas(View view, int renderMode, String uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
