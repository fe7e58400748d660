package com.yy.mobile.gc.photopick.compress

/**
 * A compression job over a list of images; start() runs it and tells the listener once.
 */
interface CompressImage {
    fun start()

    interface CompressListener {
        fun onSuccess(images: ArrayList<TImage>?)

        fun onError(images: ArrayList<TImage>?, msg: String?)
    }
}
