package com.yy.mobile.http;

/**
 * Callback for reporting the result of a download by resource tag.
 */
public interface DownloadStatisticHandler {
    /**
     * report
     *
     * @param resTag res tag
     * @param downResult the download result
     * @param netType net type
     */
    void reportStatistic(String resTag, long downResult, String netType);
}
