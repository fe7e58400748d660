/*
 * Declares the log tag, visible across this module, for adapter code.
 */
package tv.athena.live.beauty.innovation.adapter

internal const val TAG = "InnovationAdapter"
