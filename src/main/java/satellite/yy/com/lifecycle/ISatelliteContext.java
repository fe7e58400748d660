/*
 * Host-supplied environment for Satellite: app identity and version, an optional channel, optional
 * reporting and caching hooks, the launch time, and a way to register activity lifecycle callbacks
 * such as SatelliteActivityLifecycle.
 */
package satellite.yy.com.lifecycle;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import satellite.yy.com.service.ICacheInterceptor;
import satellite.yy.com.service.ReportDelegate;

public interface ISatelliteContext {
    Context getContext();

    @NonNull String getAppId();

    @NonNull String getVersion();

    @Nullable String getChannel();

    @Nullable
    ReportDelegate getReportDelegate();

    @Nullable
    ICacheInterceptor getCacheInterceptor();

    @Nullable
    long getLaunchTime();

    void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback);
}
