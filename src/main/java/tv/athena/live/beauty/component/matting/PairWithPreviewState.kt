/*
 * Bundles a nullable live repository with the preview flag into the Pair that
 * StopLivePreviewAgainReportCollector consumes.
 */
package tv.athena.live.beauty.component.matting

import tv.athena.live.beauty.core.framewrok.EntLiveRepository

internal fun pairWithPreviewState(preViewRepo: EntLiveRepository?, isLivePreviewing: Boolean): Pair<EntLiveRepository?, Boolean> {
    return Pair(preViewRepo, isLivePreviewing)
}
