/*
 * Unchecked exception carrying a message and an optional cause.
 */
package com.duowan.basesdk.publess.brief

class BriefException : RuntimeException {
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
}
