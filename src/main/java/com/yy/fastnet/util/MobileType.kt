/*
 * Singleton NetworkType for mobile connections.
 */
package com.yy.fastnet.util

object MobileType : NetworkType()
