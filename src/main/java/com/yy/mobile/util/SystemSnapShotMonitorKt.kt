/*
 * Log tag for the screenshot monitor, shared at package level.
 */
package com.yy.mobile.util

val TAG = "SystemSnapShotMonitor"
