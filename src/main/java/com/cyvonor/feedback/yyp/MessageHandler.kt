package com.cyvonor.feedback.yyp

/**
 * Marks a YYHandler method that receives the events of one message id.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class MessageHandler(val message: Int)
