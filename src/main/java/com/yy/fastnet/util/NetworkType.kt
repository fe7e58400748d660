/*
 * Sealed base type whose cases are singleton objects. Values can be compared by identity.
 */
package com.yy.fastnet.util

sealed class NetworkType {

}
