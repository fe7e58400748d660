@file:JvmName("SafeContextWrapperProvider")

package tv.athena.live.beauty.utils

/**
 * The callers that read the shared [SafeContextWrapper] through a getter call this.
 */
fun getSafeContextWrapper(): SafeContextWrapper = safeContextWrapper
