package com.yy.dorlania.env

import android.app.Activity

class EnvThunderRtcVideoInfoWatcher {

    companion object {

        /**
         * Has no side effects and never throws, whatever activity is passed in.
         */
        fun checkActivity(activity: Activity) {
            // Intentionally does nothing with the activity.
        }
    }
}
