/*
 * Extensions that set up an EffectSeekBar. setUpProgress makes a 0 to 100 slider whose progress
 * callbacks reach the caller only while it is being dragged. bindEditEffectItem shows a
 * default-value dot for a few named parameters.
 */
package tv.athena.live.beauty.component.beauty.utils

import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem

public inline fun EffectSeekBar.setUpProgress(
    crossinline handleOnProgressChange: (progress: Int) -> Unit,
    crossinline handleOnProgressStop: () -> Unit = {}
) {
    callBackShowTips = null
    // This is set on start tracking and cleared on stop tracking, so onProgressChange calls
    // outside that pair are not forwarded.
    var isStartSlide = false
    setShowDotRate(false)
    setMaxAndMin(100, 0)
    setProgressChangeListener(object : EffectSeekBar.OnProgressChangeListener {
        override fun onStartTracking(progress: Int) {
            isStartSlide = true
        }
        override fun onProgressChange(progress: Int) {
            if (isStartSlide) {
                handleOnProgressChange.invoke(progress)
            }
        }
        override fun onStopTracking() {
            isStartSlide = false
            handleOnProgressStop.invoke()
        }
    })
}

public fun EffectSeekBar.bindEditEffectItem(data: EditEffectItem) {
    // Every edit item is a slider; the skin sliders show a dot at their default value.
    run {
        if (data.paramName == "ComplexionBalance"
            || data.paramName == "Opacity" || data.paramName == "alpha") {
            data.ofDefaultValue?.also {
                // The default is multiplied by 100 and truncated, e.g. 0.357 gives a dot at 35; a
                // null default hides the dot instead.
                setShowDotRate(true, (100 * it).toInt())
            } ?: setShowDotRate(false)
        } else {
            setShowDotRate(false)
        }
    }
}
