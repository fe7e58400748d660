package com.duowan.basesdk.publess.brief.transcoder

/**
 * 数据转换器, <Z> => <R>
 */
@Suppress("unused")
interface DataTranscoder<Z, R> {
    /**
     * 转换类型对
     */
    val typePair: Pair<Class<Z>, Class<R>>

    /**
     * 是否支持源数据
     * @param source 源数据
     */
    fun isSupported(source: Any): Boolean = typePair.first.isInstance(source)

    /**
     * 数据转换
     * @param source 源数据
     * @return 转换结果
     */
    fun transcode(source: Z): R?
}
