package com.yy.mobile.gc.photopick

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.StyleRes
import androidx.fragment.app.FragmentActivity
import com.yy.mobile.gc.photopick.compress.CompressConfig
import com.yy.mobile.gc.photopick.edit.EditConfig
import com.yy.mobile.gc.photopick.engine.ImageEngine
import com.yy.mobile.gc.photopick.filter.Filter
import com.yy.mobile.gc.photopick.internal.entity.SelectionSpec
import com.yy.mobile.gc.photopick.launcher.CameraLauncher
import com.yy.mobile.gc.photopick.launcher.GalleryLauncher
import com.yy.mobile.gc.photopick.launcher.NoPermissionLauncher
import com.yy.mobile.gc.photopick.launcher.PreviewLauncher
import com.yy.mobile.gc.photopick.listener.OnCheckedListener
import com.yy.mobile.gc.photopick.listener.OnSelectedListener
import com.yy.mobile.gc.photopick.listener.YYImageInterceptor
import com.yy.mobile.gc.photopick.result.ActivityLifecycleListenerFragment
import com.yy.mobile.gc.photopick.result.ResultCallBack

/**
 * Fluent builder: each setter writes one field of the spec and returns this, so calls chain, and a
 * later call to the same setter overwrites the earlier value.
 */
class SelectionCreator(
        private val mYYImageEngin: YYImageEngine,
        mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean) {
    private val spec: SelectionSpec = SelectionSpec.getCleanInstance()
    fun showPreviewButton(showPreview: Boolean): SelectionCreator {
        spec.showPreview = showPreview
        return this
    }

    fun clickPreview(enable: Boolean): SelectionCreator {
        spec.clickPreview = enable
        return this
    }

    fun doubleClickPreview(enable: Boolean): SelectionCreator {
        spec.doubleClickPreview = enable
        return this
    }

    fun originalEnable(enable: Boolean): SelectionCreator {
        spec.originalEnable = enable
        return this
    }

    fun showCheckBox(show: Boolean): SelectionCreator {
        spec.showCheckBox = show
        return this
    }

    fun showSingleMediaType(showSingleMediaType: Boolean): SelectionCreator {
        spec.showSingleMediaType = showSingleMediaType
        return this
    }

    /**
     * span count for gallery grid
     *
     * @param spanCount Target span count
     * @return [SelectionCreator] for fluent API.
     */
    fun spanCount(spanCount: Int): SelectionCreator {
        // Zero or negative counts throw IllegalArgumentException before the spec is touched.
        require(spanCount >= 1) { "spanCount cannot be less than 1" }
        spec.spanCount = spanCount
        return this
    }

    /**
     * set themeId for PhotoPicker's UI
     *
     * @param themeId Target theme id
     * @return [SelectionCreator] for fluent API.
     */
    fun theme(@StyleRes themeId: Int): SelectionCreator {
        spec.themeId = themeId
        return this
    }

    /**
     * must be greater than zero and less than or equal to one.
     *
     * @param scale target scale
     * @return [SelectionCreator]
     */
    fun thumbnailScale(scale: Float): SelectionCreator {
        // Accepts the range (0, 1]: 0.5 and 1.0 pass, while 0 and 1.01 throw
        // IllegalArgumentException.
        require(!(scale <= 0f || scale > 1f)) { "Thumbnail scale must be between (0.0, 1.0]" }
        spec.thumbnailScale = scale
        return this
    }

    /**
     * Add filter to filter each selected item.
     *
     * @param filter [Filter]
     * @return [SelectionCreator] for fluent API.
     */
    fun addFilter(filter: Filter): SelectionCreator {
        // The list is created on first use; later calls append, and adding the same filter twice
        // keeps both entries.
        if (spec.filters == null) spec.filters = ArrayList()
        spec.filters!!.add(filter)
        return this
    }

    fun enableVideo(enable: Boolean): SelectionCreator {
        spec.enableVideo = enable
        return this
    }

    fun enableCamera(enable: Boolean): SelectionCreator {
        spec.enableCamera = enable
        return this
    }

    fun multiSelect(enable: Boolean): SelectionCreator {
        spec.enableMultiSelect = enable
        return this
    }

    fun visibleCount(visible: Boolean): SelectionCreator {
        spec.visibleCount = visible
        return this
    }

    fun compress(compressConfig: CompressConfig): SelectionCreator {
        spec.compressConfig = compressConfig
        return this
    }

    /**
     * Whether to count the selected photos.
     */
    fun countable(countable: Boolean): SelectionCreator {
        spec.countable = countable
        return this
    }

    fun editConfig(config: EditConfig): SelectionCreator {
        spec.editConfig = config
        return this
    }

    fun editEnable(enable: Boolean): SelectionCreator {
        spec.enableEdit = enable
        return this
    }

    /**
     * Not part of the fluent chain because it returns Unit. The callback is stored even when the
     * activity is not a FragmentActivity, in which case no fragment is added.
     */
    fun forResult(callBack: ResultCallBack? = null) {
        spec.resultCallBack = callBack
        val activity = mYYImageEngin.getActivity()
        if (activity != null && activity is FragmentActivity) {
            val fragmentManager = activity.supportFragmentManager
            val fragment = ActivityLifecycleListenerFragment.findFragment(fragmentManager)
            // Removing any earlier listener fragment first keeps repeated calls from leaving two
            // of them attached. commitAllowingStateLoss lets this run after the activity state is
            // saved.
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
            fragmentManager.beginTransaction()
                    .add(ActivityLifecycleListenerFragment(), "ResultFragment")
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Grid item size.
     *
     * @param size grid size.
     * @return [SelectionCreator] for fluent API.
     */
    fun gridSize(size: Int): SelectionCreator {
        spec.gridSize = size
        return this
    }

    /**
     * sets the image engine
     */
    fun imageEngine(imageEngine: ImageEngine?): SelectionCreator {
        spec.imageEngine = imageEngine
        return this
    }

    /**
     * will just launch camera
     */
    fun captureOnly(): SelectionCreator {
        // captureOnly, albumOnly, launchAutoSelect(true) and preview all replace spec.launcher, so
        // the last one called wins.
        spec.launcher = CameraLauncher()
        return this
    }

    /**
     * will just launch gallery
     */
    fun albumOnly(): SelectionCreator {
        spec.launcher = GalleryLauncher()
        return this
    }

    /**
     * uses [NoPermissionLauncher] when only one item is selectable, [GalleryLauncher] otherwise
     */
    fun launchAutoSelect(autoSelectLauncher: Boolean): SelectionCreator {
        if (!autoSelectLauncher) return this
        // Reads maxSelectable as it is at call time, so call this after maxSelectable. After
        // maxImageAndVideoSelectable the value is -1, which selects GalleryLauncher.
        if (spec.maxSelectable == 1) {
            spec.launcher = NoPermissionLauncher()
        } else {
            spec.launcher = GalleryLauncher()
        }
        return this
    }

    /**
     * preview picture
     *
     * @param path       select media paths
     * @param startIndex the first show media index
     */
    fun preview(path: List<String>, startIndex: Int = 0): SelectionCreator {
        spec.launcher = PreviewLauncher(path, startIndex)
        return this
    }

    /**
     * Size limit of selectable videos.
     *
     * @param size video size limit
     * @return [SelectionCreator] for fluent API.
     */
    fun videoSize(size: Int): SelectionCreator {
        spec.videoSize = size
        return this
    }

    /**
     * Maximum selectable number.
     *
     * @param maxSelectable Maximum selectable number.
     * @return [SelectionCreator] for fluent API.
     */
    fun maxSelectable(maxSelectable: Int): SelectionCreator {
        require(maxSelectable >= 1) { "maxSelectable must be greater than or equal to one" }
        // Throws IllegalStateException once separate limits are set. For example,
        // maxImageAndVideoSelectable(9, 1) followed by maxSelectable(3) fails. The reverse order
        // is allowed.
        check(!(spec.maxImageSelectable > 0 || spec.maxVideoSelectable > 0)) { "already set maxImageSelectable and maxVideoSelectable" }
        spec.maxSelectable = maxSelectable
        return this
    }

    /**
     * Maximum image selectable number and maximum video selectable number.
     */
    fun maxImageAndVideoSelectable(maxImageSelectable: Int, maxVideoSelectable: Int): SelectionCreator {
        require(!(maxImageSelectable < 1 || maxVideoSelectable < 1)) { "max selectable must be greater than or equal to one" }
        // -1 marks the combined limit as unused while the separate image and video limits apply.
        spec.maxSelectable = -1
        spec.maxImageSelectable = maxImageSelectable
        spec.maxVideoSelectable = maxVideoSelectable
        return this
    }

    fun allowCapture(enable: Boolean): SelectionCreator {
        spec.allowCapture = enable
        return this
    }

    /**
     * Screen orientation of the picker.
     */
    fun orientation(orientation: Int): SelectionCreator {
        spec.orientation = orientation
        return this
    }


    /**
     * Listener for the checked state.
     *
     * @param listener [OnCheckedListener]
     * @return [SelectionCreator] for fluent API.
     */
    fun checkedListener(listener: OnCheckedListener?): SelectionCreator {
        spec.checkedListener = listener
        return this
    }

    /**
     * Listener for callback immediately when user select or unselect something.
     *
     * @param listener [OnSelectedListener]
     * @return [SelectionCreator] for fluent API.
     */
    fun selectedListener(listener: OnSelectedListener?): SelectionCreator {
        spec.selectedListener = listener
        return this
    }

    fun interceptor(interceptor: YYImageInterceptor): SelectionCreator {
        spec.interceptor = interceptor
        return this
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ScreenOrientation

    /**
     * Kotlin runs initializers in textual order, so spec already exists when this block runs. The
     * -1 orientation stays unless orientation() is called.
     */
    init {
        spec.mimeTypeSet = mimeTypes
        spec.mediaTypeExclusive = mediaTypeExclusive
        spec.orientation = -1
    }
}
