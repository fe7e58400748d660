package com.yy.fastnet

/**
 * FastNet debug log level enum class.
 * @param value Log Level
 */
enum class LogLevel(val value: Int) {
    /**
     * A higher value means a more severe level.
     */
    FATAL(3),
    ERROR(2),
    WARN(1),
    INFO(0),
    DEBUG(-1),
    VERBOSE(-2);

    companion object {

        /**
         * Throws NoSuchElementException when no level has this value, e.g. from(4).
         */
        fun from(target: Int): LogLevel = values().first { it.value == target }

    }

    /**
     * Check if this log level > [level]
     */
    fun large(level: LogLevel): Boolean = this.value > level.value
}
