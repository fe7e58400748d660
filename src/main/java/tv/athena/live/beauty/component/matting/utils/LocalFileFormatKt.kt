/*
 * Classifies a path by its case-sensitive extension as an image (png, jpeg, jpg) or a video (mp4).
 */
@file:JvmName("LocalFileFormatKt")

package tv.athena.live.beauty.component.matting.utils

fun String.isImageFile(): Boolean {
    return this.endsWith(".png")
            || this.endsWith(".jpeg")
            || this.endsWith(".jpg")
}

fun String.isVideoFile(): Boolean {
    return this.endsWith(".mp4")
}
