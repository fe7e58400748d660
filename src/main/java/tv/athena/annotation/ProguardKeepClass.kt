package tv.athena.annotation

/**
 * Keeps the class and its members from shrinking (it is read by reflection, e.g. as JSON).
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class ProguardKeepClass
