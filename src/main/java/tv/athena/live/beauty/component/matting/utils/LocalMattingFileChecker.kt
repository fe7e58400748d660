/*
 * Validates a local image or video before it is added to the matting list. check suspends the
 * caller, runs the rules on Dispatchers.IO inside the supplied scope, and resumes with code 0 on
 * success or -1 with a localized message for the first rule that fails. The rules run in order:
 * existence, duplicate against curList, then by extension. Videos are checked for size, H.264
 * track and resolution; images are checked for size only. checkSync wraps check in runBlocking for
 * callers outside coroutines.
 */
package tv.athena.live.beauty.component.matting.utils

import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.util.Log
import android.util.Size

import com.yy.mobile.framework.revenuesdk.RevenueSdkLog

import app.log.LogHelper

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

import com.yy.dorlania.R
import tv.athena.live.beauty.core.api.IMediaFileChecker
import tv.athena.live.beauty.ui.matting.model.MineMattingItem
import tv.athena.live.beauty.utils.ContinuationHolder
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getFileSizeInMb
import tv.athena.live.beauty.utils.safeContextWrapper

class LocalMattingFileChecker(
    private val scope: CoroutineScope,
    private val curList: ArrayList<MineMattingItem>?
) : IMediaFileChecker {

    companion object {
        const val TAG = "LocalMattingFileChecker"
    }

    /**
     * Matches by effect url equal to the given path; a null curList means nothing counts as added.
     */
    private fun isFileAlreadyAdded(file: String): Boolean {
        val has = curList?.firstOrNull { it.effect.url == file } != null
        if (has) {
            LogWrapper.warn(TAG, "checkFileHasAdded: before has add")
        }
        return has
    }

    /**
     * Scans the tracks and stops at the first whose MIME type is video/avc. An exception while
     * opening or reading leaves the result false, and the extractor is released in every case.
     */
    private fun isH264Encoded(file: String): Boolean {
        val extractor = MediaExtractor()
        var isH264 = false
        try {
            extractor.setDataSource(file)
            val trackCount = extractor.trackCount
            for (i in 0 until trackCount) {
                val format: MediaFormat = extractor.getTrackFormat(i)
                val mime: String? = format.getString(MediaFormat.KEY_MIME)
                if (mime.equals("video/avc")) {
                    isH264 = true
                    break
                }
            }
        } catch (e: Exception) {
            LogWrapper.warn(TAG, "checkH264: error=${Log.getStackTraceString(e)}")
        } finally {
            extractor.release()
        }
        LogHelper.logBooleanValue("checkH264: isH264=", TAG, isH264)
        return isH264
    }

    private fun isImageSizeAllowed(file: String): Boolean {
        // The limit is inclusive, so a file of exactly 10 MB passes.
        val isLessMaxSize = getFileSizeInMb(file) <= 10
        LogWrapper.info(TAG, "checkImageSize: isLessMaxSize=$isLessMaxSize, max=10MB")
        return isLessMaxSize
    }

    /**
     * Reads width and height from the container metadata, treating a missing key as 0. The
     * retriever is released even when reading throws.
     */
    private fun isVideoResolutionAllowed(file: String): Boolean {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        var width = 0
        var height = 0
        try {
            mediaMetadataRetriever.setDataSource(file)
            width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
            height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaMetadataRetriever.release()
        }
        // This passes only when the long side is at most 1280 and the short side at most 720, in
        // either orientation. For example, 720x1280 passes and 1920x720 fails.
        val is720P = maxOf(width, height) <= 1280 && minOf(width, height) <= 720
        LogWrapper.info(TAG, "checkVideoResolution: isLess720P=$is720P, width=$width, height=$height")
        return is720P
    }

    private fun isVideoSizeAllowed(file: String): Boolean {
        // The inclusive 50 MB cap is the first video rule, so oversized files are rejected before
        // the extractor or retriever opens them.
        val isLessMaxSize = getFileSizeInMb(file) <= 50
        LogWrapper.info(TAG, "checkVideoResolution: isLessMaxSize=$isLessMaxSize, max=50MB")
        return isLessMaxSize
    }

    private fun fileExists(filePath: String): Boolean {
        return RevenueSdkLog.isFileExists(filePath)
    }

    /**
     * Decodes only the bounds, so no pixel memory is allocated. Returns null when the file is
     * missing or the decoder reports a non-positive width or height.
     */
    private fun getImageSize(filePath: String): Size? {
        if (!RevenueSdkLog.isFileExists(filePath)) {
            return null
        }
        val options = BitmapFactory.Options().apply {
            //只解析图片边沿，获取宽高
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(filePath, options)
        // 源图片的宽度
        val width: Int = options.outWidth
        // 源图片的高度
        val height: Int = options.outHeight
        return if (width > 0 && height > 0) {
            Size(width, height)
        } else {
            null
        }
    }

    /**
     * Resumes the suspended check with the result. When the holder's continuation is null, the
     * error is only logged and nothing is delivered.
     */
    private fun deliverResult(holder: ContinuationHolder<IMediaFileChecker.CheckResult>, result: IMediaFileChecker.CheckResult) {
        holder.continuation?.resume(result) ?: run {
            LogWrapper.error(TAG, "notifyResult: continuation is null")
        }
    }

    override suspend fun check(localFilePath: String): IMediaFileChecker.CheckResult {
        LogWrapper.info(TAG, "check: $localFilePath")
        return suspendCancellableCoroutine { continuation ->
            val holder = ContinuationHolder<IMediaFileChecker.CheckResult>(continuation)
            // The checks run in the given scope; the suspended caller is resumed through the holder
            scope.launch(Dispatchers.IO) {
                // Branches are tried top to bottom and the first match wins. For example, a
                // missing .mp4 gets the not-exist message without any video probe.
                val result = when {
                    !fileExists(localFilePath) -> IMediaFileChecker.CheckResult(-1, safeContextWrapper.getString(R.string.matting_file_not_exist))
                    isFileAlreadyAdded(localFilePath) -> IMediaFileChecker.CheckResult(-1, safeContextWrapper.getString(R.string.matting_file_has_added))
                    // Each later video probe runs only if the earlier ones passed.
                    localFilePath.isVideoFile() -> {
                        when {
                            !isVideoSizeAllowed(localFilePath) -> IMediaFileChecker.CheckResult(-1, safeContextWrapper.getString(R.string.matting_video_size_over_limit))
                            !isH264Encoded(localFilePath) -> IMediaFileChecker.CheckResult(-1, safeContextWrapper.getString(R.string.matting_video_not_h264))
                            !isVideoResolutionAllowed(localFilePath) -> IMediaFileChecker.CheckResult(-1, safeContextWrapper.getString(R.string.matting_video_resolution_over_limit))
                            else -> IMediaFileChecker.CheckResult(0, "")
                        }
                    }
                    // Images are checked only against the 10 MB size limit.
                    localFilePath.isImageFile() -> {
                        if (isImageSizeAllowed(localFilePath)) {
                            IMediaFileChecker.CheckResult(0, "")
                        } else {
                            IMediaFileChecker.CheckResult(-1, safeContextWrapper.getString(R.string.matting_image_size_over_limit))
                        }
                    }
                    else -> IMediaFileChecker.CheckResult(-1, "file not match format")
                }
                deliverResult(holder, result)
            }
        }
    }

    /**
     * Returns the unknown-error result without checking when the scope is no longer active.
     * Otherwise it blocks the calling thread until check resumes.
     */
    @Throws(InterruptedException::class)
    override fun checkSync(localFilePath: String): IMediaFileChecker.CheckResult {
        if (!scope.isActive) {
            return IMediaFileChecker.CheckResult(-1, "未知错误")
        }
        return runBlocking {
            return@runBlocking check(localFilePath)
        }
    }
}
