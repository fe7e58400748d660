/*
 * Unchecked exception for scheduler failures, built from a message, a cause, or both.
 */
package com.yy.dorlania.startup

class SchedulerException : RuntimeException {

    constructor(message: String?) : super(message)
    constructor(cause: Throwable?) : super(cause)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
}
