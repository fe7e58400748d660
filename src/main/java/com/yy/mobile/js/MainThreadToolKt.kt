/*
 * Holds the factory for main-thread tools, defaulting to a Handler-backed implementation.
 */
package com.yy.mobile.js

var toMainThreadGenerator: () -> IToMainThread = { DefaultToMainThread() }
