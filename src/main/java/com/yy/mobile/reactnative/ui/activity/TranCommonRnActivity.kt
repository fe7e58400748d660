/*
 * Subclasses CommonRnActivity without adding or changing any behavior.
 */
package com.yy.mobile.reactnative.ui.activity

class TranCommonRnActivity : CommonRnActivity()
