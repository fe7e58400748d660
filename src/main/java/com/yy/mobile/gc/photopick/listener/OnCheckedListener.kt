package com.yy.mobile.gc.photopick.listener

/**
 * Told when the picker's "original" check changes; set with SelectionCreator.checkedListener.
 */
interface OnCheckedListener
