package com.yy.pushsvc.template;

/** One image of a push template that is loaded before the notification shows. */
public class YYPushImageTarget {
    public final String url;

    public YYPushImageTarget(String url) {
        this.url = url;
    }
}
