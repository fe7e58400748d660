package com.yy.mobile.kotlinex

import com.google.gson.Gson

/**
 * 使用 reified 泛型解决 parse 时泛型擦除的问题.
 * @param json json类型字符串.
 * @return 解析得到的实例.
 */
inline fun <reified T> Gson.fromJson(json: String?): T = this.fromJson(json, T::class.java)
