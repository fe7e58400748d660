/*
 * Runs a throttled ping6 probe in the background when a connection targets an IPv6 address and the
 * current network stack passes the ordinal check. checkPublicIpv6 filters by stack and address
 * type, lets only the caller that wins the counter update continue, limits probes to one per five
 * seconds, disposes any earlier pending probe and schedules runPing6 on the io scheduler. Failures
 * from the ping process and from the Rx chain are both logged through logPingFailure.
 */
package com.yy.mobile.http.utils

import com.yy.mobile.dns.NetStackCheck
import com.yy.mobile.util.log.MLog
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Inet6Address
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicLong

object InnerPublicV6Test {
    private val TAG = "InnerPublicV6Test"

    private var lastPingTime = 0L
    private var pingDisposable: Disposable? = null
    private val pingCounter = AtomicLong(0)

    private fun runPing6(host: String) {
        var process: Process? = null
        try {
            // 这里应该动态取域名，
            process = Runtime.getRuntime().exec("ping6 -c 3 www.qq.com")
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
            // use closes the reader once readLine returns null, even if logging throws.
            bufferedReader.use { reader ->
                var line: String?
                while (true) {
                    line = reader.readLine() ?: break
                    MLog.logInfo(TAG, line)
                }
            }
            // Waits for the process to exit before finally destroys it.
            process.waitFor()
        } catch (t: Throwable) {
            logPingFailure(t)
        } finally {
            // Runs on success and on failure, so no ping process is left behind.
            process?.destroy()
        }
    }

    private fun logPingFailure(t: Throwable) {
        MLog.logErrorWithThrowable(TAG, "ping6 failed:", t)
    }

    fun checkPublicIpv6(inetSocketAddress: InetSocketAddress?) {
        // 当前没有外网ipv6，不需要进行后面的ping Public Ipv6流程
        if (NetStackCheck.getCurrentNetStack().ordinal < 2) {
            return
        }

        inetSocketAddress?.let {
            val address = it.address
            // 测试域名的v6链接
            if (address != null && address is Inet6Address) {
                val current = pingCounter.get()
                // If another thread changed the counter between get and compareAndSet, this call
                // skips the probe.
                if (pingCounter.compareAndSet(current, current + 1)) {
                    // 5s 内使用一次，降采样
                    if (lastPingTime == 0L || System.currentTimeMillis() - lastPingTime > 5000) {
                        MLog.logInfo(TAG, "should ping public ipv6：$address")
                        lastPingTime = System.currentTimeMillis()
                        pingDisposable?.dispose()
                        pingDisposable = Single.just("go")
                                .subscribeOn(Schedulers.io())
                                .subscribe({
                                    runPing6(it)
                                }, {
                                    logPingFailure(it)
                                })
                    }
                }
            }
        }
    }
}
