/*
 * Compile-time name prefixes for default entries and new entries.
 */
package tv.athena.live.beauty.core.data

const val defaultPrefix = "Default_"
const val newPrefix = "New_"
