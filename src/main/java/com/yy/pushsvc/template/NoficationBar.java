package com.yy.pushsvc.template;

import android.content.Context;
import android.content.res.Configuration;

/** Tells whether the system notification bar is dark, so push views pick readable text. */
public class NoficationBar {

    public boolean isDarkNotificationBar(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }
}
