package tv.athena.util.valid

/**
 * Tells blank text (null, empty or only white space) apart.
 */
object BlankUtil {
    @JvmStatic
    fun isBlank(text: CharSequence?): Boolean = text == null || text.isBlank()
}
