/*
 * Sends video-effect log lines to one shared IEffectLog set through setLogger. Every call is
 * dropped silently while no logger is set. Every method except logNativeInfo logs under the video
 * tag. Errors and warnings get an "@error"/"@warn" marker after the caller's tag.
 */
package tv.athena.live.videoeffect.api.util

import tv.athena.live.videoeffect.api.IEffectLog

class LogWrapper {

    companion object {
        private const val videoTag = "VEffect"
        private const val nativeTag = "NEffect"

        @JvmStatic
        fun logError(tag: String, message: String) {
            logger?.e(videoTag, "$tag @error: $message")
        }

        @JvmStatic
        fun logErrorWithThrowable(tag: String, message: String, tr: Throwable?) {
            logger?.e(videoTag, "$tag @error: $message", tr)
        }

        @JvmStatic
        fun logInfo(tag: String, message: String) {
            logger?.i(videoTag, "$tag: $message")
        }

        // The names VideoEffectRenderImpl logs under.
        @JvmStatic
        fun info(tag: String, message: String) = logInfo(tag, message)

        @JvmStatic
        fun warn(tag: String, message: String) = logWarn(tag, message)

        @JvmStatic
        fun error(tag: String, message: String) = logError(tag, message)

        @JvmStatic
        fun setLogger(logger: IEffectLog?) {
            LogWrapper.logger = logger
        }

        /**
         * Uses the native tag instead of the video tag, so native-side messages can be filtered
         * apart from the rest.
         */
        @JvmStatic
        fun logNativeInfo(tag: String, message: String) {
            logger?.i(nativeTag, "$tag: $message")
        }

        @JvmStatic
        fun logWarn(tag: String, message: String) {
            logger?.w(videoTag, "$tag @warn: $message")
        }

        /**
         * Shared by every caller in the process; setLogger(null) turns all logging off again.
         */
        private var logger: IEffectLog? = null

    }

}
