package com.duowan.basesdk.publess.brief

/**
 * Placeholders created on first use and shared by every caller, so changing them affects everyone.
 */
object BriefNull {

    private val elementLazy = lazy { BriefElement.create<Any?>(null) }
    private val objLazy = lazy { BriefObject() }

    fun getElement(): BriefElement<*> {
        return elementLazy.value
    }

    fun getObj(): BriefObject {
        return objLazy.value
    }
}
