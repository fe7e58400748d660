/*
 * Lets the host app supply image loading: a subclass implements onLoad to load an ImageParam's URL
 * into the given ImageView.
 */
package tv.athena.revenue.payui.model

import android.content.Context
import android.widget.ImageView
import androidx.annotation.Keep

@Keep
abstract class ImageLoaderSupplier {

    /**
     * Both resource ids default to 0 when the caller passes none.
     */
    @Keep
    data class ImageParam(
        val imageUrl: String?,
        val placeHolderResId: Int = 0,
        val errorHolderResId: Int = 0
    )

    /**
     * 加载图片
     */
    abstract fun onLoad(
        lifeContext: Context,
        targetView: ImageView,
        param: ImageParam
    )
}
