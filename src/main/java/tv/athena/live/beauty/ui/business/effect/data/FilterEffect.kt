/*
 * Describes the selectable beauty effects as a sealed hierarchy: a plain filter, a filter combined
 * with makeup, and makeup alone. Each variant keeps its intensity in two state flows: a slider
 * flow that records every update, and a value flow that follows the slider only while no fixed
 * value is set and it has not been changed apart from the slider. Each instance also stamps a
 * start time when it is built. That start time is part of equals and hashCode, so resetting it
 * makes an instance unequal to its earlier self.
 */
package tv.athena.live.beauty.ui.business.effect.data

import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.videoeffect.api.EffectFile

sealed interface FilterEffect {
    val effectId: Int
    val name: String

    // 记录每个特效开始显示的时间
    val startTime: Long

    /**
     * In every implementation shown, this changes the result of equals and hashCode, so an
     * instance should not be re-timed while it is a key in a hash set or map.
     */
    fun setStartTime(startTime: Long)

    fun resetStartTime()

    /**
     * 通用滤镜
     */
    data class CommonEffect(
        override val effectId: Int,
        override val name: String,
        val filterEffectFile: EffectFile
    ) : FilterEffect {
        // Effective intensity, which starts at 0.6 like the slider; updateValue, setValue and
        // fixValue write it.
        internal val valueFlow = MutableStateFlow(0.6f)
        private val sliderFlow = MutableStateFlow(0.6f)
        // When this is non-null, updateValue only moves the slider and leaves valueFlow alone.
        internal var fixedValue: Float? = null

        // 记录上次更新前的UI值，只有相等的情况会更新UI
        private var lastValue = 0.6f

        fun getSliderFlow(): MutableStateFlow<Float> {
            return sliderFlow
        }

        fun getValueFlow(): MutableStateFlow<Float> {
            return valueFlow
        }

        fun getFixedValue(): Float? {
            return fixedValue
        }

        // Only stores the flag and does not write valueFlow, unlike fixValue; after clearing it,
        // updateValue drives valueFlow again only if valueFlow still equals lastValue.
        fun setFixedValue(fixedValue: Float?) {
            this.fixedValue = fixedValue
        }

        // For example, with lastValue and valueFlow both 0.6, updateValue(0.8) moves both flows to
        // 0.8. After setValue(0.3), updateValue(0.9) moves only the slider, because 0.3 is not
        // 0.8, and lastValue becomes 0.9.
        fun updateValue(value: Float) {
            sliderFlow.value = value
            if (fixedValue == null && valueFlow.value == lastValue) {
                valueFlow.value = value
            }
            // Recorded even when valueFlow was skipped, so the next call compares against the
            // latest slider value, not the last value pushed.
            lastValue = value
        }

        // Leaves lastValue and fixedValue unchanged, so a value set here stops later updateValue
        // calls from overriding it until the two happen to match again.
        fun setValue(value: Float) {
            valueFlow.value = value
        }

        // Pins and publishes in one step, so later updateValue calls cannot replace this value
        // until the fixed value is cleared.
        fun fixValue(value: Float) {
            fixedValue = value
            valueFlow.value = value
        }

        override fun setStartTime(startTime: Long) {
            startTimeMillis = startTime
        }

        // Set when the instance is built. Because copy() runs the constructor, a copy gets a new
        // time and fresh default flows rather than the source's state.
        private var startTimeMillis: Long = System.currentTimeMillis()

        override val startTime: Long
            get() = startTimeMillis

        override fun resetStartTime() {
            setStartTime(System.currentTimeMillis())
        }

        // 开始时间也参与比较
        override fun equals(other: Any?): Boolean {
            // Compares the constructor properties and the start time only; the flows, the fixed
            // value and lastValue do not count, so two instances with different intensities can
            // still be equal.
            if (this === other) return true
            if (other !is CommonEffect) return false
            if (effectId != other.effectId) return false
            if (name != other.name) return false
            if (filterEffectFile != other.filterEffectFile) return false
            return startTime == other.startTime
        }

        // Uses the same fields as equals, folded with the usual multiplier of 31, so equal
        // instances hash alike.
        override fun hashCode(): Int {
            var result = effectId
            result = 31 * result + name.hashCode()
            result = 31 * result + filterEffectFile.hashCode()
            result = 31 * result + startTime.hashCode()
            return result
        }
    }

    /**
     * 美妆相关特效
     */
    sealed interface StyleUpEffect : FilterEffect {

