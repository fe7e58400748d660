/*
 * Holds the client and device identity strings plus the set of service types that use URI
 * handling. Service.initServiceBuilder hands one instance to both Service and Mob, and Service
 * later adds or removes URI types on it. Setters log and return this, so calls can be chained. The
 * string fields start as empty strings, and the device model is read once at construction.
 */
package tv.athena.live.streambase.services;

import android.os.Build;

import java.util.HashSet;
import java.util.Set;

import tv.athena.live.streambase.services.logutil.SLog;

public class ServiceParamsBuilder {
    private static final String TAG = "ServiceParamsBuilder";
    private String deviceId = "";
    private String appVersion = "";
    private String hidid = "";
    private String appId = "";
    private String hostVersion = "";
    private String hostName = "";
    private String hostId = "";
    /**
     * Read from Build.MODEL once in the constructor and never changed.
     */
    private final String devModel;

    /**
     * The getter returns this set itself, so callers see every later add or remove and may change
     * it.
     */
    private Set<Integer> uriHandlerSvcTypes = new HashSet<>();

    public ServiceParamsBuilder() {
        devModel = Build.MODEL;
    }

    public ServiceParamsBuilder addUriHandlerSvcType(int svcType) {
        SLog.info(TAG, "addUriHandlerSvcType " + svcType);
        // Adding a type already present leaves the set unchanged.
        uriHandlerSvcTypes.add(svcType);
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDevModel() {
        return devModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHidid() {
        return hidid;
    }

    public String getHostId() {
        return hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostVersion() {
        return hostVersion;
    }

    /**
     * Returns the live set rather than a copy.
     */
    public Set<Integer> getUriHandlerSvcTypes() {
        return uriHandlerSvcTypes;
    }

    public ServiceParamsBuilder removeUriHandlerSvcType(int svcType) {
        SLog.info(TAG, "removeUriHandlerSvcType " + svcType);
        // Removing a type that is absent is a no-op.
        uriHandlerSvcTypes.remove(svcType);
        return this;
    }

    public ServiceParamsBuilder setAppId(String appId) {
        SLog.info(TAG, "setAppId " + appId);
        // Setters store whatever is passed, null included, replacing the empty-string default.
        this.appId = appId;
        return this;
    }

    /**
     * 应用的版本号
     */
    public ServiceParamsBuilder setAppVersion(String appVersion) {
        SLog.info(TAG, "setAppVersion " + appVersion);
        this.appVersion = appVersion;
        return this;
    }

    /**
     * 设置设备号
     */
    public ServiceParamsBuilder setDeviceId(String deviceId) {
        SLog.info(TAG, "setDeviceId " + deviceId);
        this.deviceId = deviceId;
        return this;
    }

    public ServiceParamsBuilder setHidid(String hidid) {
        SLog.info(TAG, "setHidid " + hidid);
        this.hidid = hidid;
        return this;
    }

    public ServiceParamsBuilder setHostId(String hostId) {
        SLog.info(TAG, "setHostId " + hostId);
        this.hostId = hostId;
        return this;
    }

    public ServiceParamsBuilder setHostName(String hostName) {
        SLog.info(TAG, "setHostName " + hostName);
        this.hostName = hostName;
        return this;
    }

    public ServiceParamsBuilder setHostVersion(String hostVersion) {
        SLog.info(TAG, "setHostVersion " + hostVersion);
        this.hostVersion = hostVersion;
        return this;
    }

    @Override
    public String toString() {
        // Prints every field, including the device id, in one line for the initServiceBuilder log.
        return "ServiceParamsBuilder{" +
                "mDeviceId='" + deviceId + '\'' +
                ", mAppVersion='" + appVersion + '\'' +
                ", mHidid='" + hidid + '\'' +
                ", mAppId='" + appId + '\'' +
                ", mHostVersion='" + hostVersion + '\'' +
                ", mHostName='" + hostName + '\'' +
                ", mHostId='" + hostId + '\'' +
                ", mDevModel='" + devModel + '\'' +
                ", uriHandlerSvcType=" + uriHandlerSvcTypes +
                '}';
    }
}
