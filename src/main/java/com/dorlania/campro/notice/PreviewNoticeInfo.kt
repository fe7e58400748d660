/*
 * Immutable notice pairing an integer type with a nullable message.
 */
package com.dorlania.campro.notice

data class PreviewNoticeInfo(val type: Int, val msg: String?)
