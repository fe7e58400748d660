/*
 * Models an effect download as in progress, failed, or succeeded with a file path. Success is a
 * plain class, so two instances with the same path are not equal and need an is check.
 */
package tv.athena.live.beauty.core.effect

sealed interface EffectDownloadState {
    object Downloading : EffectDownloadState {
        override fun toString(): String {
            return "Downloading"
        }
    }

    object Failure : EffectDownloadState {
        override fun toString(): String {
            return "Failure"
        }
    }

    class Success(val path: String) : EffectDownloadState {
        override fun toString(): String {
            return "Success(path=$path)"
        }
    }
}
