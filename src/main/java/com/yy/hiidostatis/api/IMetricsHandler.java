/*
 * Declares the handler that IHiidoSDK.createMetricsHandler returns for one event: report methods
 * taking a suffix plus flags, keys and values, start, stop and flush calls, key checks through
 * contains and remove, and createSubMetrics for nested MetricsWorker objects.
 */
package com.yy.hiidostatis.api;

import java.util.Map;

public interface IMetricsHandler {

  void reportEntry(String suffix, int flag, String key, long from, String result);

  void reportMap(String suffix, int ct, String key, String time, long value, Map<String, String> extra);

  void reportBoolean(String flag, int from, String result, String version, long range, int fromBytes, boolean extra);

  /**
   * reportWithFlag and reportAsync share a shape but swap two types: here version is a String and
   * extra a long, there version is a long and extra a String.
   */
  void reportWithFlag(String suffix, int from, final String result, final String version, final long extra,
                      final Map<String, String> map, final boolean channel);

  void reportAsync(final String suffix, final int from, final String result, final long version, final String extra,
                   final Map<String, String> map, final boolean channel);

  void reportData(String suffix, int from, String result, long version, String extra, Map<String, String> map);

  void reportMetric(String suffix, int flag, String from, String result, long version, int fromBytes);

  void start();

  void stop();

  void flush();

  MetricsWorker createSubMetrics(String subsidiaryKey, long subsidiaryBeginTime);

  String getId();

  void reportMetricValue(String suffix, int flag, String from, String result, long version);

  boolean contains(String key);

  void remove(String key);
}
