/*
 * File-request success listener that passes the download result, cast to FilePutResult, to
 * SaveLocalImage.onImageDownloaded together with the context, image path, SaveLocalImage instance
 * and JS callback it captured.
 */
package com.duowan.companion.webview.method.ui;

import android.content.Context;

import com.yy.mobile.file.FileResponseListener;
import com.yy.mobile.file.data.FilePutResult;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

public final class SaveImageResponseListener implements FileResponseListener {
    public final Context context;
    public final String imagePath;
    public final SaveLocalImage saveLocalImage;
    public final IApiModule.IJSCallback callback;

    public SaveImageResponseListener(SaveLocalImage saveLocalImage, Context context, String imagePath, IApiModule.IJSCallback callback) {
        this.context = context;
        this.imagePath = imagePath;
        this.saveLocalImage = saveLocalImage;
        this.callback = callback;
    }

    @Override // com.yy.mobile.file.FileResponseListener
    public final void onResponse(Object response) {
        // A response of any other type throws ClassCastException here; the values passed on are
        // the ones captured when the listener was built.
        SaveLocalImage.onImageDownloaded(this.context, this.imagePath, this.saveLocalImage, this.callback, (FilePutResult) response);
    }
}
