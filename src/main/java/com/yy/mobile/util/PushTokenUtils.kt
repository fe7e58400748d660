/*
 * Shared, duplicate-free list of push tokens; tokens exposes the live copy-on-write list, so
 * readers iterate a snapshot without locking.
 */
package com.yy.mobile.util

import java.util.concurrent.CopyOnWriteArrayList

class PushTokenUtils {
    companion object {
        private val TOKENS = CopyOnWriteArrayList<String>()

        val tokens: List<String>
            get() = TOKENS

        fun addToken(token:String) {
            if (!TOKENS.contains(token)) {
                TOKENS.addIfAbsent(token)
            }
        }
    }
}
