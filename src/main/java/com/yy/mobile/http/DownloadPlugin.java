/*
 * Keeps one process-wide DownloadStatisticHandler in a volatile static field, replaced on each
 * setStatisticHandler call.
 */
package com.yy.mobile.http;

public class DownloadPlugin {

    public static volatile DownloadStatisticHandler statisticHandler;

    public static void setStatisticHandler(DownloadStatisticHandler statisticHandler) {
        DownloadPlugin.statisticHandler = statisticHandler;
    }

}
