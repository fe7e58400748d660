package com.yy.mobile.http;

import android.net.Uri;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.dns.GslbDns;
import com.yy.mobile.dns.NetStackCheck;
import com.yy.mobile.http.httpsparser.HttpsParser;
import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.util.IPAddressUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import tv.athena.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Default retry policy for requests.
 */
public class DefaultRetryPolicy implements RetryPolicy {

    private static final String TAG = "DefaultRetryPolicy";
    
    /**
     * The current timeout in milliseconds.
     */
    protected int currentTimeoutMs;

    /**
     * The current retry count.
     */
    protected int currentRetryCount;

    /**
     * The maximum number of retries.
     */
    protected final int maxNumRetries;

    /**
     * The backoff multiplier for the policy.
     */
    protected final float backoffMultiplier;

    /**
     * The default timeout in milliseconds
     */
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    /**
     * The default number of retries
     */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /**
     * The default backoff multiplier
     */
    public static final float DEFAULT_BACKOFF_MULTIPLIER = 1f;

    /**
     * Construct a default policy.
     */
    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULTIPLIER);
    }

    /**
     * Specify retry parameters.
     *
     * @param initialTimeoutMs    The initial timeout for the policy.
     * @param maxNumRetries       The maximum number of retries.
     * @param backoffMultiplier   Backoff multiplier for the policy.
     */
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getTimeoutMs() {
        return currentTimeoutMs;
    }

    @Override
    public int getRetryCount() {
        return currentRetryCount;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param request
     *            The request to retry.
     * @param error
     *            The error for the most recent attempt.
     */
    @Override
    public void retry(Request request, RequestError error) throws RequestError {
        currentRetryCount++;
        // The timeout grows by its own value times the multiplier and is truncated to int; with
        // defaults 2500 and 1f it becomes 5000, then 10000.
        currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
    	// The count is raised before this check, so with maxNumRetries 1 the first retry proceeds
    	// (1 <= 1) and the second throws the error.
    	if (!hasAttemptRemaining()) {
            throw error;
        } else {
        	final String oldUrl = request.getUrl();
			Uri uri = Uri.parse(oldUrl);
			MLog.isDebugMode();
			String host = uri.getHost();
			request.setRawUrl(host);

			// Pick the first IPv4 address, unless the first entry already is one
			List<String> ips = GslbDns.getInstance().getIpsByHost(host);
			// Stays null when the list is empty or holds no IPv4 entry, and then the host is not
			// replaced.
			String firstNoIpv6Ip = null;
			for (int index = 0; index < ips.size(); ++ index) {
				if (index != 0 || !IPAddressUtil.isValidIpv4(ips.get(index))) {
					if (IPAddressUtil.isValidIpv4(ips.get(index))) {
						firstNoIpv6Ip = ips.get(index);
						break;
					}
				} else {
					break;
				}
			}
        	String newUrl = HttpsParser.upgradeToHttps(oldUrl);
			// Host is swapped for the IPv4 address only when the IPv6 flag is on; replaceFirst
			// reads host as a regular expression.
			if (firstNoIpv6Ip != null && NetStackCheck.INSTANCE.getIpv6AbFlag() && host != null) {
				newUrl = newUrl.replaceFirst(host, firstNoIpv6Ip);

				if (BasicConfig.getInstance().isDebuggable()) {
					YYTaskExecutor.postToMainThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast("ipv6超时降级成ipv4 host=" + host);
						}
					});
				}
			}

			request.setUrl(newUrl);

        	// The original hostname goes in the Host header because the URL may now hold a bare
        	// IP. The request's own headers are kept.
        	HashMap<String, String> headers = new HashMap<>(request.getHeaders());
			headers.put("Host", host);
			request.setHeaders(headers);

			MLog.isDebugMode();
        }
    }

	/**
	 * Returns true if this policy has attempts remaining, false otherwise.
	 */
	public boolean hasAttemptRemaining() {
		// Allows maxNumRetries retries after the first attempt.
		return currentRetryCount <= maxNumRetries;
	}
}
