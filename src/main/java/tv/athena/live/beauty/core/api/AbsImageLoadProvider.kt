/*
 * Base for host image loaders that makes loadThumbnail an empty no-op, so a subclass has to
 * implement only the other loading methods.
 */
package tv.athena.live.beauty.core.api

import android.widget.ImageView
import androidx.annotation.Keep

@Keep
abstract class AbsImageLoadProvider : IImageLoadProvider {
    /**
     * 不一定要实现的方法
     */
    override fun loadThumbnail(
        localFilePath: String?,
        imageView: ImageView,
        placeholderLocalUrl: String?,
        placeholderResId: Int?
    ) {

    }

}
