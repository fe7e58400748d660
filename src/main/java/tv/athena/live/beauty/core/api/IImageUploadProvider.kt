package tv.athena.live.beauty.core.api

import android.graphics.Bitmap

/**
 * 图片上传
 */
interface IImageUploadProvider {

    /**
     * 将要上传的图片
     */
    fun uploadBitmap(bitmap: Bitmap, callback: IUploadCallback)

    /**
     * 上传(成功后的)本地图片，若无处理方式则默认处理
     */
    fun uploadLocalImage(filePath: String, callback: IUploadCallback) {
    }
}
