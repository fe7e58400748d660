package tv.athena.annotation

/**
 * Marks a subscriber's method that Sly calls with the message class its parameter names.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class MessageBinding
