/*
 * Sends any source object to a registered DefaultDataTranscoder whose isSupported accepts it, and
 * returns that transcoder's BriefObject, or null when no transcoder matches.
 */
package com.duowan.basesdk.publess.brief.transcoder

import com.duowan.basesdk.publess.brief.BriefObject

class AnyTranscoder : DefaultDataTranscoder<Any> {
    override val typePair: Pair<Class<Any>, Class<BriefObject>> = Any::class.java to BriefObject::class.java
    /**
     * Because this is a HashSet, an instance added twice is kept once, and the lookup order
     * follows hash iteration rather than the order of registration.
     */
    private val transcoders: MutableSet<DefaultDataTranscoder<out Any?>> = HashSet()

    /**
     * 添加转换器
     */
    fun addTranscoder(transcoder: DefaultDataTranscoder<out Any?>) {
        transcoders.add(transcoder)
    }

    @Suppress("UNCHECKED_CAST")
    override fun transcode(source: Any): BriefObject? =
        (transcoders.firstOrNull { it.isSupported(source) } as DefaultDataTranscoder<Any>?)?.transcode(source)
}
