/*
 * Builds OkHttpClient.Builder instances preloaded with an interceptor chain and thread pools whose
 * threads are named after a trace tag. newClientBuilder first adds a new instance of the
 * registered FormatInterceptor subclass when one is set and requested. It then adds
 * HttpsParserInterceptor, IPv6Interceptor and, unless addSignInter is false,
 * UrlSafeSignInterceptor. Last it attaches either the lazily created shared dispatcher and
 * connection pool, or a fresh pair for this call. setInterceptorClass must run before
 * newClientBuilder for the format interceptor to be included.
 */
package com.yy.mobile.http.utils

import com.yy.mobile.http.interceptor.HttpsParserInterceptor
import com.yy.mobile.http.interceptor.IPv6Interceptor
import com.yy.mobile.http.interceptor.UrlSafeSignInterceptor
import com.yy.mobile.util.Reflector
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

object OkhttpFetcher {

    private var interceptorClass: Class<out FormatInterceptor>? = null
    private var eventFactoryInterceptor: EventFactoryInterceptor? = null
    /**
     * Created on the first builder that asks to reuse it, then shared by every such builder.
     */
    private val sharedDispatcher: Dispatcher by lazy { Dispatcher(newDispatcherExecutor("shared")) }
    private val sharedConnectionPool: ConnectionPool by lazy { ConnectionPool().also { setConnectionPoolExecutor(it, "shared") } }

    private fun newDispatcherExecutor(name: String): ExecutorService {
        // With no core threads and a SynchronousQueue, each task goes to an idle thread or a new
        // one, and idle threads end after 60 seconds.
        return ThreadPoolExecutor(0, Int.MAX_VALUE, 60, TimeUnit.SECONDS, SynchronousQueue(), newThreadFactory("OkHttp-Dispatcher-$name", false))
    }

    private fun setConnectionPoolExecutor(connectionPool: ConnectionPool, traceTag: String) {
        // Daemon threads, so pool cleanup never keeps the process alive.
        val executor = ThreadPoolExecutor(0, Int.MAX_VALUE, 60, TimeUnit.SECONDS, SynchronousQueue(), newThreadFactory("OkHttp-ConnectionPool-$traceTag", true))
        // 通过反射替换连接池的清理线程池，便于按 traceTag 命名线程
        try {
            // If reflection fails, the pool keeps its own executor and only the thread naming is
            // lost.
            Reflector.on(connectionPool).field("executor").set(connectionPool, executor)
        } catch (ignore: Reflector.ReflectedException) {
        }
    }

    private fun newThreadFactory(name: String, daemon: Boolean): ThreadFactory {
        // Each factory numbers its own threads, giving names such as "OkHttp-Dispatcher-shared:1",
        // then ":2".
        val counter = AtomicInteger(1)
        return ThreadFactory { r -> newThread(name, counter, daemon, r) }
    }

    private fun newThread(name: String, counter: AtomicInteger, daemon: Boolean, runnable: Runnable): Thread {
        val thread = Thread(runnable, name + ":" + counter.getAndIncrement())
        thread.isDaemon = daemon
        return thread
    }

    fun setEventFactoryInterceptor(eventFactoryInterceptor: EventFactoryInterceptor) {
        this.eventFactoryInterceptor = eventFactoryInterceptor
    }

    @JvmOverloads
    fun newClientBuilder(traceTag: String = "", tryReuseDispatcher: Boolean = false,
                         needInterceptorClass: Boolean = true, addSignInter: Boolean = true): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()

        interceptorClass?.let {
            if (needInterceptorClass) {
                // Needs a public no-argument constructor; any failure here propagates to the
                // caller.
                val interceptor = it.newInstance()
                interceptor.traceTag = traceTag
                builder.addInterceptor(interceptor);
            }
        }
        builder.addInterceptor(HttpsParserInterceptor())
        builder.addInterceptor(IPv6Interceptor())
        if (addSignInter) builder.addInterceptor(UrlSafeSignInterceptor())

        if (tryReuseDispatcher) {
            // The shared path ignores traceTag, so these threads always carry the "shared" name.
            builder.dispatcher(sharedDispatcher)
            builder.connectionPool(sharedConnectionPool)
            return builder
        }
        // With the default empty traceTag, thread names become "OkHttp-Dispatcher-:1".
        builder.dispatcher(Dispatcher(newDispatcherExecutor(traceTag)))
        val pool = ConnectionPool()
        setConnectionPoolExecutor(pool, traceTag)
        builder.connectionPool(pool)
        return builder
    }

    fun getInterceptorClass(): Class<out FormatInterceptor>? {
        return interceptorClass
    }

    fun setInterceptorClass(interceptorClass: Class<out FormatInterceptor>?) {
        this.interceptorClass = interceptorClass
    }
}
