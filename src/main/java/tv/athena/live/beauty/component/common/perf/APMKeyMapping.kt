/*
 * Names the keys of the performance report map filled in by EffectPerformanceMonitor.onDumpInfo.
 */
package tv.athena.live.beauty.component.common.perf

class APMKeyMapping {
    companion object {
        const val KEY_ID = "id"
        const val KEY_ALL_ID = "allid"
        const val KEY_TIME = "time"
        const val KEY_COST = "cost"
        const val KEY_PV_TIME = "pvtime"
    }
}
