/*
 * Builds paths under the app cache directory on every read, so they follow the current context.
 */
package tv.athena.live.beauty.core.config

import tv.athena.live.beauty.utils.safeContextWrapper

object FileConfig {
  val cacheDirPath get() = safeContextWrapper.getCacheDir().absolutePath.toString()
  val orangeFilterPath get() = "$cacheDirPath/orangefilter"
}
