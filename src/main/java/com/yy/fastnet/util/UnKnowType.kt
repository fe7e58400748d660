/*
 * Singleton NetworkType for connection types that match no known constant.
 */
package com.yy.fastnet.util

object UnKnowType : NetworkType()
