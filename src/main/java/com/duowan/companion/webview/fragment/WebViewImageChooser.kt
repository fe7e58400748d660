/*
 * Answers a WebView file-chooser ValueCallback with images from the photo-pick engine.
 * showChooserDialog() offers a camera option and an album option plus cancel. Choosing an option
 * sets picked and starts the engine with this object as its ResultCallBack, and onResult() turns
 * the returned paths into Uris for callBack. If the dialog is dismissed with nothing chosen,
 * callBack receives null.
 */
package com.duowan.companion.webview.fragment

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import com.yy.mobile.framework.dialog.ButtonItem
import com.yy.mobile.framework.dialog.DialogLinkManager
import com.yy.mobile.gc.photopick.MimeType
import com.yy.mobile.gc.photopick.YYImageEngine
import com.yy.mobile.gc.photopick.engine.impl.GlideEngine
import com.yy.mobile.gc.photopick.result.ResultCallBack
import com.yy.mobile.util.log.MLog

class WebViewImageChooser(private val activity: Activity?,private val callBack: ValueCallback<Array<Uri>>?) :
    ResultCallBack {
    private val tag = "WebViewImageChooser"

    /** Set when an option is picked; a chooser closed without one answers the page with no file. */
    private var picked = false

    /**
     * Each path goes through Uri.parse. An empty list sends an empty array rather than null, and
     * an exception is only logged, which leaves callBack unanswered.
     */
    override fun onResult(resultCode: Int, pathList: List<String>) {
        val uriList = mutableListOf<Uri>()
        try {
            pathList.forEach {
                val image = Uri.parse(it)
                uriList.add(image)
            }
            callBack?.onReceiveValue(uriList.toTypedArray())
        }catch (e:Exception){
            MLog.logErrorWithThrowable(tag,"cameraImage error",e)
        }
    }

    fun showChooserDialog(){
        activity?.let {
            val buttonList = listOf(ButtonItem("拍照") {picked = true; openPickImages()}, ButtonItem("从相册选取") {picked = true; openPickImagesStyled()})
            val manager = DialogLinkManager(it)
            manager.showCommonTextPopupDialog(null,buttonList,"取消",true,true)
            // The listener is attached only if manager.dialog is not null, and it reads picked
            // when the dialog closes, so only a dismissal without an option tapped sends null.
            manager.dialog?.setOnDismissListener { if (!picked) callBack?.onReceiveValue(null) }
        }
    }

    /**
     * Camera capture only, with the result delivered to onResult.
     */
    private fun openPickImages() {
        YYImageEngine
            .from(activity)
            .choose(MimeType.ofImage())
            .captureOnly()
            .spanCount(10)
            .forResult(this@WebViewImageChooser);
    }

    /**
     * Album only, at most one image, with previews shown and Glide as the image engine.
     */
    private fun openPickImagesStyled() {
        YYImageEngine
            .from(activity)
            .choose(MimeType.ofImage())
            .theme(com.yy.mobile.gc.photopick.R.style.PhotoPickTheme)
            .clickPreview(true)
            .doubleClickPreview(true)
            .countable(true)
            .originalEnable(true)
            .showPreviewButton(true)
            .showCheckBox(true)
            .spanCount(10)
            .imageEngine(GlideEngine())
            .albumOnly()
            .maxSelectable(1)
            .forResult(this@WebViewImageChooser);
    }
}
