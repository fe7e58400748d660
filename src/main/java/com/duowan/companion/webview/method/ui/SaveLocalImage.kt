/*
 * Lets web content save an image from a URL to device storage and the media gallery, with the
 * answer going back through the JS callback. saveLocalImage reads the url from the JSON argument.
 * saveImage then resolves a live activity from the JS parameter and shows the storage permission
 * dialog: granting starts downloadImage, and denial reports failure. The download runs as a
 * FileRequestManager request whose listeners report success or failure. Every failure goes through
 * saveFailed with code -1 and a message, while success sends a default ResultData.
 */
package com.duowan.companion.webview.method.ui

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.file.BaseFileRequest
import com.yy.mobile.file.FileRequestException
import com.yy.mobile.file.FileRequestManager
import com.yy.mobile.file.data.DefaultFileDataParam
import com.yy.mobile.file.data.FilePutResult
import com.yy.mobile.file.data.SavePhotoWithUrlRequest
import com.yy.mobile.file.media.MediaStoreUtils
import com.yy.mobile.framework.imageloader.ImageLoader
import com.yy.mobile.framework.util.StoragePermissionUtil
import com.yy.mobile.util.activity.ActUtils
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.io.File
import org.json.JSONObject

class SaveLocalImage {

    companion object {
        private const val tag = "SaveLocalImage"
        private const val description = "保存图片到本地"
        /**
         * Relative directory passed to DefaultFileDataParam; with File.separator it is
         * garvato/saved on Android.
         */
        private val savedDirectory = "garvato${File.separator}saved"
    }

    @JsMethod(
        module = "ui",
        methodName = "saveLocalImage",
        description = description
    )
    fun saveLocalImage(
        @Param(type = ParamType.CROSS_PROCESS_CONTEXT) context: Context?,
        @Param(type = ParamType.JSON_PARAM) param: String,
        @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam,
        @Param(type = ParamType.JS_CALLBACK) callback: IApiModule.IJSCallback?
    ) {
        // Any exception from parsing, from a missing url key, or from saveImage (including a
        // failed cast in resolveActivity) becomes a failure callback carrying the exception
        // message.
        try {
            val jsonObject = JSONObject(param)
            val imageUrl = jsonObject.getString("url")
            saveImage(uiJsParam, imageUrl, callback)
        } catch (e: Exception) {
            MLog.logDebugMessage(tag, "saveLocalImage error=$e")
            saveFailed(callback, e.message)
        }
    }

    private fun saveImage(
        jsApiParam: UiJsParam?,
        imageUrl: String,
        callbackBack: IApiModule.IJSCallback?
    ) {
        val act = resolveActivity(jsApiParam)

        MLog.logInfo(tag, "saveImage act:$act imageUrl:$imageUrl")

        // An empty URL and a missing or dead activity both end here, with the same failure
        // message.
        if (act == null || TextUtils.isEmpty(imageUrl)) {
            MLog.logDebugMessage(tag, "saveImage act == null")
            saveFailed(callbackBack, "activity == null")
            return
        }

        runSaveImage {
            StoragePermissionUtil.showStoragePermissionDialog(
                act,
                { downloadImage(act, imageUrl, callbackBack) },
                {
                    MLog.logError(tag, "forbidden")
                    saveFailed(callbackBack, "forbidden")
                }
            )
        }
    }

    private fun resolveActivity(jsApiParam: UiJsParam?): Activity? {
        // The contextHolder referent is cast to Activity. A non-Activity value throws and is
        // caught in saveLocalImage, while a null value or one rejected by ActUtils.isContextAlive
        // yields null.
        val ref = jsApiParam?.contextHolder
        val act = ref?.get() as Activity?
        return if (act != null && ActUtils.isContextAlive(act)) act else null
    }

    private fun runSaveImage(saveImageInner: () -> Unit) {
        // Runs inline when already on the main thread; from any other thread the work is handed to
        // YYTaskExecutor.post.
        if (YYTaskExecutor.isMainThread()) {
            saveImageInner()
        } else {
            YYTaskExecutor.post { saveImageInner() }
        }
    }

    private fun downloadImage(
        context: Context,
        imageUrl: String,
        callbackBack: IApiModule.IJSCallback?
    ) {
        // The suffix follows the URL type: a GIF URL gives .gif, a JPG URL gives .jpg, and
        // anything else defaults to .png.
        val expendSuffix = when {
            ImageLoader.isGifUrl(imageUrl) -> ".gif"
            ImageLoader.isJpgUrl(imageUrl) -> ".jpg"
            else -> ".png"
        }
        // The file name is the current time in milliseconds plus the suffix; for example, 1234
        // with .png gives 1234.png.
        val token = "${System.currentTimeMillis()}${expendSuffix}"
        val fileDataParam = DefaultFileDataParam(savedDirectory, token)
        try {
            val request: BaseFileRequest<FilePutResult> =
                SavePhotoWithUrlRequest(context, fileDataParam, imageUrl)
            // On success the saved file is registered with MediaStore under the token, then JS is
            // told the save worked.
            request.setResponseListener { result ->
                MediaStoreUtils.insertImage(context, result.getFile().absolutePath, token, null)
                MLog.logInfo(tag, "downloadImageAndSave destFile=" + result.getFile().absolutePath)
                notifySaveSuccess(callbackBack)
            }
            request.setErrorListener { e ->
                MLog.logDebugMessage(tag, "downloadImageAndSave error:" + e.message)
                saveFailed(callbackBack, e.message)
            }
            FileRequestManager.getInstance().addRequest(request)
        } catch (e: FileRequestException) {
            MLog.logErrorWithThrowable(tag, "downloadImageAndSave error.", e)
            saveFailed(callbackBack, e.message)
        }
    }

    private fun saveFailed(callbackBack: IApiModule.IJSCallback?, message: String?) {
        MLog.logInfo(tag, "saveFailed message:$message")
        val resultData = ResultData()
        // Failure is marked by code -1 together with the message.
        resultData.code = -1
        resultData.msg = message
        callbackBack?.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
    }

    private fun notifySaveSuccess(callbackBack: IApiModule.IJSCallback?) {
        MLog.logInfo(tag, "saveSuccess")
        // Success sends an untouched ResultData, so JS sees its default fields.
        val resultData = ResultData()
        callbackBack?.invokeCallback("'" + JsonParser.toJson(resultData) + "'")
    }
}
