/*
 * Parses an SVGA file at a filesystem path into an SVGAVideoEntity on the IO dispatcher, turning
 * the parser's callback into a suspending result. A null context, a file that cannot be opened, or
 * a parser error each give null rather than an exception.
 */
package com.yy.mobile.animationplayer.commom.svga

import android.content.Context
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.mobile.reactnative.utils.RLog
import java.io.FileInputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object SvgaUtil {
    private const val TAG = "animation-palyer-SVGAUtil"

    suspend fun parseSvgaFile(
        context: Context?,
        svgaPath: String,
    ): SVGAVideoEntity? {
        context ?: return null
        return withContext(Dispatchers.IO) {
            // Bridges the SVGAParser completion callback to this coroutine, which stays suspended
            // until onComplete or onError resumes it.
            suspendCancellableCoroutine { continuation ->
                val atlasFis: FileInputStream? = try {
                    // Any failure to open the file is logged and turned into a null stream.
                    FileInputStream(svgaPath)
                } catch (e: Throwable) {
                    RLog.error(TAG, "parse svga $svgaPath error", e)
                    null
                }
                if (atlasFis == null) {
                    continuation.resume(null)
                } else {
                    // If the caller is cancelled while decoding is still running, the opened
                    // stream is closed here.
                    continuation.invokeOnCancellation {
                        atlasFis.close()
                    }
                    SVGAParser(context).decodeFromInputStream(atlasFis, svgaPath, object :
                        SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            // After cancellation the continuation is no longer waiting, so a late
                            // result is dropped.
                            if (!continuation.isActive) {
                                return
                            }
                            RLog.info(TAG, "parse svga $svgaPath complete")
                            continuation.resume(videoItem)

                        }

                        override fun onError() {
                            RLog.info(TAG, "parse svga $svgaPath error")
                            continuation.resume(null)
                        }

                    }, true)
                }
            }
        }
    }

}
