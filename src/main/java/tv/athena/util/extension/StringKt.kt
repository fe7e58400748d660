/*
 * Formats with args, returning the receiver unchanged when there are no args or formatting throws.
 */
@file:JvmName("StringKt")

package tv.athena.util.extension

fun String.format(vararg args: Any?): String = try {
    if (args.isEmpty()) this else String.format(this, *args)
} catch (e: Exception) {
    this
}
