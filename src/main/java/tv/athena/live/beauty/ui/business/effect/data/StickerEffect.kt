/*
 * Models the stickers placed on screen: an image sticker and three text sticker kinds, all sharing
 * an id, a name, a directory, a creation timestamp and a location measured from the top-left
 * corner. CommonTextSticker and ColorTextSticker hold their TextProperty in a private
 * MutableStateFlow and expose it as a read-only StateFlow. Callers observe style changes through
 * that flow and push new ones through updateProperty, which logs the value and replaces it. Each
 * text sticker starts with an edit limit taken from the companion constant. Two extension
 * functions classify a sticker as an image sticker, or a server effect as a text sticker by its
 * group id.
 */
package tv.athena.live.beauty.ui.business.effect.data

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import tv.athena.live.beauty.bean.ICommonStickerPosition
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.repo.history.impl.TextStickerItem
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import tv.athena.live.beauty.utils.LogWrapper

/**
 * sticker item
 *
 * @property effectId Int
 * @property name String
 * @property localDir String
 * @property startTime String
 * @property location StickerLocation
 */
sealed interface StickerEffect : ICommonStickerPosition {

    /**
     * 贴纸id
     */
    val effectId: Int

    /**
     * 贴纸名称
     */
    val name: String

    /**
     * 贴纸存放的目录地址
     */
    val localDir: String

    /**
     * 贴纸的穿越编辑贴纸的mode
     * 是否在Of模式上显示
     */
    var isOfMode: Boolean

    /**
     * 当前贴纸创建的创建时间
     */
    val startTime: String

    /**
     * 贴纸在屏幕上的位置，注意是倍增整个屏幕宽高的百分比(0.0-1.0) 的float
     * 此处需要注意的是，该坐标的计量单位是左上角，也就是说0，0代表的是屏幕的左上角
     */
    var location: StickerLocation

    /**
     * Equality, hashCode and copy of this data class use only the constructor parameters. Two
     * instances with the same parameters compare equal even when their startTime or location
     * differ, and copy() gets a fresh startTime and a default location.
     */
    data class ImageSticker(override val effectId: Int,
                            override val name: String,
                            override val localDir: String,
                            override var isOfMode: Boolean = true,
                            val property: ImageProperty,
                            var isBgSegment: Boolean = false) : StickerEffect {


        /**
         * Fixed once, at construction, to the current epoch milliseconds written as a decimal
         * string.
         */
        override val startTime: String = System.currentTimeMillis().toString()

        override var location: StickerLocation = StickerLocation()

        /**
         * Replaces the generated data class toString so that the body properties startTime and
         * location also appear in logs.
         */
        override fun toString(): String {
            return "ImageSticker(effectId=$effectId, name='$name', localDir='$localDir " +
                ", property=$property" +
                "',startTime=$startTime" +
                ",location=$location)"
        }

    }


    /**
     * Leaves location abstract, so each subclass supplies its own. The open defaults here are
     * initialized in the base, and a subclass that overrides auditId keeps its own backing field.
     */
    sealed class TextSticker : StickerEffect {

        /**
         * 获取贴纸的内容
         */
        open var stickerText: String = ""

        /**
         * 是否已经编辑过
         */
        open var isEdited: Boolean = false

        /**
         * text使用的对象
         */
        open var textStickerItem: TextStickerItem? = null

        /**
         * 审核ID
         */
        open var auditId: String = ""

        /**
         * 是否用于of模式的编辑
         */
        override var isOfMode: Boolean = true

        /**
         * Whether the sticker is drawn over the background segment (the effect supports it), which the engine
         * render is told through its parameters.
         */
        open var modified: Boolean = false

        /**
         * create time
         */
        override val startTime: String = System.currentTimeMillis().toString()

        /**
         * 普通文字类型的贴纸
         * @property effectId Int
         * @property name String
         * @property localDir String
         * @property defaultProperty TextProperty
         * @property fileName String
         * @constructor
         */
        data class CommonTextSticker(override val effectId: Int,
                                     override val name: String,
                                     override val localDir: String,
                                     val defaultProperty: TextProperty) : TextSticker() {

            /**
             * 贴纸所在的位置，百分比位置，（0.0-1.0），坐标计量单位在左上角
             */
            override var location: StickerLocation = StickerLocation()

            /**
             * 审核ID
             */
            override var auditId: String = ""

            /**
             * 不可能为空的filename
             */
            var fileName: String = ""

            /**
             * dynamic property observable
             */
            private val mutableFlow = MutableStateFlow(defaultProperty)

            // Exposes the state only as a read-only StateFlow, so the value can change only
            // through updateProperty. A new collector receives the current value at once.
            val propertyFlow: StateFlow<TextProperty>
                get() = mutableFlow


            // Starts at the shared companion default of 10, but each instance can change its own
            // copy.
            var limit: Int = TextSticker.LimitAbleEdit

            /**
             * update property to change the status of style
             *
             * @param property TextProperty
             */
            fun updateProperty(property: TextProperty) {
                LogWrapper.info("CommonTextSticker", "[updateProperty] property=$property")
                // StateFlow emits to collectors only when the new value is not equal to the
                // current one, so setting an equal property causes no emission.
                mutableFlow.value = property
            }

            /**
             * file path
             * 此处不需要做null检测，因为fileName本身不可能是null
             * @return "${localDir}/$fileName"
             */
            fun filePath(): String {
                // Joins the directory and file name with the platform separator, so localDir "/a"
                // and fileName "b.png" give "/a/b.png" on Unix. If fileName was never set, the
                // result ends with the separator.
                return "${localDir}${File.separator}" + "$fileName"
            }

            override fun toString(): String {
                return "CommonTextSticker(effectId=$effectId, name='$name', localDir='$localDir" +
                    "' , property=${mutableFlow.value} , stickerText=$stickerText" +
                    " , auditId=$auditId" +
                    ", startTime=$startTime" +
                    ",location=$location" +
                    ", textStickerItem=$textStickerItem" +
                    ")"
            }

        }

