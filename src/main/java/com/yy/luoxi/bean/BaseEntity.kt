/*
 * Serializable open base class; LoadResult extends it so its values can be serialized.
 */
package com.yy.luoxi.bean

import java.io.Serializable

open class BaseEntity : Serializable