        /**
         * 滤镜加美妆
         */
        data class FilterUpEffect(
            override val effectId: Int,
            override val name: String,
            val filterEffectFile: EffectFile,
            val makeUpEffectFile: EffectFile,
        ) : StyleUpEffect {

            /**
             * Two independent intensity channels: the filter part starts at 0.6 and the makeup
             * part starts at 0.5. Each channel has its own slider, fixed value and last value.
             */
            internal val effectValueFlow = MutableStateFlow(0.6f)
            internal val makeUpValueFlow = MutableStateFlow(0.5f)

            private val effectSliderFlow = MutableStateFlow(0.6f)
            private val makeUpSliderFlow = MutableStateFlow(0.5f)

            internal var effectFixedValue: Float? = null
            internal var makeUpFixedValue: Float? = null

            // 记录上次更新前的UI值，只有相等的情况会更新UI
            private var lastEffectValue = 0.6f
            private var lastMakeUpValue = 0.5f

            fun getEffectSliderFlow(): MutableStateFlow<Float> {
                return effectSliderFlow
            }

            fun getEffectValueFlow(): MutableStateFlow<Float> {
                return effectValueFlow
            }

            fun getMakeUpSliderFlow(): MutableStateFlow<Float> {
                return makeUpSliderFlow
            }

            fun getMakeUpValueFlow(): MutableStateFlow<Float> {
                return makeUpValueFlow
            }

            fun getEffectFixedValue(): Float? {
                return effectFixedValue
            }

            fun getMakeUpFixedValue(): Float? {
                return makeUpFixedValue
            }

            fun setEffectFixedValue(effectFixedValue: Float?) {
                this.effectFixedValue = effectFixedValue
            }

            fun setMakeUpFixedValue(makeUpFixedValue: Float?) {
                this.makeUpFixedValue = makeUpFixedValue
            }

            /**
             * Works like the single-channel updateValue but touches only the filter channel, so
             * pinning the makeup part does not stop this one from following its slider.
             */
            fun updateEffectValue(value: Float) {
                effectSliderFlow.value = value
                if (effectFixedValue == null && effectValueFlow.value == lastEffectValue) {
                    effectValueFlow.value = value
                }
                lastEffectValue = value
            }

            fun setEffectValue(value: Float) {
                effectValueFlow.value = value
            }

            /**
             * The makeup channel's counterpart, compared against lastMakeUpValue, which starts at
             * 0.5 to match the defaults of both makeup flows.
             */
            fun updateMakeUpValue(value: Float) {
                makeUpSliderFlow.value = value
                if (makeUpFixedValue == null && makeUpValueFlow.value == lastMakeUpValue) {
                    makeUpValueFlow.value = value
                }
                lastMakeUpValue = value
            }

            fun setMakeUpValue(value: Float) {
                makeUpValueFlow.value = value
            }

            /**
             * Pins only the filter channel; the makeup channel keeps following its own slider.
             */
            fun fixEffectValue(value: Float) {
                effectFixedValue = value
                effectValueFlow.value = value
            }

            fun fixMakeUpValue(value: Float) {
                makeUpFixedValue = value
                makeUpValueFlow.value = value
            }

            override fun setStartTime(startTime: Long) {
                startTimeMillis = startTime
            }

            private var startTimeMillis: Long = System.currentTimeMillis()

            override val startTime: Long
                get() = startTimeMillis

            override fun resetStartTime() {
                setStartTime(System.currentTimeMillis())
            }

            // 开始时间也参与比较
            override fun equals(other: Any?): Boolean {
                // Both effect files must match in addition to id, name and start time.
                if (this === other) return true
                if (other !is FilterUpEffect) return false
                if (effectId != other.effectId) return false
                if (name != other.name) return false
                if (filterEffectFile != other.filterEffectFile) return false
                if (makeUpEffectFile != other.makeUpEffectFile) return false
                return startTime == other.startTime
            }

            /**
             * Folds both files in the same order that equals checks them.
             */
            override fun hashCode(): Int {
                var result = effectId
                result = 31 * result + name.hashCode()
                result = 31 * result + filterEffectFile.hashCode()
                result = 31 * result + makeUpEffectFile.hashCode()
                result = 31 * result + startTime.hashCode()
                return result
            }
        }

        /**
         * 美妆
         */
        data class MakeUpEffect(
            override val effectId: Int,
            override val name: String,
            val effectFileList: List<EffectFile>
        ) : StyleUpEffect {
            /**
             * Makeup-only intensity starts at 0.5 in both flows, matching lastValue, so the first
             * updateValue passes straight through.
             */
            internal val valueFlow = MutableStateFlow(0.5f)
            private val sliderFlow = MutableStateFlow(0.5f)
            internal var fixedValue: Float? = null

            // 记录上次更新前的UI值，只有相等的情况会更新UI
            private var lastValue = 0.5f

            fun getSliderFlow(): MutableStateFlow<Float> {
                return sliderFlow
            }

            fun getValueFlow(): MutableStateFlow<Float> {
                return valueFlow
            }

            fun getFixedValue(): Float? {
                return fixedValue
            }

            fun setFixedValue(fixedValue: Float?) {
                this.fixedValue = fixedValue
            }

            /**
             * Same gating as the other channels: the slider always moves, and valueFlow follows
             * only when nothing is pinned and it still equals the previous slider value.
             */
            fun updateValue(value: Float) {
                sliderFlow.value = value
                if (fixedValue == null && valueFlow.value == lastValue) {
                    valueFlow.value = value
                }
                lastValue = value
            }

            fun setValue(value: Float) {
                valueFlow.value = value
            }

            /**
             * Pins and publishes together; calling setFixedValue(null) later lets the slider take
             * over again only once valueFlow matches lastValue.
             */
            fun fixValue(value: Float) {
                fixedValue = value
                valueFlow.value = value
            }

            override fun setStartTime(startTime: Long) {
                startTimeMillis = startTime
            }

            private var startTimeMillis: Long = System.currentTimeMillis()

            override val startTime: Long
                get() = startTimeMillis

            override fun resetStartTime() {
                setStartTime(System.currentTimeMillis())
            }

            // 开始时间也参与比较
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is MakeUpEffect) return false
                if (effectId != other.effectId) return false
                if (name != other.name) return false
                // List equality is element by element and depends on order, so the same files in a
                // different order make the effects unequal.
                if (effectFileList != other.effectFileList) return false
                return startTime == other.startTime
            }

            override fun hashCode(): Int {
                var result = effectId
                result = 31 * result + name.hashCode()
                result = 31 * result + effectFileList.hashCode()
                result = 31 * result + startTime.hashCode()
                return result
            }
        }
    }
}
