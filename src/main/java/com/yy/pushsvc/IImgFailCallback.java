package com.yy.pushsvc;

/** Told when a push template's image cannot be loaded. */
public interface IImgFailCallback {
    void onImgFail(String pushId, String url);
}
