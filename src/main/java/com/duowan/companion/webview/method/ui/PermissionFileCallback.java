/*
 * One object serves two unrelated callbacks, casting its target for each use. As a file error
 * listener it expects a SaveLocalImage and reports the failed download. As a permission Action it
 * expects a ResultData and forwards the granted list to RequestLocationPermission.onGranted.
 */
package com.duowan.companion.webview.method.ui;

import com.yanzhenjie.permission.Action;
import com.yy.mobile.file.FileRequestException;
import com.yy.mobile.file.FileResponseErrorListener;
import com.yy.mobile.util.javascript.ResultData;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.List;

public final class PermissionFileCallback implements Action, FileResponseErrorListener {
    /**
     * Typed as Object because its meaning depends on which interface method runs; using it in the
     * other role throws ClassCastException.
     */
    public final Object target;
    public final IApiModule.IJSCallback callback;

    public PermissionFileCallback(IApiModule.IJSCallback callback, Object target) {
        this.target = target;
        this.callback = callback;
    }

    @Override // com.yy.mobile.file.FileResponseErrorListener
    public void onError(FileRequestException fileRequestException) {
        SaveLocalImage.onDownloadFailed((SaveLocalImage) this.target, this.callback, fileRequestException);
    }

    @Override // com.yanzhenjie.permission.Action
    public void onAction(Object data) {
        RequestLocationPermission.onGranted((ResultData) this.target, this.callback, (List) data);
    }
}
