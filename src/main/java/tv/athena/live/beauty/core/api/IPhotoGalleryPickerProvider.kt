package tv.athena.live.beauty.core.api

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The browser and picture selector to open an album package
 */
interface IPhotoGalleryPickerProvider {

    /**
     * Start gallery intent
     *
     * @param param 选取文件请求参数
     */
    fun startGalleryIntent(param: GalleryIntentParam)

    enum class FileType {
        PNG, JPEG, MP4
    }

    /**
     * 选取图片请求参，
     */
    class GalleryIntentParam(
        val maxChosenCount: Int,
        val filterTypes: Array<FileType>,
        val fileChecker: IMediaFileChecker,
        val resultFlow: MutableStateFlow<List<String>?>
    ) {
        /**
         * Arrays print only a type and hash by default, so filterTypes goes through
         * contentToString to list its elements.
         */
        override fun toString(): String {
            return "GalleryIntentParam(maxChosenCount=${maxChosenCount}, filterTypes=${filterTypes.contentToString()}, fileChecker=${fileChecker}, resultFlow=$resultFlow)"
        }
    }
}
