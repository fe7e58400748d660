/*
 * Describes one effect as nested data classes: an EffectInfo holds a resource path, a duration and
 * three optional parameter sets, which are filter lists of FilterInfo→ParamInfo, a MixedConfig of
 * MixedParam entries, and V2 filter lists of FilterInfoV2→ParamInfoV2. Each level that has a
 * renderId defaults it to an empty string and keeps it as a var, so it can be filled in after
 * construction. The alias properties read and, where declared var, write the same backing fields.
 * ParamInfo and ParamInfoV2 can be copied with their two ids swapped.
 */
package tv.athena.live.videoeffect.api

/**
 * Generated equals and hashCode cover every constructor field, renderId included, so two effects
 * with the same effectId but different renderId are not equal.
 */
data class EffectInfo(
    var renderId: String = "",
    val effectId: String,
    val resPath: String,
    val duration: Long,
    val filterList: List<FilterInfo>?,
    val mixedConfig: MixedConfig?,
    val filterListV2: List<FilterInfoV2>?
) {

    // The names that the callers read: each stands for the field it names.
    var renderIdAlias: String
        get() = renderId
        set(value) { renderId = value }
    val effectIdAlias: String get() = effectId
    val filterListAlias: List<FilterInfo>? get() = filterList
    val mixedConfigAlias: MixedConfig? get() = mixedConfig

    /**
     * Leaves out renderId, resPath, duration and all three lists.
     */
    fun toShortString(): String {
        return "EffectInfo(effectId=$effectId)"
    }

    data class FilterInfo(
        var renderId: String = "",
        val effectId: String,
        val filterIndex: Int,
        val filterParams: List<ParamInfo>?
    ) {
        val filterIndexAlias: Int get() = filterIndex
        val filterParamsAlias: List<ParamInfo>? get() = filterParams
        /**
         * Ids are left out, so two FilterInfo that differ only in renderId or effectId print the
         * same yet are not equal.
         */
        override fun toString(): String {
            return "FilterInfo(filterIndex=$filterIndex, filterParams=$filterParams)"
        }
    }

    data class ParamInfo(
        var renderId: String = "",
        val effectId: String,
        val filterIndex: Int,
        val paramName: String,
        var value: Float = 0.0f,
        val delValue: Float,
        val minValue: Float,
        val maxValue: Float,
        var paramValue: ParamValue? = null
    ) {
        val filterIndexAlias: Int get() = filterIndex
        val effectIdAlias: String get() = effectId
        val paramNameAlias: String get() = paramName
        var valueAlias: Float
            get() = value
            set(v) { value = v }
        val delValueAlias: Float get() = delValue
        val minValueAlias: Float get() = minValue
        val maxValueAlias: Float get() = maxValue
        var paramValueAlias: ParamValue?
            get() = paramValue
            set(v) { paramValue = v }
        // Copy whose renderId and effectId trade places
        fun copyWithSwappedIds(): ParamInfo {
            // Arguments are positional, so effectId fills the renderId slot. For example, renderId
            // "r1" with effectId "e7" gives renderId "e7" and effectId "r1". The same paramValue
            // reference is passed on, so both objects share it.
            return ParamInfo(effectId, renderId, filterIndex, paramName, value, delValue, minValue, maxValue, paramValue)
        }

        override fun toString(): String {
            return "ParamInfo(name=$paramName, val=$value, del=$delValue, min=$minValue, max=$maxValue, paramValue=$paramValue, effectId=$effectId, renderId=$renderId)"
        }
    }

    /**
     * Tags the Any? fields of ParamValue, and nothing in this class checks that the stored values
     * match the tag.
     */
    enum class ValueType {
        Float,
        String,
        Color,
        Bool,
        UnKnow
    }

    data class ParamValue(
        val type: ValueType,
        val value: Any?,
        val delVal: Any? = null,
        val minValue: Any? = null,
        val maxValue: Any? = null
    )

    /**
     * defaultValue and mixedParams are vals, so only renderId can change after construction.
     */
    data class MixedConfig(
        var renderId: String = "",
        val effectId: String,
        val defaultValue: Float,
        val mixedParams: List<MixedParam>?
    ) {
        val defaultValueAlias: Float get() = defaultValue
        val mixedParamsAlias: List<MixedParam>? get() = mixedParams
    }

    data class MixedParam(
        val filterIndex: Int,
        val paramName: String,
        val defValue: Float,
        val maxValue: Float,
        val minValue: Float
    ) {
        val filterIndexAlias: Int get() = filterIndex
        val paramNameAlias: String get() = paramName
        val defValueAlias: Float get() = defValue
        val maxValueAlias: Float get() = maxValue
        val minValueAlias: Float get() = minValue

        /**
         * copy() builds a new instance through the constructor, so the copy's def starts at 0
         * again.
         */
        var def: Float = 0f // set after construction; not part of equals/hashCode

        override fun toString(): String {
            // Prints def, so two MixedParam that are equal can still print differently.
            return "MixedParam(filterIndex=$filterIndex, paramName='$paramName', defValue=$defValue, maxValue=$maxValue, minValue=$minValue, def=$def)"
        }
    }

    data class FilterInfoV2(
        var renderId: String = "",
        val effectId: String,
        val filterIndex: Int,
        val filterParams: List<ParamInfoV2>?
    ) {
        val filterIndexAlias: Int get() = filterIndex
        val filterParamsAlias: List<ParamInfoV2>? get() = filterParams
        override fun toString(): String {
            // Uses the same "FilterInfo(" prefix and ids-free format as FilterInfo.toString.
            return "FilterInfo(filterIndex=$filterIndex, filterParams=$filterParams)"
        }
    }

    /**
     * paramType is a plain Int beside an untyped value, and nothing here ties the two together.
     */
    data class ParamInfoV2(
        var renderId: String = "",
        val effectId: String,
        val filterIndex: Int,
        val paramName: String,
        val paramType: Int,
        var value: Any?
    ) {
        val filterIndexAlias: Int get() = filterIndex
        val effectIdAlias: String get() = effectId
        val paramNameAlias: String get() = paramName
        var valueAlias: Any?
            get() = value
            set(v) { value = v }
        // Copy whose renderId and effectId trade places
        fun copyWithSwappedIds(): ParamInfoV2 {
            // Swaps the ids positionally, as in ParamInfo; value is passed on by reference.
            return ParamInfoV2(effectId, renderId, filterIndex, paramName, paramType, value)
        }

        override fun toString(): String {
            // Unlike ParamInfo.toString, this output includes both ids.
            return "ColorParamInfo(name=$paramName, effectId=$effectId, renderId=$renderId paramType=$paramType value=$value)"
        }
    }
}
