/*
 * Exposes image-picking actions to web pages through JsMethod bindings in the "ui" module and
 * turns the chosen pictures into data the page can use. openCameraOrAlbum and
 * openCameraOrAlbumCommon get a FragmentActivity from the UiJsParam holder, set up a YYImageEngine
 * selection for camera capture or a single album pick, and return a ResultData JSON at once. The
 * real result arrives later in a ResultCallBack, which encodes the images to Base64 on the IO
 * dispatcher. On Main it then delivers them both through the JS callback and through
 * window.unifiedResultToWeb. openSystemGallery uses the current activity instead and passes raw
 * file paths back, while the private helpers resize, rename by size and MD5, and encode bitmaps.
 */
package com.duowan.companion.webview.method.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.duowan.companion.webview.jsInterface.UiJsParam
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.duowan.mobile.jsannotation.ParamType
import com.yy.mobile.framework.dialog.DialogLinkManager
import com.yy.mobile.framework.dialog.ProgressDialog
import com.yy.mobile.gc.photopick.MimeType
import com.yy.mobile.gc.photopick.R
import com.yy.mobile.gc.photopick.YYImageEngine
import com.yy.mobile.gc.photopick.compress.CompressConfig
import com.yy.mobile.gc.photopick.engine.impl.GlideEngine
import com.yy.mobile.gc.photopick.result.ResultCallBack
import com.yy.mobile.http.utils.YYFileUtils
import com.yy.mobile.util.Base64Utils
import com.yy.mobile.util.BasicFileUtils
import com.yy.mobile.util.FP
import com.yy.mobile.util.MD5Utils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule.IJSCallback
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.log.Utils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

import tv.athena.util.common.ScreenUtils
import tv.athena.util.image.ImageConfig
import tv.athena.util.image.YYImageUtils

/**
 * Holds no state besides the log tag and two JavaScript templates; each bridge method keeps its
 * request state in locals that its picker callback captures.
 */
class GalleryUiMethods {
    private val TAG = "GalleryUiMethods"

    /**
     * 处理选择图片前缩放
     */
    private fun resizeImages(activity: Activity, pathList: List<String>): List<String> {
        // Builds a new list in input order, where each entry is either the original GIF path or
        // the path of a resized temporary copy; the resizing works on the copy.
        val mCompressImgPathList = mutableListOf<String>()
        for (path in pathList) {
            val suffix = BasicFileUtils.getFileExtension(path)
            if (suffix != null) {
                // A path whose extension ends with ".gif" is added unchanged; a null extension
                // falls through to the copy-and-resize steps below.
                if (suffix.endsWith(".gif")) { //gif文件不做处理
                    mCompressImgPathList.add(path)
                    continue
                }
            }
            // The millisecond timestamp prefix separates copies of the same file name made at
            // different times; two copies of one name within the same millisecond would share a
            // temp name.
            val tempImgFile = YYFileUtils.getTempFile(activity, "resize_" + System.currentTimeMillis() + "_" + BasicFileUtils.getFileName(path))
            BasicFileUtils.copyFileSilently(path, tempImgFile.path)

            // Passes the copy's path to YYImageUtils.resizeImage with a 1080 by 1080 ImageConfig;
            // its return value is not used, so the list points at whatever that call leaves at the
            // copy's path.
            YYImageUtils.resizeImage(
                tempImgFile.path, true,
                ImageConfig(1080, 1080),
                100
            )
            mCompressImgPathList.add(tempImgFile.absolutePath)
        }
        return mCompressImgPathList
    }

