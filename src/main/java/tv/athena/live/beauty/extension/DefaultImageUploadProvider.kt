/*
 * Saves a bitmap as PNG to a fixed external-storage path and reports that path at once on the
 * calling thread. A local image upload instead waits five seconds on a background coroutine, then
 * reports a fixed remote image address.
 */
package tv.athena.live.beauty.extension

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.live.beauty.core.api.IImageUploadProvider
import tv.athena.live.beauty.core.api.IUploadCallback
import tv.athena.util.common.ImageUtils

class DefaultImageUploadProvider : IImageUploadProvider {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later uploads can still
     * start.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * 将图片保存到本地，并回调本地路径
     */
    override fun uploadBitmap(bitmap: Bitmap, callback: IUploadCallback) {
        ImageUtils.save(bitmap, "/sdcard/sample.png", Bitmap.CompressFormat.PNG)
        val imageUrl = "/sdcard/sample.png"
        callback.onUploadSuccess(imageUrl)
    }

    override fun uploadLocalImage(filePath: String, callback: IUploadCallback) {
        scope.launch {
            delay(5000)
            val imageUrl = "https://pics3.baidu.com/feed/7aec54e736d12f2ed1f90bf4a769776e873568da.jpeg"
            callback.onUploadSuccess(imageUrl)
        }
    }
}
