/*
 * Holds the settings of the pick in one static instance that is replaced, not cleared.
 * getCleanInstance swaps in a fresh spec with every field at its default and marks it enabled,
 * while reset swaps in a fresh one left disabled. Code that kept the object from getInstance
 * across a reset still sees the old one, so readers should fetch it again each time they need it.
 */
package com.yy.mobile.gc.photopick.internal.entity

import com.yy.mobile.gc.photopick.MimeType
import com.yy.mobile.gc.photopick.compress.CompressConfig
import com.yy.mobile.gc.photopick.edit.EditConfig
import com.yy.mobile.gc.photopick.engine.ImageEngine
import com.yy.mobile.gc.photopick.filter.Filter
import com.yy.mobile.gc.photopick.launcher.GalleryLauncher
import com.yy.mobile.gc.photopick.launcher.Launcher
import com.yy.mobile.gc.photopick.listener.OnCheckedListener
import com.yy.mobile.gc.photopick.listener.OnSelectedListener
import com.yy.mobile.gc.photopick.listener.YYImageInterceptor
import com.yy.mobile.gc.photopick.result.ResultCallBack

/**
 * The one pick in progress: SelectionCreator fills it, the launchers and the result fragment read it,
 * and reset() clears it once the result is delivered.
 */
class SelectionSpec {
    var mimeTypeSet: Set<MimeType> = MimeType.ofImage()
    var mediaTypeExclusive = true
    var showPreview = true
    var showSingleMediaType = false
    var clickPreview = false
    var doubleClickPreview = false
    var originalEnable = false
    var showCheckBox = false
    var spanCount = 3
    var themeId = 0
    var thumbnailScale = 0.5f
    var filters: MutableList<Filter>? = null
    var enableVideo = false
    var enableCamera = false
    var enableMultiSelect = false
    var visibleCount = false
    /**
     * With countable set, the preview's check mark shows the item's place in the order of checking
     * instead of a plain tick.
     */
    @JvmField
    var countable = false
    var compressConfig: CompressConfig? = null
    var editConfig: EditConfig? = null
    var enableEdit = false
    var resultCallBack: ResultCallBack? = null
    var gridSize = 0
    var imageEngine: ImageEngine? = null
    var launcher: Launcher = GalleryLauncher()
    var videoSize = 0
    /**
     * A value above 0 caps the whole pick; at 0 or below, the preview uses the sum of
     * maxImageSelectable and maxVideoSelectable.
     */
    var maxSelectable = 1
    var maxImageSelectable = 0
    var maxVideoSelectable = 0
    var allowCapture = false
    /**
     * The preview passes this value straight to setRequestedOrientation, where -1 means
     * unspecified.
     */
    var orientation = -1
    var checkedListener: OnCheckedListener? = null
    var selectedListener: OnSelectedListener? = null
    var interceptor: YYImageInterceptor? = null
    var cameraInterceptor: YYImageInterceptor? = null

    /** Set for the pick that a SelectionCreator starts; a spec reset after its result is not. */
    @JvmField
    var enabled = false

    companion object {
        private var instance = SelectionSpec()

        @JvmStatic
        fun getInstance(): SelectionSpec = instance

        @JvmStatic
        fun getCleanInstance(): SelectionSpec {
            reset()
            instance.enabled = true
            return instance
        }

        @JvmStatic
        fun reset() {
            instance = SelectionSpec()
        }
    }
}
