package satellite.yy.com.service;

import androidx.annotation.NonNull;

import satellite.yy.com.data.TrackEvent;

/**
 * Reports a tracked event; the dispatcher hands it each event that no interceptor kept back (the
 * app's SatelliteContext sends it to the statistics SDK).
 */
public interface ReportDelegate {
    void report(@NonNull TrackEvent event);
}
