/*
 * Thread choices a task returns from getThreadMode; MAIN is the default.
 */
package com.yy.luoxi.startup

enum class ThreadMode {
    MAIN,
    BACKGROUND
}
