/*
 * Holds the process-wide pre-download configuration list, empty at start.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

object DLConfiguration {
    var preDownloadConfigs: List<PreDownloadCfg> = mutableListOf()
}
