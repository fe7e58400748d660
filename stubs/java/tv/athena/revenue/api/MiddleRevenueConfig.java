// Stand-in for the revenue (billing) SDK: the settings one pay kit (appId, useChannel) runs with.
package tv.athena.revenue.api;

import android.content.Context;

import com.yy.mobile.framework.revenuesdk.baseapi.IToken;
import com.yy.mobile.framework.revenuesdk.baseapi.ProtocolType;
import com.yy.mobile.framework.revenuesdk.payapi.IHiidoProxyApi;

import java.util.Map;

public class MiddleRevenueConfig {
    private Context appContext;
    private int appId;
    private int useChannel;
    private int currencyType;
    private String packageName;
    private String version;
    private boolean testEnv;
    private int authType;
    private ProtocolType protoType;
    private String appName;
    private String deviceId;
    private long uid;
    private String token;
    private IToken tokenCallback;
    private String hostId;
    private IHiidoProxyApi hiidoProxyApi;
    private String httpUrl;
    private String oaId;
    private Map<String, String> bzEnvInfo;

    public Context getAppContext() { return appContext; }
    public int getAppId() { return appId; }
    public int getUseChannel() { return useChannel; }
    public String getHttpUrl() { return httpUrl; }
    public int getCurrencyType() { return currencyType; }
    public long getUid() { return uid; }
    public String getHostId() { return hostId; }
    public String getVersion() { return version; }
    public String getOaId() { return oaId; }
    public IToken getTokenCallback() { return tokenCallback; }
    public IHiidoProxyApi getHiidoProxyApi() { return hiidoProxyApi; }
    public Map<String, String> getBzEnvInfo() { return bzEnvInfo; }
    public void setBzEnvInfo(Map<String, String> v) { bzEnvInfo = v; }

    @Override
    public String toString() {
        return "MiddleRevenueConfig{appId=" + appId + ", useChannel=" + useChannel + ", currencyType=" + currencyType
            + ", packageName=" + packageName + ", version=" + version + ", testEnv=" + testEnv + ", authType=" + authType
            + ", protoType=" + protoType + ", appName=" + appName + ", hostId=" + hostId + ", uid=" + uid + ", httpUrl=" + httpUrl + "}";
    }

    public static class MiddleRevenueConfigBuilder {
        private final MiddleRevenueConfig config = new MiddleRevenueConfig();

        public MiddleRevenueConfigBuilder setAppContext(Context v) { config.appContext = v; return this; }
        public MiddleRevenueConfigBuilder setAppId(int v) { config.appId = v; return this; }
        public MiddleRevenueConfigBuilder setUseChannel(int v) { config.useChannel = v; return this; }
        public MiddleRevenueConfigBuilder setCurrencyType(int v) { config.currencyType = v; return this; }
        public MiddleRevenueConfigBuilder setPackageName(String v) { config.packageName = v; return this; }
        public MiddleRevenueConfigBuilder setVersion(String v) { config.version = v; return this; }
        public MiddleRevenueConfigBuilder setTestEnv(boolean v) { config.testEnv = v; return this; }
        public MiddleRevenueConfigBuilder setAuthType(int v) { config.authType = v; return this; }
        public MiddleRevenueConfigBuilder setProtoType(ProtocolType v) { config.protoType = v; return this; }
        public MiddleRevenueConfigBuilder setAppName(String v) { config.appName = v; return this; }
        public MiddleRevenueConfigBuilder setDeviceId(String v) { config.deviceId = v; return this; }
        public MiddleRevenueConfigBuilder setUid(long v) { config.uid = v; return this; }
        public MiddleRevenueConfigBuilder setToken(String v) { config.token = v; return this; }
        public MiddleRevenueConfigBuilder setTokenCallback(IToken v) { config.tokenCallback = v; return this; }
        public MiddleRevenueConfigBuilder setHostId(String v) { config.hostId = v; return this; }
        public MiddleRevenueConfigBuilder setHiidoProxyApi(IHiidoProxyApi v) { config.hiidoProxyApi = v; return this; }
        public MiddleRevenueConfigBuilder setHttpUrl(String v) { config.httpUrl = v; return this; }

        public MiddleRevenueConfig build() {
            return config;
        }
    }
}
