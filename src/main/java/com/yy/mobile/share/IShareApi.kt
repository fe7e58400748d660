package com.yy.mobile.share

/**
 * share api
 */
interface IShareApi {
    /**
     * share message
     * @param title the title of message
     * @param desc desc of message
     * @param imgUrl img of message
     * @param shareUrl link of message
     * @param callback receives an Int and a String describing the share result
     */
    fun share(
        title: String?,
        desc: String?,
        imgUrl: String?,
        shareUrl: String?,
        shareType: String,
        callback: (Int, String) -> Unit
    )
}