        /**
         * Unlike CommonTextSticker, this class takes no property in its constructor, so its flow
         * starts from a value built from the effectId.
         */
        data class ColorTextSticker(override val effectId: Int,
                                    override val name: String,
                                    override val localDir: String) : TextSticker() {

            override var location: StickerLocation = StickerLocation()

            /**
             * Left empty until a caller assigns a directory.
             */
            var textDir = ""

            /**
             * 此处colorList是为了更新文字颜色
             */
            var colorList: List<StickerTextColor>? = null

            /**
             * Never null: it returns an empty list until colorList is assigned, and reflects each
             * later reassignment.
             */
            val colors: List<StickerTextColor>
                get() {
                    return colorList ?: emptyList()
                }

            /**
             * 预先指定的颜色
             */
            var textColor: StickerTextColor? = null

            /**
             * The initial property passes the effectId and two zero floats, and updateProperty
             * replaces it later.
             */
            private val mutableFlow = MutableStateFlow(TextProperty(effectId, 0f, 0f))

            val propertyFlow: StateFlow<TextProperty>
                get() = mutableFlow

            var limit: Int = TextSticker.LimitAbleEdit

            /**
             * 审核ID
             */
            override var auditId: String = ""

            fun updateProperty(property: TextProperty) {
                LogWrapper.info("ColorTextSticker", "[updateProperty] property=$property")
                mutableFlow.value = property
            }

            /**
             * Leaves out the current property, textDir and the colors, so these do not appear in
             * logs.
             */
            override fun toString(): String {
                return "ColorTextSticker(effectId=$effectId, name='$name', localDir='$localDir" +
                    "', stickerText=$stickerText" +
                    ", " +
                    " auditId=$auditId" +
                    ",startTime=$startTime" +
                    ", location=$location" +
                    ", textStickerItem=$textStickerItem" +
                    ")"
            }

        }

        /**
         * 多文本
         *
         */
        data class MultiTextSticker(override val effectId: Int,
                                    override val name: String,
                                    override val localDir: String,
                                    val textItemFirst: MultiTextItem,
                                    val textItemSecond: MultiTextItem) : TextSticker() {

            /**
             * Kept nullable and read through colors, which gives an empty list in place of null.
             */
            var colorList: List<StickerTextColor>? = null

            val colors: List<StickerTextColor>
                get() {
                    return colorList ?: emptyList()
                }

            var textColor: StickerTextColor? = null

            override var auditId: String = ""

            /**
             * Body property, so it is not part of this data class's equals or copy, which use only
             * the id, name, directory and the two text items.
             */
            override var location: StickerLocation = StickerLocation()

            /**
             * Same edit limit default as the other text stickers, changed per instance.
             */
            var limit: Int = TextSticker.LimitAbleEdit

            /**
             * Logs both text items but not the colors or the chosen textColor.
             */
            override fun toString(): String {
                return "MultiTextSticker(" +
                    "effectId=$effectId, name='$name', localDir='$localDir" +
                    "' , location=$location" +
                    " , auditId=$auditId" +
                    ",startTime=$startTime" +
                    ",textItemFirst=$textItemFirst" +
                    ",textItemSecond=$textItemSecond" +
                    ")"
            }
        }

        /**
         * Internal, so the constant is visible across the module as the one default edit limit for
         * all three text sticker kinds.
         */
        companion object {

            /**
             * 默认的编辑次数上限
             */
            internal const val LimitAbleEdit = 10
        }
    }
}

/**
 * 是否为图片贴纸
 */
fun StickerEffect.isImageSticker(): Boolean = this is StickerEffect.ImageSticker

/**
 * 是否为文字贴纸: an effect of the catalogue's text sticker group
 */
fun ServerEffect.isTextSticker(): Boolean = groupBid == "textsticker"
