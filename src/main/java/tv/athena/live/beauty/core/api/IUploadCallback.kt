package tv.athena.live.beauty.core.api

/**
 * 文件上传回调
 */
abstract class IUploadCallback {

    /**
     * 上传成功回调
     * @param url : 上传完毕后获得的 Url
     */
    abstract fun onUploadSuccess(url: String)

    /**
     * 上传失败回调
     * @param errorCode : 错误码
     * @param errorInfo : 错误描述
     */
    abstract fun onUploadError(errorCode: Int, errorInfo: String?)
}
