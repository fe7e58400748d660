/*
 * Holds one queued DNS host request: its key, source tag, HTTPS flag, and creation and per-mode
 * timing stamps. analysisMode chooses which pair of start and end fields markStart, markEnd and
 * the cost getters use. It can be set only once from 0, so setAnalysisMode must come before
 * markStart and markEnd for the stamps to land in the mode-2 fields.
 */
package com.yy.gslbsdk.flow;

import android.text.TextUtils;

import com.yy.gslbsdk.cache.DataCacheMgr;
import com.yy.gslbsdk.control.NetworkStatus;
import com.yy.gslbsdk.device.DeviceMgr;
import com.yy.gslbsdk.util.GlobalTools;
import com.yy.gslbsdk.util.LogTools;

import java.util.Locale;
import java.util.Objects;

public class HostInfo {

    public static final int MODE_UNSET = 10000;
    public static final int MODE_BATCH = 10001;
    public static final int MODE_DEFAULT = 10002;

    public int netType;
    public int netStatus;
    /**
     * 0 means unset. Any value other than MODE_SECONDARY selects the mode1 fields.
     */
    public volatile int analysisMode;
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;
    public String host;
    public String key;
    private String extra;
    public String sourceTag;
    public String deviceId;
    public boolean isHttps;
    public long createTime;
    public int priority;
    public long mode1Time;
    public long mode2Time;
    public long mode1EndTime;
    public long mode2EndTime;
    public boolean isBatch;

    public HostInfo(String domain) {
        // The creation time is the baseline for the resolve cost and the total time.
        this.createTime = System.currentTimeMillis();
        this.priority = MODE_DEFAULT;
        this.analysisMode = 0;
        this.host = domain;
        this.deviceId = DeviceMgr.getInstance(GlobalTools.APP_CONTEXT).getDeviceId();
    }

    public HostInfo(String[] domains) {
        // Joins the domains with commas, so {"a.com","b.com"} becomes host "a.com,b.com". The key
        // stays null.
        this.host = TextUtils.join(",", domains);
        this.createTime = System.currentTimeMillis();
        this.priority = MODE_DEFAULT;
        this.analysisMode = 0;
        this.deviceId = DeviceMgr.getInstance(GlobalTools.APP_CONTEXT).getDeviceId();
    }

    public int getAnalysisMode() {
        return this.analysisMode;
    }

    public long getResolveCost() {
        // Example: created at 1000 and started in mode 2 at 1150, the resolve cost is 150.
        return this.analysisMode == MODE_SECONDARY ? mode2Time - createTime : mode1Time - createTime;
    }

    public long getEndTime() {
        return this.analysisMode == MODE_SECONDARY ? mode2EndTime : mode1EndTime;
    }

    public long getFetchCost() {
        // End minus start for the selected mode. Example: started at 1150 and ended at 1400, the
        // fetch cost is 250.
        return this.analysisMode == MODE_SECONDARY ? mode2EndTime - mode2Time : mode1EndTime - mode1Time;
    }

    public String getExtra() {
        // An unset extra reads as an empty string.
        if (extra == null) {
            return "";
        }

        return extra;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HostInfo hostInfo = (HostInfo) o;
        // Equality compares only the key, while hashCode uses only the host.
        return this.key.equals(hostInfo.key);
    }

    public long getTotalTime() {
        return this.analysisMode == MODE_SECONDARY ? mode2EndTime - createTime : mode1EndTime - createTime;
    }

    public void setAnalysisMode(int mode) {
        // Once the mode is non-zero, later calls are logged and ignored, so the first mode set
        // wins.
        if (this.analysisMode == 0) {
            this.analysisMode = mode;
        } else {
            LogTools.printInfo("HostInfo", String.format(Locale.US, "setAnalysisMode set host: %s, old:%s" +
                    ", new: %s:", host, analysisMode, mode));
        }
    }

    public void markEnd() {
        if (analysisMode == MODE_SECONDARY) {
            this.mode2EndTime = System.currentTimeMillis();
        } else {
            this.mode1EndTime = System.currentTimeMillis();
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.host);
    }

    public void markStart() {
        if (analysisMode == MODE_SECONDARY) {
            this.mode2Time = System.currentTimeMillis();
        } else {
            this.mode1Time = System.currentTimeMillis();
        }
        // Each start also refreshes the device id, network type and network status snapshot.
        this.deviceId = DeviceMgr.getInstance(GlobalTools.APP_CONTEXT).getDeviceId();
        this.netType = DataCacheMgr.INSTANCE.getCachedNetStatusInfo().getNetType();
        this.netStatus = NetworkStatus.getInstance().getStatus();
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
