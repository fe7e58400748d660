package com.yy.mobile.gc.photopick.listener

/**
 * Told at once when the user selects or unselects an item; set with SelectionCreator.selectedListener.
 */
interface OnSelectedListener
