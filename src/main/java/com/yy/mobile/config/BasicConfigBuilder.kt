/*
 * Collects executor, logging, debug and thread-monitor settings through chained setters and
 * applies them to process-wide singletons (ConfigManager, Logger, YYTaskExecutor, ThreadMonitor)
 * in a fixed order when build() runs. Each setter only records a value, so nothing takes effect
 * before build(). The builder is not cleared afterwards, so calling build() again reapplies the
 * same values.
 */
package com.yy.mobile.config

import com.yy.mobile.util.taskexecutor.ILogger
import com.yy.mobile.util.taskexecutor.IWarningStrategy
import com.yy.mobile.util.taskexecutor.Logger
import com.yy.mobile.util.taskexecutor.ThreadMonitor
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.util.concurrent.TimeUnit

/**
 * Holds optional settings. build() pushes only the values that were set, and anything left unset
 * keeps its current global state.
 */
class BasicConfigBuilder {
    private var debug: Boolean? = null
    private var logger: ILogger? = null
    private var warningStrategy: IWarningStrategy? = null
    /**
     * Filled by setIoWarningStrategy and applied to ThreadMonitor.ioStrategy.
     */
    private var monitorWarningStrategy: IWarningStrategy? = null
    private var normalCorePoolSize: Int? = null
    private var normalMaximumPoolSize: Int? = null
    private var normalKeepAliveTime: Long? = null
    private var normalKeepAliveTimeUnit: TimeUnit? = null
    private var ioCorePoolSize: Int? = null
    private var ioMaximumPoolSize: Int? = null
    private var ioKeepAliveTime: Long? = null
    private var ioKeepAliveTimeUnit: TimeUnit? = null
    /**
     * Filled by setInitInApplication and copied to YYTaskExecutor.isColdLoading.
     */
    private var coldLoading: Boolean? = null
    private var openThreadOpt: Boolean? = null

    fun build() {
        debug?.run { ConfigManager.setDebug(this) }
        logger?.run { Logger.logger = this }
        // Only true calls useOptThreadPool, so false behaves like unset and never switches back.
        // This step runs before any pool setting below.
        openThreadOpt?.run { if (this) YYTaskExecutor.useOptThreadPool() }

        // Keep-alive needs both parts, but normalKeepAliveWithUnit always sets them together, so
        // this only checks whether that setter was called.
        if (normalKeepAliveTime != null && normalKeepAliveTimeUnit != null)
            YYTaskExecutor.getNormalExecutor()
                .setKeepAliveTime(normalKeepAliveTime!!, normalKeepAliveTimeUnit!!)
        // Maximum is set before core, so raising both (for example core 4 to 12 and max 8 to 16)
        // never puts core above the current maximum along the way.
        normalMaximumPoolSize?.run { YYTaskExecutor.getNormalExecutor().maximumPoolSize = this }
        normalCorePoolSize?.run { YYTaskExecutor.getNormalExecutor().corePoolSize = this }

        // The IO pool follows the same order and rules as the normal pool.
        if (ioKeepAliveTime != null && ioKeepAliveTimeUnit != null)
            YYTaskExecutor.getIoExecutor().setKeepAliveTime(ioKeepAliveTime!!, ioKeepAliveTimeUnit!!)
        ioMaximumPoolSize?.run { YYTaskExecutor.getIoExecutor().maximumPoolSize = this }
        ioCorePoolSize?.run { YYTaskExecutor.getIoExecutor().corePoolSize = this }

        coldLoading?.run { YYTaskExecutor.isColdLoading = this }

        // setNormalWarningStrategy feeds normalStrategy and setIoWarningStrategy feeds ioStrategy.
        warningStrategy?.run { ThreadMonitor.normalStrategy = this }
        monitorWarningStrategy?.run { ThreadMonitor.ioStrategy = this }
    }

    /**
     * Each setter stores one value and returns this for chaining, and calling it twice keeps the
     * last value.
     */
    fun setDebug(isDebug: Boolean): BasicConfigBuilder {
        this.debug = isDebug;
        return this
    }

    fun setLogger(logger: ILogger): BasicConfigBuilder {
        this.logger = logger
        return this
    }

    fun openThreadOpt(isOpenThreadOpt: Boolean): BasicConfigBuilder {
        this.openThreadOpt = isOpenThreadOpt
        return this
    }

    fun setNormalCoreSize(corePoolSize: Int): BasicConfigBuilder {
        this.normalCorePoolSize = corePoolSize
        return this
    }

    fun setNormalMaxSize(maximumPoolSize: Int): BasicConfigBuilder {
        this.normalMaximumPoolSize = maximumPoolSize
        return this
    }

    /**
     * Time and unit are stored as a pair so build() can set keep-alive in one call.
     */
    fun normalKeepAliveWithUnit(time: Long, timeUnit: TimeUnit): BasicConfigBuilder {
        this.normalKeepAliveTime = time
        this.normalKeepAliveTimeUnit = timeUnit
        return this
    }

    fun setIoCoreSize(corePoolSize: Int): BasicConfigBuilder {
        this.ioCorePoolSize = corePoolSize
        return this
    }

    fun setIoMaxSize(maximumPoolSize: Int): BasicConfigBuilder {
        this.ioMaximumPoolSize = maximumPoolSize
        return this
    }

    fun ioKeepAliveWithUnit(time: Long, timeUnit: TimeUnit): BasicConfigBuilder {
        this.ioKeepAliveTime = time
        this.ioKeepAliveTimeUnit = timeUnit
        return this
    }

    fun setInitInApplication(isColdLoading: Boolean): BasicConfigBuilder {
        this.coldLoading = isColdLoading
        return this
    }

    fun setNormalWarningStrategy(warningStrategy: IWarningStrategy): BasicConfigBuilder {
        this.warningStrategy = warningStrategy
        return this
    }

    fun setIoWarningStrategy(warningStrategy: IWarningStrategy): BasicConfigBuilder {
        this.monitorWarningStrategy = warningStrategy
        return this
    }
}
