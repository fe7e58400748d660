/*
 * Models the rows of a face-adjustment list as a closed family of item classes, each identified by
 * an integer itemType that a list adapter can switch on. Header rows (group item and group title)
 * carry an empty effect and ignore selection calls. Effect rows wrap a ServerEffect and set
 * isSelected by comparing a given id against the effect's id, and for topic and beauty rows also
 * against its topic name. Rows that track downloads start from effect.hasDownload and query the
 * shape cache again only while they are still marked as not downloaded.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.data.emptyServerEffect
import tv.athena.live.beauty.ui.business.effect.data.isEffectAvailable

/**
 * Being sealed, a `when` over the item classes declared here can be exhaustive without an else
 * branch.
 */
sealed interface IFaceItem {

    val itemType: Int

    val effect: ServerEffect

    var isSelected: Boolean


    /**
     * Each effect row overwrites isSelected from the given id, so calling this on every row clears
     * the rows that do not match; header rows leave their flag unchanged.
     */
    fun updateSelection(id: String)

    /**
     * True only for the two header kinds (types 1 and 5); every effect row type (0, 2, 3, 4, 6)
     * returns false.
     */
    fun isTitle() = itemType == TYPE_TOPIC_GROUP_ITEM || 
                   itemType == TYPE_TOPIC_GROUP_TITLE

    /**
     * The seven constants are distinct, running from 0 to 6, so each row class maps to its own
     * type value.
     */
    companion object {
        const val TYPE_FACE_EFFECT = 0

        const val TYPE_TOPIC_GROUP_ITEM = 1

        const val TYPE_TOPIC_EFFECT = 2

        const val TYPE_BEAUTY_EFFECT = 3

        const val TYPE_TOPIC_EFFECT_DOWNLOAD = 4

        const val TYPE_TOPIC_GROUP_TITLE = 5

        const val TYPE_INTELLIGENT_SHAPE_EFFECT = 6
    }

    class TopicGroupItem(val title: String) : IFaceItem {
        override val itemType: Int
            get() = TYPE_TOPIC_GROUP_ITEM
        /**
         * Header rows have no effect of their own; the getter calls emptyServerEffect() on every
         * read instead of storing a value.
         */
        override val effect: ServerEffect
            get() = emptyServerEffect()
        override var isSelected: Boolean = false
        override fun updateSelection(id: String) {
        }

        override fun toString(): String {
            return "TopicGroupItem(title:$title, effectName: ${effect.name})"
        }
    }

    class TopicGroupTitle(val title: String) : IFaceItem {
        override val itemType: Int
            get() = TYPE_TOPIC_GROUP_TITLE
        override val effect: ServerEffect
            get() = emptyServerEffect()
        override var isSelected: Boolean = false
        override fun updateSelection(id: String) {
        }

        override fun toString(): String {
            return "TopicGroupTitle(title:$title, effectName: ${effect.name})"
        }
    }

    class TopicEffectItem(override val effect: ServerEffect) : IFaceItem {
        override var isSelected: Boolean = false
        var isSelectedFlag: Boolean = false
        override val itemType: Int
            get() = TYPE_TOPIC_EFFECT
        override fun updateSelection(id: String) {
            // A match on either the numeric id as text (id "12" for an effect with id 12) or the
            // topic name counts, so several rows sharing one topicName can all become selected at
            // once.
            this.isSelected = (id == this.effect.id.toString()) || (id == this.effect.topicName)
        }

        override fun toString(): String {
            return "TopicEffectItem(effect: $effect, isSelected:$isSelected, isUsed:$isSelectedFlag)"
        }
    }

    /**
     * As a data class, equals, hashCode and copy use only the constructor's effect, not the
     * mutable flags declared in the body.
     */
    data class TopicEffectDownloadItem(override val effect: ServerEffect) : IFaceItem {
        override var isSelected: Boolean = false
        var isSelfFlag: Boolean = false
        /**
         * Set once from the effect's current download flag when the row is built; checkDownload is
         * what refreshes it.
         */
        var downloadState: DownLoadType = if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad
        override val itemType: Int = TYPE_TOPIC_EFFECT_DOWNLOAD

        override fun updateSelection(id: String) {
            this.isSelected = (id == this.effect.id.toString()) || (id == this.effect.topicName)
        }

        /**
         * Only a row still marked UnDownLoad re-queries the shape cache; once IsDownLoaded, the
         * state is never checked or reset here.
         */
        fun checkDownload() {
            if (this.downloadState == DownLoadType.UnDownLoad) {
                effect.checkHasDownLoad(EffectCacheType.Shape)
                this.downloadState = if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad
            }
        }

        override fun toString(): String {
            return "TopicEffectDownloadItem(effectName: ${effect.name}, isSelected:$isSelected, isUsed:$isSelfFlag)"
        }
    }

    class BeautyEffectItem(override val effect: ServerEffect) : IFaceItem {
        override var isSelected: Boolean = false
        var isSelectedFlag: Boolean = false
        override val itemType: Int
            get() = TYPE_BEAUTY_EFFECT
        override fun updateSelection(id: String) {
            this.isSelected = (id == this.effect.id.toString()) || (id == this.effect.topicName)
        }

        override fun toString(): String {
            return "BeautyEffectItem(effectName: ${effect.name},  isSelected:$isSelected, isUsed:$isSelectedFlag)"
        }
    }

    class IntelligentShapeEffectItem(
        override val effect: ServerEffect
    ) : IFaceItem {
        override var isSelected: Boolean = false
        var downloadState: DownLoadType = if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad

        override val itemType: Int
            get() = TYPE_INTELLIGENT_SHAPE_EFFECT

        override fun updateSelection(id: String) {
            // Unlike topic and beauty rows, only the effect id is matched here, never the topic
            // name.
            this.isSelected = (id == this.effect.id.toString())
        }

        fun checkDownload() {
            if (this.downloadState == DownLoadType.UnDownLoad) {
                effect.checkHasDownLoad(EffectCacheType.Shape)
                this.downloadState = if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad
            }
        }

        override fun toString(): String {
            return "IntelligentShapeEffectItem(effectName: ${effect.name},  isSelected:$isSelected)"
        }
    }

    class FaceEffectItem(override val effect: ServerEffect) : IFaceItem {

        override var isSelected: Boolean = false

        override val itemType: Int
            get() = TYPE_FACE_EFFECT

        var isUsed: Boolean = false

        /**
         * Recomputed from the effect on every read rather than cached.
         */
        val isAvailable
            get() = effect.isEffectAvailable()

        var isSelfVisible: Boolean = false
        var isSelf: Boolean = false
        var downloadState: DownLoadType = if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad

        override fun updateSelection(id: String) {
            // Matches by effect id only, so a topic name passed in selects no face row.
            this.isSelected = (id == effect.id.toString())
        }

        fun checkDownload() {
            if (downloadState == DownLoadType.UnDownLoad) {
                effect.checkHasDownLoad(EffectCacheType.Shape)
                downloadState = if (effect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad
            }
        }

        override fun toString(): String {
            return "FaceEffectItem(effectName: ${effect.name}, " +
                    "isSelf:$isSelf, selfVisible: $isSelfVisible, " +
                    " isUsed:$isUsed, " +
                    "isSelected:$isSelected, downloadState:$downloadState)"
        }
    }
}
