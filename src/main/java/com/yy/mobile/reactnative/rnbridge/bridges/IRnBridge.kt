/*
 * Common contract for bridges; release frees whatever a bridge holds.
 */
package com.yy.mobile.reactnative.rnbridge.bridges

interface IRnBridge {
    fun release()
}
