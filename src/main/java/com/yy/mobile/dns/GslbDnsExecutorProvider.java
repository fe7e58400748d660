/*
 * Holds one static GSLB task executor that any code can set and read; getExecutor returns null
 * until setExecutor has been called.
 */
package com.yy.mobile.dns;

import com.yy.gslbsdk.thread.ThreadPoolMgr;

public class GslbDnsExecutorProvider {

	private static ThreadPoolMgr.ITaskExecutor executor;

	public GslbDnsExecutorProvider() {
	}

	public static ThreadPoolMgr.ITaskExecutor getExecutor() {
		return executor;
	}

	public static void setExecutor(ThreadPoolMgr.ITaskExecutor taskExecutor) {
		executor = taskExecutor;
	}
}
