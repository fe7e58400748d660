/*
 * Lists the two beauty types, each paired with a fixed string code.
 */
package com.duowan.basesdk.app

/**
 * 美颜枚举
 */
enum class BeautyType(
    val typeString: String
){
    YYCAMPRO("1"),
    MIAOYAN("2")

}
