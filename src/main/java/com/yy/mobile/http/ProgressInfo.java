/*
 * Mutable pair of transferred and total counts passed to ProgressListener.onProgress. Neither
 * value is checked, so progress above total, or a zero total, is kept as given.
 */
package com.yy.mobile.http;

public class ProgressInfo {

    private long progress;

    private long total;

    public ProgressInfo(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "ProgressInfo{" +
                "progress=" + progress +
                ", total=" + total +
                '}';
    }
}