    /**
     * 将图片复制到图片目录并以"文件大小字节-MD5"命名。
     */
    private fun copyToImageDir(path: String, needConvertHeif: Boolean): String {
        // The parameter is shadowed by a var so that later steps can switch to the copy in the
        // image directory.
        var path = path
        MLog.logInfo(TAG, "copyFileToImageDir path: $path")
        var desDir = YYFileUtils.getImageDirPath(path)
        val dir = BasicFileUtils.getDirName(path)
        val desDirName = BasicFileUtils.getDirName(desDir)
        MLog.logInfo("zpppppp", "dir: $dir  desDir: $desDirName")
        // If the source already lies in a directory whose name matches the image directory's, or
        // the copy there succeeds, later steps work on desDir; otherwise the source file itself is
        // renamed below.
        if (Utils.isEqual(dir, desDirName) || BasicFileUtils.copyFileSilently(path, desDir)) {
            path = desDir
        }
        //把图片、视频命名为文件大小数字-md5
        val file = File(path)
        // The size is read after the possible copy, so it describes the file that will be renamed;
        // a missing file gives 0.
        val size = file.length()
        val md5FileName = buildMd5FileName(size, path)
        var fileType: String? = BasicFileUtils.getFileExtension(path)
        // An absent or empty extension falls back to ".png"; e.g. a 20480-byte ".jpg" file ends up
        // as 20480-<md5>.jpg in the same parent directory.
        if (fileType == null || "" == fileType) {
            fileType = ".png"
        }
        desDir = BasicFileUtils.getParentPath(path) + File.separator + md5FileName + fileType
        MLog.logInfo(TAG, "copyFileToImageDir md5Name = $md5FileName, dstPath = $desDir")
        // The returned path is built before the rename and is returned whatever renameTo reports.
        file.renameTo(File(desDir))
        return desDir
    }

    /**
     * 构造文件大小字节-MD5的名称。
     */
    private fun buildMd5FileName(size: Long, path: String): String {
        // A failed hash is logged and leaves the MD5 part empty, giving a name of just the size
        // and a hyphen, such as "20480-".
        var md5 = ""
        try {
            md5 = MD5Utils.md5OfPath(path)
        } catch (e: Exception) {
            MLog.logWarnFormat(TAG, "get file [%s] md5 failed", path)
        }
        return "$size-$md5"
    }

