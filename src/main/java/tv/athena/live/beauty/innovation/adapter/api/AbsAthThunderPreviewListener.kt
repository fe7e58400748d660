/*
 * Callback pair for preview start and stop; both are abstract, so every subclass must implement
 * each of them.
 */
package tv.athena.live.beauty.innovation.adapter.api

abstract class AbsAthThunderPreviewListener {
    abstract fun onPreviewStart()
    abstract fun onPreviewStop()
}
