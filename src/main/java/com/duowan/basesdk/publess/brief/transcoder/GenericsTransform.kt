package com.duowan.basesdk.publess.brief.transcoder

/**
 * 泛型转换接口
 * 可无惧泛型类型擦除问题，指定反射 class 进行指定类型转换
 */
interface GenericsTransform {
    /**
     * 获取指定类型
     */
    fun <TYPE> getTyped(clazz: Class<TYPE>): TYPE?

    /**
     * 获取指定类型集合
     */
    fun <TYPE> getTypedList(clazz: Class<TYPE>): List<TYPE>?
}
