/*
 * Classifies the device's current connection and probes whether it can reach the internet.
 * getNetworkState and getNetWorkType both read Android's ConnectivityManager: the first gives a
 * coarse enum state, the second an int code for wifi or the mobile generation.
 * getAccessToCurrentNetwork builds on getNetworkState. On a connected network it tries an HTTP GET
 * against a fixed host list through tryHttp, falls back to a shell ping through pingInternet, and
 * maps the outcome to ENetworkAccess. No state is kept between calls, and each probe opens its own
 * client or process.
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetUtil {

	/**
	 * Result of getAccessToCurrentNetwork: ACCESS when an HTTP probe got a 200, REJECT when HTTP
	 * failed for every host but a ping answered, UNKNOWN when no connection is up or nothing
	 * answered.
	 */
	public enum ENetworkAccess {
		ACCESS,
		REJECT,
		UNKNOWN
	}
	
	/**
	 * Coarse state returned by getNetworkState, which maps any failure to NET_DISABLE.
	 */
	public static enum ENetworkState {
		NET_DISABLE, // 网络不可用
		WIFI, // wifi 网络
		MOBILE, // 3g 网络等
		ERROR
	}

	/**
	 * Codes returned by getNetWorkType: NETWORK_NULL means no available active network, and
	 * NETWORK_UNKNOWN means a connection whose type or subtype is not matched.
	 */
	public static final int NETWORK_UNKNOWN = 5;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_2G = 2;
	public static final int NETWORK_3G = 3;
	public static final int NETWORK_4G = 4;
	public static final int NETWORK_NULL = -1;

	/**
	 * Subtype values matched in getNetWorkType's switch alongside the TelephonyManager constants.
	 */
	private static final int NETWORK_TYPE_TD_SCDMA = 17;
	private static final int NETWORK_TYPE_GSM = 16;
	private static final int NETWORK_TYPE_IWLAN = 18;

	/**
	 * Tries the addresses in list order and returns true at the first one whose GET answers 200; a
	 * null or empty list gives false.
	 */
	private static boolean checkConnectToNetworkByHTTP(ArrayList<String> ipList) {
	
		// 空指针时,退出
		if (ipList == null) {
			return false;
		}
		
        for ( String sAddr : ipList ) {
        	if ( !sAddr.startsWith("https://") && !sAddr.startsWith("http://")) {
        		sAddr = "https://" + sAddr;
        	}
        	if ( tryHttp(sAddr) ) {
        		PushLog.log("NetUtil.checkConnectToInternet " + sAddr + ": succeed");
        		return true;
        	}
        	
    		PushLog.log("NetUtil.checkConnectToInternet " + sAddr + ": failed");
        }
        PushLog.log("NetUtil.checkConnectToInternet end: failed");
        return false;
	}

	/**
	 * 检测当前网络能否访问外网
	 * @param context Context
	 * @return ENetworkAccess
	 */
	public static ENetworkAccess getAccessToCurrentNetwork(Context context)
	{
		ENetworkState netStatus = NetUtil.getNetworkState(context);
		PushLog.log("NetUtil.getAccessToCurrentNetwork netStatus=" + netStatus);
        // Only a connected wifi or mobile network is probed; NET_DISABLE short-circuits to UNKNOWN
        // without any network traffic.
        if ( (netStatus != ENetworkState.WIFI) && (netStatus != ENetworkState.MOBILE) ) {
            PushLog.log("NetUtil.getAccessToCurrentNetwork ENetworkAccess.UNKNOWN");
        	return ENetworkAccess.UNKNOWN;
        }
        
		ArrayList<String> ips = new ArrayList<String>();
        ips.add("www.baidu.com");
        ips.add("www.qq.com");
        ips.add("www.taobao.com");
        ips.add("www.amazon.com");
        ips.add("www.google.com");
        // HTTP is tried first on the five hosts in order, and each request blocks until it answers
        // or fails, so this method can take a long time.
        if ( NetUtil.checkConnectToNetworkByHTTP(ips) ) {
            PushLog.log("NetUtil.getAccessToCurrentNetwork ENetworkAccess.ACCESS");
            return ENetworkAccess.ACCESS;
        }
        // Reached only if no host answered HTTP 200: a successful ping means a host is reachable
        // while HTTP is not getting through, which is reported as REJECT.
        if ( pingInternet(ips) ) {
            PushLog.log("NetUtil.getAccessToCurrentNetwork ENetworkAccess.REJECT");
        	return ENetworkAccess.REJECT;
        }
        PushLog.log("NetUtil.getAccessToCurrentNetwork ENetworkAccess.UNKNOWN");
        return ENetworkAccess.UNKNOWN;
	}

	/**
	 * Returns the system's active network, or null when none is active, so callers must handle
	 * null.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context application) {
		ConnectivityManager connect = (ConnectivityManager)application
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connect.getActiveNetworkInfo();
	}

	/**
	 * 获取 网络类型,<br/>
	 * int 类型值 1: wifi <br/>
	 * 2: 2G <br/>
	 * 3: 3G <br/>
	 * 4: 4G <br/>
	 * 5: unknown <br/>
	 * -1: 无网络/未连接状态 <br/>
	 */
	public static int getNetWorkType(Context application) {
		// The lookup uses the application context, so any Context passed in behaves the same.
		NetworkInfo info = getActiveNetworkInfo(application
				.getApplicationContext());

		int type = NETWORK_NULL;
		// A missing or unavailable active network gives NETWORK_NULL; an available network that is
		// neither wifi nor mobile gives NETWORK_UNKNOWN.
		if (info != null && info.isAvailable()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				type = NETWORK_WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case NETWORK_TYPE_GSM: {
					type = NETWORK_2G;
					break;
				}
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case NETWORK_TYPE_TD_SCDMA: {
					type = NETWORK_3G;
					break;
				}
				case TelephonyManager.NETWORK_TYPE_LTE:
				case NETWORK_TYPE_IWLAN: {
					type = NETWORK_4G;
					break;
				}
				default: {
					// Subtypes not listed fall back to the name the system reports: TD-SCDMA,
					// WCDMA or CDMA2000, in any letter case, count as 3G, and anything else as
					// unknown.
					String networkName = info.getSubtypeName();
					if (networkName.equalsIgnoreCase("TD-SCDMA")
							|| networkName.equalsIgnoreCase("WCDMA")
							|| networkName.equalsIgnoreCase("CDMA2000")) {
						type = NETWORK_3G;
					} else {
						type = NETWORK_UNKNOWN;
					}
					break;
				}
				}
			} else {
				type = NETWORK_UNKNOWN;
			}
		}else{
			type = NETWORK_NULL;
		}
		return type;
	}
	
    public static ENetworkState getNetworkState(Context context) {
        try {
            if(context == null){
                PushLog.log("NetUtil.getNetworkState context is null");
                return ENetworkState.NET_DISABLE;
            }
            ConnectivityManager mConnectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network at all is treated as disabled before any single transport is
            // examined.
            if(mConnectivity.getActiveNetworkInfo() == null){
                return ENetworkState.NET_DISABLE;
            }
            NetworkInfo mobNetInfo = mConnectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            NetworkInfo wifiNetInfo = mConnectivity
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Mobile is checked before wifi, so if both report connected the state is MOBILE.
            if (null != mobNetInfo && mobNetInfo.isConnected()) {
                return ENetworkState.MOBILE;
            }
            if (null != wifiNetInfo && wifiNetInfo.isConnected()) {
                return ENetworkState.WIFI;
            }
            PushLog.log("NetUtil.getNetworkState net state is neither mobile nor wifi");
            return ENetworkState.NET_DISABLE;
        } catch (Exception e) {
            PushLog.log("NetUtil.getNetworkState exception:" + e);
            return ENetworkState.NET_DISABLE;
        }
    }

	/**
	 * 设备的网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
	    // True for WIFI or MOBILE, since getNetworkState returns only those two or NET_DISABLE.
	    ENetworkState netState = getNetworkState(context);
		return (netState != ENetworkState.NET_DISABLE);
	}

	/**
	 * Pings each address in order and stops at the first success; the elapsed time is logged on
	 * both outcomes.
	 */
	private static boolean pingInternet(ArrayList<String> ipList) {
		
		// 空指针时,退出
		if (ipList == null) {
			PushLog.log("NetUtil.pingInternet no ips");
			return false;
		}
		
        long beginTime = System.currentTimeMillis();
        for( String ip : ipList ) {
            if ( ping(ip) )
            {
                PushLog.log("NetUtil.pingInternet " + ip + " succeed, time cost=" + (System.currentTimeMillis() - beginTime));
                return true;
            }
            PushLog.log("NetUtil.pingInternet " + ip + " end, failed");
        }
        PushLog.log("NetUtil.pingInternet end fail, time cost=" + (System.currentTimeMillis() - beginTime));
        return false;
	}

	private static boolean ping(String ip) {
		// ping -c 3 中 ，-c 是指ping的次数 3是指ping 3次
		
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		String result = null;
		try {
			// The address is appended to the command unchanged, so it must be a bare host or IP;
			// the call blocks until the three-probe ping process exits.
			process = runtime.exec("ping -c 3 " + ip);
			int status = process.waitFor();
			// Exit code 0 counts as reachable; any other code, or an exception, gives false.
			if (status == 0) {
	            result = "successful, ip=" + ip;
	            return true;
			} else {
                result = "failed, cannot reach the IP=" + ip;
				return false;
			}
		} catch (IOException e) {
			result = "failed, IOException: " + StringUtil.exception2String(e);
		} catch (InterruptedException e) {
			result = "failed, InterruptedException: " + StringUtil.exception2String(e);
        } catch (Exception e) {
            result = "failed, InterruptedException: " + StringUtil.exception2String(e);
		} finally {
			if (process != null) {
				process.destroy();
			}
			PushLog.log("NetUtil.result=" + result);
		}
		return false;
	}

	private static boolean tryHttp(String sURL) {
		PushLog.log("NetUtil.tryHttp start " + sURL);
        // A new client is made per call, and its connection manager is shut down in finally so
        // each probe releases its connections whatever the outcome.
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet getRequest = new HttpGet(sURL);
            HttpResponse getResponse = client.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();
            // Only status 200 counts as success; any other status or any exception gives false.
            if (statusCode == HttpStatus.SC_OK) {
           		PushLog.log("NetUtil.tryHttp success " + sURL);
           		return true;
            }
        	PushLog.log("NetUtil.tryHttp failed " + sURL);
            return false;
        } catch (Exception e) {
       		PushLog.log("NetUtil.tryHttp failed " + sURL + ", error=" + StringUtil.exception2String(e));
            return false;
        } finally {
            client.getConnectionManager().shutdown();
        }
	}
}
