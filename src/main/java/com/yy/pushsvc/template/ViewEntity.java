package com.yy.pushsvc.template;

import android.view.View;
import android.widget.RemoteViews;

/** A built push template: the notification's remote view, or the in-app view of a fake notification. */
public class ViewEntity {
    public RemoteViews mRemoteView;
    public View mView;
}
