/*
 * Shared placeholders, created lazily, handed out for missing entries, as in BriefObject.get.
 */
package com.duowan.basesdk.publess.brief

object BriefNull {

    private val elementLazy = lazy { BriefElement.create<Any?>(null) }
    private val objLazy = lazy { BriefObject() }

    val ele: BriefElement<*>
        get() = elementLazy.value

    val obj: BriefObject
        get() = objLazy.value
}
