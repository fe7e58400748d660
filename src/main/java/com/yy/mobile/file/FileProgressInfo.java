/*
 * Mutable progress snapshot passed through postProgress to a FileProgressListener, showing how far
 * a request has got out of its total. Both values are stored as given, with no check that progress
 * stays within total.
 */
package com.yy.mobile.file;

public class FileProgressInfo {
    private long progress;

    private long total;

    public FileProgressInfo(long progress, long total) {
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
