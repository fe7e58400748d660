/*
 * These extensions report whether a map has at least one entry whose key and value both match the
 * given types. One version uses reified is-checks and the other uses Class.isInstance. Both return
 * false for an empty map.
 */
package com.duowan.basesdk.publess.brief

inline fun <reified KEY, reified VALUE> Map<*, *>.hasNonNullEntry(): Boolean {
    val keys = this.keys
    if (keys.isEmpty()) {
        return false
    }

    for (key in keys) {
        if (key is KEY) {
            val value = this[key]
            if (value is VALUE) {
                return true
            }
        }
    }
    return false
}

fun Map<*, *>.hasEntryOfType(keyClazz: Class<*>, valueClazz: Class<*>): Boolean {
    val keys = this.keys
    if (keys.isEmpty()) {
        return false
    }

    for (key in keys) {
        // Class.isInstance is false for null, so null keys or values never match here.
        if (keyClazz.isInstance(key) && valueClazz.isInstance(this[key])) {
            return true
        }
    }
    return false
}
