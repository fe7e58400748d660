/*
 * Exposes MarqueeContainer to React Native as BVMarqueeContainer. Props arrive through the
 * generated delegate and its interface as Doubles, and each setter converts them and forwards them
 * to the container. Because updateAnimation runs after each batch of prop updates, autoPlay
 * changes take effect only after the delays, speed and widths in the same batch are already
 * stored.
 */
package com.yy.mobile.reactnativeyyui.marquee

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.BVMarqueeContainerManagerDelegate
import com.facebook.react.viewmanagers.BVMarqueeContainerManagerInterface
import com.facebook.react.views.view.ReactViewGroup
import com.facebook.react.views.view.ReactViewManager

class MarqueeContainerManager : ReactViewManager(), BVMarqueeContainerManagerInterface<ReactViewGroup> {
    /**
     * The delegate maps incoming prop names to the interface setters below, and getDelegate hands
     * it to React Native.
     */
    private val mDelegate = BVMarqueeContainerManagerDelegate<ReactViewGroup, MarqueeContainerManager>(this)

    public override fun getDelegate(): ViewManagerDelegate<ReactViewGroup> {
        return mDelegate
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(context: ThemedReactContext): ReactViewGroup {
        return MarqueeContainer(context)
    }

    /**
     * Runs once after every prop in the update has been set, so the start or stop decision sees
     * the complete new configuration.
     */
    override fun onAfterUpdateTransaction(marqueeContainer: ReactViewGroup) {
        super.onAfterUpdateTransaction(marqueeContainer)
        (marqueeContainer as? MarqueeContainer)?.updateAnimation()
    }

    @ReactProp(name = "autoPlay")
    override fun setAutoPlay(marqueeContainer: ReactViewGroup, autoPlay: Boolean) {
        (marqueeContainer as? MarqueeContainer)?.setAutoPlay(autoPlay)
    }

    @ReactProp(name = "calcChildWidth")
    override fun setCalcChildWidth(marqueeContainer: ReactViewGroup, width: Double) {
        (marqueeContainer as? MarqueeContainer)?.setCalcChildWidth(width)
    }

    @ReactProp(name = "firstDelay")
    override fun setFirstDelay(marqueeContainer: ReactViewGroup, firstDelay: Double) {
        (marqueeContainer as? MarqueeContainer)?.setFirstDelay(firstDelay.toLong())
    }

    /**
     * toInt truncates, so 2.7 becomes 2 cycles. A value of 0 loops forever.
     */
    @ReactProp(name = "repeatCount")
    override fun setRepeatCount(marqueeContainer: ReactViewGroup, repeatCount: Double) {
        (marqueeContainer as? MarqueeContainer)?.setRepeatCount(repeatCount.toInt())
    }

    @ReactProp(name = "repeatSpacer")
    override fun setRepeatSpacer(marqueeContainer: ReactViewGroup, repeatSpacer: Double) {
        (marqueeContainer as? MarqueeContainer)?.setRepeatSpacer(repeatSpacer.toInt())
    }

    /**
     * Truncated to whole px per second before it is divided into px/ms.
     */
    @ReactProp(name = "speed")
    override fun setSpeed(marqueeContainer: ReactViewGroup, speed: Double) {
        (marqueeContainer as? MarqueeContainer)?.setSpeed(speed.toInt())
    }

    @ReactProp(name = "startDelay")
    override fun setStartDelay(marqueeContainer: ReactViewGroup, startDelay: Double) {
        (marqueeContainer as? MarqueeContainer)?.setStartDelay(startDelay.toLong())
    }

    companion object {

        const val REACT_CLASS = "BVMarqueeContainer"

        const val TAG = "MarqueeContainerManager"
    }
}
