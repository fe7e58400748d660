/*
 * Five level numbers, each returned by a getter: debug 1, error 2, info 3, verbose 4, warn 5.
 */
package tv.athena.klog.api

object LogLevel {
    val warn
        get() = 5


    val error
        get() = 2


    val info
        get() = 3


    val debug
        get() = 1


    val verbose
        get() = 4

}
