/*
 * Serializable base type for response models; it adds no members.
 */
package com.yy.mobile.http.rsp

import java.io.Serializable

open class BaseEntity : Serializable
