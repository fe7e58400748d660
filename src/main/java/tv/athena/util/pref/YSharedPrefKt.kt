/*
 * Defines private constants for a default preference file name and a comma separator.
 */
package tv.athena.util.pref

private const val defaultSharedPrefName = "YSharedPref"
private const val listSeparator = ","
