/*
 * Callback reporting each stage of heap dumping and heap analysis, with start, done and failure
 * values for both.
 */
package com.yy.sdk.crashreport.hprof.javaoom;

public interface KOOMProgressListener {
    enum Progress {
        HEAP_DUMP_START,
        HEAP_DUMPED,
        HEAP_DUMP_FAILED,
        HEAP_ANALYSIS_START,
        HEAP_ANALYSIS_DONE,
        HEAP_ANALYSIS_FAILED
    }

    void onProgress(Progress progress);
}
