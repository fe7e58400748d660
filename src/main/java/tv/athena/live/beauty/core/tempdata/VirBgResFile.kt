/*
 * Holds the file path of a virtual background resource.
 */
package tv.athena.live.beauty.core.tempdata

data class VirBgResFile(val bgFilePath: String)
