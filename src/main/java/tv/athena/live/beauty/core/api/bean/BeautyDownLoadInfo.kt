/*
 * Carries the file name, path, URL, priority and continuation flag for one beauty resource
 * download. Every field is a var.
 */
package tv.athena.live.beauty.core.api.bean

/**
 * 美颜资源下载需要的实体信息
 */
class BeautyDownLoadInfo(
        var mFileName: String,
        var mFilePath: String,
        var mIsContinuing: Boolean,
        var mPriority: Int,
        var mUrl: String
) {

    override fun toString(): String {
        return "BeautyDownLoadInfo (mFileName=$mFileName, mFilePath=$mFilePath," +
                " mIsContinuing=$mIsContinuing, mPriority=$mPriority, mUrl=$mUrl)"
    }


}
