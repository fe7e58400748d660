/*
 * Shows a three-gear camera zoom control over the preview and keeps it in step with a
 * CameraZoomViewModel. A view model exists only when both a component context and a focus view
 * model are passed in. Once the view is created, four collectors read its flows: enabled shows or
 * hides the whole control and attaches or detaches a pinch detector on the touch layout; visible
 * toggles the gear row; zoomLevel writes the live factor into the selected gear's label; gear
 * highlights the selected label and dot. Taps on the labels go back through selectGear, and the
 * resulting gear change returns through the flows to restyle the views.
 */
package tv.athena.live.beauty.ui.zoom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.component.focus.R
import tv.athena.live.beauty.core.LiveBeautyKit
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.liveBeautyKit
import tv.athena.live.beauty.component.common.resourceAdapter

/**
 * All constructor parameters default to null, so a no-argument constructor exists; an instance
 * built that way has no view model and shows the inflated layout without listeners or collectors.
 */
class CameraZoomFragment(
    private val touchLayout: PreviewTouchLayout? = null,
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: FocusComponentViewModel? = null,
) : Fragment() {

    companion object {
        const val TAG = "CameraZoomFragment"
    }

    // Without a component context or focus view model the fragment works without a view model.
    private val viewModelLazy: Lazy<CameraZoomViewModel?> =
        if (componentViewModel != null && componentContext != null) {
            // Scopes the view model to this fragment's own ViewModelStore, so it lives as long as
            // the fragment and not the activity.
            val ownerProducer = { this }
            createViewModelLazy(
                CameraZoomViewModel::class,
                { ownerProducer().viewModelStore },
                factoryProducer = {
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            // The non-null assertions hold because this factory is only built
                            // inside the null check above; modelClass is ignored and a
                            // CameraZoomViewModel is always returned.
                            return CameraZoomViewModel(componentContext!!, componentViewModel!!) as T
                        }
                    }
                }
            )
        } else {
            // Logged once per instance, during construction, under the tag "CommonExt" rather than
            // TAG.
            LogWrapper.w(
                "CommonExt",
                "[createNullableViewModel] fragment:" + javaClass.canonicalName + " null viewModel"
            )
            // A Lazy that reports itself already initialized and always yields null, so every
            // resolveViewModel() caller takes its null branch.
            object : Lazy<CameraZoomViewModel?> {
                override val value: CameraZoomViewModel?
                    get() = null

                override fun isInitialized(): Boolean = true
            }
        }

    /**
     * Both this and beautyKit are read once at construction and are null whenever componentContext
     * or its commonService is null.
     */
    private val resourceAdapter: ResourceAdapter? = componentContext?.commonService?.resourceAdapter

    private val beautyKit: LiveBeautyKit? = componentContext?.commonService?.liveBeautyKit

    init {
        LogWrapper.info(TAG, "new instance@" + hashCode())
    }

    /**
     * Built on first access, which happens the first time enabled emits true while zoom is
     * supported. If the listener is null or the fragment has no context at that moment, the lazy
     * caches null for the rest of the fragment's life.
     */
    private val scaleDetectorLazy: Lazy<ScaleGestureDetector?> = lazy {
        if (resolveViewModel()?.scaleListener != null) {
            context?.let {
                ScaleGestureDetector(it, resolveViewModel()!!.scaleListener).apply {
                    // Turns off double-tap-and-drag zooming, so only two-finger pinches reach the
                    // view model's listener.
                    isQuickScaleEnabled = false
                }
            }
        } else {
            null
        }
    }

    private fun resolveViewModel() = viewModelLazy.value

    private fun resolveScaleDetector() = scaleDetectorLazy.value

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The layout is inflated even without a view model, so the control's views exist in both
        // cases.
        return inflater.inflate(R.layout.camera_zoom, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every collector runs in the view lifecycle scope and is suspended while the view is
        // below STARTED, so view lookups happen only on a live view.
        resolveViewModel()?.let { vm ->

            viewLifecycleScope().launchWhenStarted { vm.enabled.collect { enabled ->
                if (enabled && vm.isZoomSupported) {
                    getView()?.findViewById<ConstraintLayout>(R.id.camera_zoom_root)?.let {
                        it.setViewVisible()
                    }
                    // The touch layout passes preview touches to this detector; clearing it in the
                    // other branch stops pinch zoom while the control is disabled or unsupported.
                    touchLayout?.cameraZoomDetectorProxy = resolveScaleDetector()
                    // Called on every true emission of enabled, not only the first.
                    CameraZoomTipUtil.showCameraZoomGuide(beautyKit)
                } else {
                    getView()?.findViewById<ConstraintLayout>(R.id.camera_zoom_root)?.let {
                        it.setViewGone()
                    }
                    touchLayout?.cameraZoomDetectorProxy = null
                }
            } }

            // Hides only the gear row; the root container's visibility is governed separately by
            // enabled.
            viewLifecycleScope().launchWhenStarted { vm.visible.collect { visible ->
                getView()?.findViewById<LinearLayout>(R.id.camera_zoom_gears)?.let {
                    if (visible) {
                        it.setViewVisible()
                    } else {
                        it.setViewGone()
                    }
                }
            } }

            // The selected gear's label shows the current level followed by "x", and the other two
            // fall back to their gearName, so only one label carries the live value at a time.
            viewLifecycleScope().launchWhenStarted { vm.zoomLevel.collect { zoomLevel ->
                val zoomText = "${zoomLevel}x"
                // Reads the gear's current value when the level is emitted rather than collecting
                // it, so the label chosen here follows whatever gear is set at that instant.
                when (vm.gear.value) {
                    CameraZoomRepository.ZoomGear.GEAR1 -> {
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear1)?.text = zoomText
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear2)?.text = CameraZoomRepository.ZoomGear.GEAR2.gearName
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear3)?.text = CameraZoomRepository.ZoomGear.GEAR3.gearName
                    }
                    CameraZoomRepository.ZoomGear.GEAR2 -> {
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear1)?.text = CameraZoomRepository.ZoomGear.GEAR1.gearName
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear2)?.text = zoomText
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear3)?.text = CameraZoomRepository.ZoomGear.GEAR3.gearName
                    }
                    CameraZoomRepository.ZoomGear.GEAR3 -> {
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear1)?.text = CameraZoomRepository.ZoomGear.GEAR1.gearName
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear2)?.text = CameraZoomRepository.ZoomGear.GEAR2.gearName
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear3)?.text = zoomText
                    }
                    else -> {

                    }
                }
            } }
            // Restyles all three labels and dots on each gear emission: the selected one gets the
            // selected color, a 36dp box and a 1.5x dot, while the others get the normal color,
            // 24dp and scale 1.
            viewLifecycleScope().launchWhenStarted { vm.gear.collect { gear ->
                when (gear) {
                    CameraZoomRepository.ZoomGear.GEAR1 -> {
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear1)?.run {
                            applyTextStyle(this, true)
                        }
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear2)?.run {
                            applyTextStyle(this, false)
                        }
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear3)?.run {
                            applyTextStyle(this, false)
                        }
                        getView()?.findViewById<View>(R.id.camera_zoom_gear1_dot)?.run {
                            applyScale(this, true)
                        }
                        getView()?.findViewById<View>(R.id.camera_zoom_gear2_dot)?.run {
                            applyScale(this, false)
                        }
                        getView()?.findViewById<View>(R.id.camera_zoom_gear3_dot)?.run {
                            applyScale(this, false)
                        }
                    }
                    CameraZoomRepository.ZoomGear.GEAR2 -> {
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear1)?.run {
                            applyTextStyle(this, false)
                        }
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear2)?.run {
                            applyTextStyle(this, true)
                        }
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear3)?.run {
                            applyTextStyle(this, false)
                        }
                        getView()?.findViewById<View>(R.id.camera_zoom_gear1_dot)?.run {
                            applyScale(this, false)
                        }
                        getView()?.findViewById<View>(R.id.camera_zoom_gear2_dot)?.run {
                            applyScale(this, true)
                        }
                        getView()?.findViewById<View>(R.id.camera_zoom_gear3_dot)?.run {
                            applyScale(this, false)
                        }
                    }
                    CameraZoomRepository.ZoomGear.GEAR3 -> {
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear1)?.run {
                            applyTextStyle(this, false)
                        }
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear2)?.run {
                            applyTextStyle(this, false)
                        }
                        getView()?.findViewById<TextView>(R.id.camera_zoom_gear3)?.run {
                            applyTextStyle(this, true)
                        }
                        getView()?.findViewById<View>(R.id.camera_zoom_gear1_dot)?.run {
                            applyScale(this, false)
                        }
                        getView()?.findViewById<View>(R.id.camera_zoom_gear2_dot)?.run {
                            applyScale(this, false)
                        }
                        getView()?.findViewById<View>(R.id.camera_zoom_gear3_dot)?.run {
                            applyScale(this, true)
                        }
                    }
                    else -> {

                    }
                }
            } }

            // Clicks only ask the view model for a new gear; the highlighting changes when the
            // gear flow emits, not here.
            getView()?.findViewById<TextView>(R.id.camera_zoom_gear3)?.setOnClickListener {
                vm.selectGear(CameraZoomRepository.ZoomGear.GEAR3)
            }
            getView()?.findViewById<TextView>(R.id.camera_zoom_gear2)?.setOnClickListener {
                vm.selectGear(CameraZoomRepository.ZoomGear.GEAR2)
            }
            getView()?.findViewById<TextView>(R.id.camera_zoom_gear1)?.setOnClickListener {
                vm.selectGear(CameraZoomRepository.ZoomGear.GEAR1)
            }
        }
    }

    /**
     * Scales the dot about its pivot without changing its layout size, so neighbouring views do
     * not move.
     */
    private fun applyScale(
        view: View,
        scale: Boolean,
    ) {
        if (scale) {
            view.scaleX = 1.5f
            view.scaleY = 1.5f
        } else {
            view.scaleX = 1.0f
            view.scaleY = 1.0f
        }
    }

    /**
     * Unlike applyScale, this changes the layout size, so the gear row is laid out again. A text
     * color is applied only when the resource adapter exists and returns a non-null color;
     * otherwise the label keeps its current color.
     */
    private fun applyTextStyle(view: TextView, scale: Boolean) {
        if (scale) {
            resourceAdapter?.selectedTextColor()?.let { view.setTextColor(it) }
            // Reassigning layoutParams, rather than only changing its fields, makes the view
            // request a new layout. This relies on the label already having layout params from
            // inflation.
            view.layoutParams = view.layoutParams.apply {
                width = 36.dpToPx()
                height = 36.dpToPx()
            }
        } else {
            resourceAdapter?.normalTextColor()?.let { view.setTextColor(it) }
            view.layoutParams = view.layoutParams.apply {
                width = 24.dpToPx()
                height = 24.dpToPx()
            }
        }
    }
}