    private fun encodeImageToBase64(imgPath: String?): JSONObject? {
        // Encodes the image at full resolution and returns a JSONObject with the Base64 text under
        // "thumbnail" and the source path under "localFileName", or null for an empty path or when
        // decoding or encoding throws.
        if (FP.isEmptyText(imgPath)) {
            MLog.logWarn(TAG, "handleImageToBase64 imgPath is null")
            return null
        }
        var bitmap: Bitmap? = null
        var baos: ByteArrayOutputStream? = null
        var retJson: JSONObject? = null
        try {
            val options = BitmapFactory.Options()
            baos = ByteArrayOutputStream()
            // The options carry no sampling, so the whole bitmap is decoded into memory; a file
            // that cannot be decoded gives null, and the !! below then throws into the catch
            // block.
            bitmap = BitmapFactory.decodeFile(imgPath, options) //加载图片
            // Takes the text after the last dot as the format: for "a.jpg" extIndex is 2 and
            // format is "jpg", a path ending in a dot leaves format null, and a path with no dot
            // yields the whole path.
            val extIndex = imgPath!!.lastIndexOf(".") + 1
            var format: String? = null
            if (extIndex < imgPath.length) {
                format = imgPath.substring(extIndex, imgPath.length)
            }
            // Only the exact lowercase "jpg" or "jpeg" keeps JPEG; everything else, including
            // "JPG", is re-encoded as lossless PNG.
            if (FP.isEmptyText(format) || !(format!!.equals("jpg") || format.equals("jpeg"))) {
                bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, baos)
            } else {
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            }
            // Flag 2 is also passed by encodeThumbnailToBase64, so both encoders produce the same
            // Base64 text form.
            val base64Img = Base64Utils.encodeToString(baos.toByteArray(), 2)
            MLog.logInfo(
                TAG,
                "handleImageToBase64 nowOptions w = " + options.outWidth + ", h = " + options.outHeight + ", inSampleSize = " + options.inSampleSize
                        + ", base64ImgSize = " + base64Img.length + ", baos size = " + baos.toByteArray().size
            )
            retJson = JSONObject()
            retJson.put("thumbnail", base64Img)
            retJson.put("localFileName", imgPath)
            baos.close()
            bitmap!!.recycle()
        } catch (e: Throwable) {
            // On failure the stream and bitmap are released and retJson, normally still null here,
            // is returned.
            try {
                baos?.flush()
                baos?.close()
            } catch (ex: IOException) {
                MLog.logWarn(TAG, "handleImageToBase64 IOException = " + ex.message)
            }
            if (bitmap != null) {
                bitmap!!.recycle()
            }
            MLog.logError(TAG, "handleImageToBase64 error msg = $e, imgPath = $imgPath")
        }
        return retJson
    }


    /**
     * 按宽高和质量压缩单张图片 to base64
     */
    private fun encodeThumbnailToBase64(
        imgPath: String, width: Int,
        height: Int, quality: Int = 100
    ): JSONObject? {
        // Returns the same two-key JSONObject as encodeImageToBase64, but decodes a sampled bitmap
        // bounded by width and height and encodes it at the given quality.
        if (FP.isEmptyText(imgPath)) {
            MLog.logWarn(TAG, "handleImgThumbnailToBase64 [ReturnBase64ImgToWeb].imgPath is null")
            return null
        }
        var retJson: JSONObject? = null
        var bitmap: Bitmap? = null
        var baos: ByteArrayOutputStream? = null
        try {
            val options = BitmapFactory.Options()
            // This first decode only fills in the image dimensions and allocates no pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imgPath, options)
            var sampleSize = 1
            // Doubles the sample size until both sampled sides fit: a 4000x3000 image with
            // 1080x1080 bounds tries 1 and 2 and stops at 4 (1000x750). Powers of two can leave
            // the result well under the bounds; a failed bounds decode reports -1 sizes and stops
            // at 1.
            while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
                sampleSize *= 2
            }
            options.inSampleSize = sampleSize
            options.inJustDecodeBounds = false
            baos = ByteArrayOutputStream()
            // The second decode applies inSampleSize, and afterwards options.outWidth and
            // outHeight hold the sampled size that the log line reports.
            bitmap = BitmapFactory.decodeFile(imgPath, options) //加载图片
            // The format follows the path suffix, case-sensitively; for PNG the quality value is
            // ignored because PNG is lossless.
            if (imgPath.endsWith("jpg") || imgPath.endsWith("jpeg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos)
            }

            val baosByteArray = baos.toByteArray()
            val base64Img = Base64Utils.encodeToString(baosByteArray, 2)
            MLog.logInfo(TAG, "-- handleImgThumbnailToBase64 baos = " + baosByteArray.size)
            MLog.logInfo(
                TAG,
                "handleImgThumbnailToBase64 [ReturnBase64ImgToWeb].Img now w=" +
                        options.outWidth + ",h=" + options.outHeight + ",inSampleSize=" + options.inSampleSize + ",base64Img.size=" + base64Img.length + ",base64Img=" + base64Img.substring(0, 50)
            )
            retJson = JSONObject()
            retJson.put("thumbnail", base64Img)
            retJson.put("localFileName", imgPath)

            baos.close()
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
            return retJson
        } catch (e: Throwable) {
            // Releases the stream and bitmap, then returns retJson, which stays null unless the
            // failure came after it was built.
            try {
                baos?.flush()
                baos?.close()
            } catch (ex: IOException) {
                MLog.logErrorWithThrowable(TAG, "[handleThumbnailRetToWeb].IOException=", ex)
            }

            if (null != bitmap) {
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            MLog.logError(TAG, "[handleThumbnailRetToWeb].e=$e,imgs=$imgPath")
            return retJson
        }
    }

    /**
     * 批量压缩 to base64 by quality，宽或高小于0时不按宽高压缩，为0时使用屏幕宽高
     */
    private fun buildThumbnailJsonArray(pathList: List<String>, compressWidth: Int = -1, compressHeight: Int = -1, compressQuality: Int = 100): String {
        // Adds one entry per path in order: a negative width or height selects the full-size
        // encoder, otherwise 0 is replaced by the screen size and quality above 100 becomes 100;
        // e.g. (1080, 0, 120) bounds images to 1080 wide by the screen height at quality 100.
        val imgListArray = JSONArray()
        for (path in pathList) {
            if (compressHeight < 0 || compressWidth < 0) {
                imgListArray.put(encodeImageToBase64(path))
            } else {
                val width = if (compressWidth == 0) ScreenUtils.getScreenWidth() else compressWidth
                val height = if (compressHeight == 0) ScreenUtils.getScreenHeight() else compressHeight
                imgListArray.put(encodeThumbnailToBase64(path, width, height, if (compressQuality > 100) 100 else compressQuality))
            }
        }
        // Callers store this JSON text in ResultData.data and also splice it into a JavaScript
        // string.
        return imgListArray.toString()
    }

    /**
     * The first placeholder gets the request type and the second a JSON text that JSON.parse reads
     * from a single-quoted string, so callers escape backslashes and single quotes first; errors
     * thrown in the page script are logged to the console.
     */
    private val jsCallbackFormat = "javascript:try{window.unifiedResultToWeb('%s',JSON.parse('%s'));}catch(e){if(console)console.log(e)}"


    private fun createUploadDialog(activity: Activity): DialogLinkManager {
        // Shows a ProgressDialog with the upload text through a new DialogLinkManager and returns
        // that manager.
        val dialogLinkManager = DialogLinkManager(activity)
        dialogLinkManager.showDialog(
            ProgressDialog("正在上传", false, false, 0, null)
        )
        return dialogLinkManager
    }

    /**
     * 调用相册+摄像头（获取照片，拍照，录制视频）返回小图
     */
    @JsMethod(methodName = "openCameraOrAlbum", description = "调用相册+摄像头（获取照片，拍照，录制视频）返回小图", module = "ui")
    fun openCameraOrAlbum(
        @Param(type = ParamType.JSON_PARAM) param: String?,
        @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam,
        @Param(type = ParamType.JS_CALLBACK) callback: IJSCallback?
    ): String? {

        // res is shared by the immediate return and the later picker callback; the method returns
        // before the user picks anything, so image data reaches the page only through callback and
        // unifiedResultToWeb.
        val res = ResultData()
        try {
            val json = JSONObject(param)
            // A context that is not an Activity makes the cast throw into the outer catch; one
            // that is not a FragmentActivity becomes null and takes the error branch, since
            // lifecycleScope below needs it.
            val context = uiJsParam.contextHolder?.get() as Activity?
            val activity = if (context is FragmentActivity) context else null
            activity ?: run {
                MLog.logError(TAG, "stop invoke openCameraOrAlbum ,contextHolder is null.")
                res.code = -1
                // Early failures wrap the JSON in single quotes, while picker results below use
                // JSONObject.quote.
                callback?.invokeCallback("'" + JsonParser.toJson(res) + "'")
                return JsonParser.toJson(res)
            }
            val type = json.optInt("type")
            // Accepted types are 2 through 5: 2 and 5 open the camera, 3 and 4 the album, and 4
            // and 5 enable editing; e.g. type 5 takes a photo with editing, type 3 picks from the
            // album without it.
            if (2 > type || type >= 6) {
                MLog.logError(TAG, "stop invoke openCameraOrAlbum,type not found.")
                res.code = -1
                res.data = "stop invoke openCameraOrAlbum,type not found."
                callback?.invokeCallback("'" + JsonParser.toJson(res) + "'")
                return JsonParser.toJson(res)
            }
            val isCamera = type == 2 || type == 5
            val enableEdit = type == 4 || type == 5

            // The picker is set up in a coroutine on the activity's lifecycleScope, which is
            // cancelled when that lifecycle is destroyed; the outer try covers only the launch
            // call, not exceptions inside the coroutine.
            activity.lifecycleScope.launch {
                val selectionSpec = if (isCamera) {
                    YYImageEngine.from(activity)
                        .choose(MimeType.ofImage())
                        .captureOnly()
                        .spanCount(10)
                } else {
                    // The album branch allows a single selection with preview, counting and
                    // original-image options, with images loaded through GlideEngine.
                    YYImageEngine.from(activity)
                        .choose(MimeType.ofImage())
                        .albumOnly()
                        .theme(R.style.PhotoPickTheme)
                        .clickPreview(true)
                        .doubleClickPreview(true)
                        .countable(true)
                        .originalEnable(true)
                        .showPreviewButton(true)
                        .showCheckBox(true)
                        .spanCount(10)
                        .imageEngine(GlideEngine()) //加载引擎
                        .albumOnly()
                        .maxSelectable(1)
                }
                // Both branches share these settings: editing follows the type, and the picker
                // does no compression of its own, so pathList points at unscaled files that are
                // scaled below.
                selectionSpec.editEnable(enableEdit)
                    .compress(CompressConfig.noCompress())
                    .forResult(object : ResultCallBack {
                        override fun onResult(resultCode: Int, pathList: List<String>) {
                            // An empty list counts as a cancellation: code -1 with the cancel
                            // message goes to the callback, and nothing is sent to
                            // unifiedResultToWeb.
                            if (pathList.isEmpty()) {
                                MLog.logInfo(TAG, "openCameraOrAlbum not select image")
                                res.code = -1
                                res.msg = "用户取消"
                                callback?.invokeCallback(JSONObject.quote(JsonParser.toJson(res)))
                                return
                            }
                            MLog.logInfo(TAG, "openCameraOrAlbum result " + pathList.size)
                            // Base64 encoding runs on the IO dispatcher; delivery switches to Main
                            // because WebView calls must be made on the UI thread.
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                res.code = 0
                                // Images are bounded by 1080x1080 at quality 100, with
                                // power-of-two sampling as in encodeThumbnailToBase64.
                                val thumbnailJsonString = buildThumbnailJsonArray(pathList, 1080, 1080)
                                res.data = thumbnailJsonString
                                withContext(Dispatchers.Main) {
                                    callback?.invokeCallback(JSONObject.quote(JsonParser.toJson(res)))
                                    // The WebView is reached through a weak reference; once it has
                                    // been cleared, only the JS callback receives the data.
                                    val webViewWeakReference = uiJsParam.webviewCommonMethodHolder
                                    val webViewMethod = webViewWeakReference?.get()
                                    webViewMethod?.webView?.evaluateJavascript(
                                        String.format(
                                            jsCallbackFormat,
                                            type, thumbnailJsonString.replace("\\", "\\\\").replace("'", "\\'")
                                        ), null
                                    )
                                }
                            }
                        }
                    })
            }

        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(TAG, "stop invoke openCameraOrAlbum,invalid error", e)
            res.code = -1
        }
        // Returns the ResultData as it stands once the picker has been launched, before any
        // selection has been made.
        return JsonParser.toJson(res)
    }

    /**
     * Like jsCallbackFormat, but it joins code, message and data into one JSON text; data is
     * inserted raw, so it must already be a JSON value escaped for a single-quoted JavaScript
     * string.
     */
    private val jsCallbackWithCodeFormat = "javascript:try{window.unifiedResultToWeb('%s','{\"code\":%s,\"message\":\"%s\",\"data\":%s}');}catch(e){if(console)console.log(e)}"

    /**
     * 调用相册+摄像头（获取照片，拍照，录制视频）返回大图
     */
    @JsMethod(description = "调用相册+摄像头（获取照片，拍照，录制视频）返回大图", methodName = "openCameraOrAlbumCommon", module = "ui")
    fun openCameraOrAlbumCommon(
        @Param(type = ParamType.JSON_PARAM) param: String?,
        @Param(type = ParamType.JS_PARAM) uiJsParam: UiJsParam,
        @Param(type = ParamType.JS_CALLBACK) callback: IJSCallback?
    ): String? {

        // Unlike openCameraOrAlbum, this checks the activity before parsing param and sets up the
        // picker directly on the calling thread, not in a coroutine.
        val res = ResultData()
        try {
            val context = uiJsParam.contextHolder?.get() as Activity?
            val activity = if (context is FragmentActivity) context else null
            activity ?: run {
                MLog.logError(TAG, "invoke context is null.")
                res.code = -1
                callback?.invokeCallback("'" + JsonParser.toJson(res) + "'")
                return JsonParser.toJson(res)
            }
            val json = JSONObject(param)
            // 1 为拍照，其余从相册选择
            val type = json.optInt("type")
            // Accepted types are 1 through 3; only 1 uses the camera, while 2 and 3 both pick one
            // image from the album.
            if (1 > type || type >= 4) {
                MLog.logError(TAG, "invoke type not found.")
                res.code = -1
                res.data = "top invoke openCameraOrAlbumCommon,type not found"
                callback?.invokeCallback("'" + JsonParser.toJson(res) + "'")
                return JsonParser.toJson(res)
            }

            val selectionSpec = if (type == 1) {
                YYImageEngine.from(activity)
                    .choose(MimeType.ofImage())
                    .captureOnly()
                    .spanCount(10)
            } else {
                YYImageEngine.from(activity)
                    .choose(MimeType.ofImage())
                    .albumOnly()
                    .theme(R.style.PhotoPickTheme)
                    .clickPreview(true)
                    .doubleClickPreview(true)
                    .countable(true)
                    .originalEnable(true)
                    .showPreviewButton(true)
                    .showCheckBox(true)
                    .spanCount(10)
                    .imageEngine(GlideEngine()) //加载引擎
                    .albumOnly()
                    .maxSelectable(1)
            }
            // Editing is always off here, and maxSelectable(1) is applied again on top of either
            // branch.
            selectionSpec.editEnable(false)
                .compress(CompressConfig.noCompress())
                .maxSelectable(1)
                .forResult(object : ResultCallBack {
                    override fun onResult(resultCode: Int, pathList: List<String>) {
                        // An empty selection is only logged; neither the callback nor the page is
                        // notified.
                        if (pathList.isEmpty()) {
                            MLog.logInfo(TAG, "openCameraOrAlbumCommon not select image")
                            return
                        }
                        MLog.logInfo(TAG, "openCameraOrAlbumCommon result " + pathList.size)
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            res.code = 0
                            // Size and quality come from the request: a missing width or height
                            // (-1) sends full-size images, 0 means screen size, and quality
                            // defaults to 100; e.g. {"type":2,"width":0,"height":0,"quality":80}
                            // scales to the screen at quality 80.
                            val width = json.optInt("width", -1)
                            val height = json.optInt("height", -1)
                            val quality = json.optInt("quality", 100)
                            val thumbnailJsonString = buildThumbnailJsonArray(pathList, width, height, quality)
                            res.data = thumbnailJsonString
                            withContext(Dispatchers.Main) {
                                callback?.invokeCallback(JSONObject.quote(JsonParser.toJson(res)))
                                val webViewWeakReference = uiJsParam.webviewCommonMethodHolder
                                val webViewMethod = webViewWeakReference?.get()
                                // The page result always reports code "0" and an empty message,
                                // with the escaped array as the data field.
                                webViewMethod?.webView?.evaluateJavascript(
                                    String.format(
                                        jsCallbackWithCodeFormat,
                                        type,"0","",thumbnailJsonString.replace("\\", "\\\\").replace("'", "\\'")
                                    ), null
                                )
                            }
                        }
                    }
                })
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(TAG, "invoke invalid error=", e)
            res.code = -1
        }
        // The immediate return here is passed through JSONObject.quote, while openCameraOrAlbum
        // returns the ResultData JSON unquoted.
        return JSONObject.quote(JsonParser.toJson(res))
    }


    /**
     * 打开系统相册
     */
    @JsMethod(description = "打开系统相册", methodName = "openSystemGallery", module = "ui")
    fun openSystemGallery(
        @Param(type = ParamType.JS_CALLBACK) callback: IJSCallback?,
        @Param(type = ParamType.JSON_PARAM) param: String?
    ) {
        MLog.logInfo(TAG, "invoke openSystemGallery")

        val res = ResultData()
        try {
            // Uses whatever activity YYActivityManager reports as current instead of the UiJsParam
            // holder; with no return value, every outcome goes through callback.
            val context = YYActivityManager.INSTANCE.currentActivity
            context ?: run {
                MLog.logError(TAG, "invoke context is null.")
                res.code = -1
                callback?.invokeCallback("'" + JsonParser.toJson(res) + "'")
                return
            }

            val json = JSONObject(param)
            // maxNum falls back to 0 when absent and is passed straight to maxSelectable.
            val maxNum = json.optInt("maxNum")

            // Sets up a multi-select album pick without the original-image option, with editing
            // and compression turned off.
            YYImageEngine.from(context)
                .choose(MimeType.ofImage())
                .albumOnly()
                .theme(R.style.PhotoPickTheme)
                .clickPreview(true)
                .doubleClickPreview(true)
                .countable(true)
                .originalEnable(false)
                .showPreviewButton(true)
                .showCheckBox(true)
                .spanCount(10)
                .imageEngine(GlideEngine()) //加载引擎
                .multiSelect(true)
                .editEnable(false)
                .compress(CompressConfig.noCompress())
                .maxSelectable(maxNum)
                .forResult(object : ResultCallBack {
                    override fun onResult(resultCode: Int, pathList: List<String>) {
                        if (pathList.isEmpty()) {
                            MLog.logInfo(TAG, "openCameraOrAlbumCommon not select image")
                            res.code = -1
                            callback?.invokeCallback("'" + JsonParser.toJson(res) + "'")
                            return
                        }
                        MLog.logInfo(TAG, "openCameraOrAlbumCommon result " + pathList.size)
                        // On success data is the list of selected file paths, not Base64 images,
                        // and code is not set here.
                        res.data = pathList
                        callback?.invokeCallback("'" + JsonParser.toJson(res) + "'")
                    }
                })
        } catch (e: Throwable) {
            // JSON parse errors and picker setup failures also report code -1 through the
            // callback.
            MLog.logErrorWithThrowable(TAG, "invoke invalid error=", e)
            res.code = -1
            callback?.invokeCallback("'" + JsonParser.toJson(res) + "'")
        }
    }
}
