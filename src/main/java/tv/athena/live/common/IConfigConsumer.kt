package tv.athena.live.common

/**
 * T ties getConfig and setConfig to one BaseConfig subtype per consumer.
 */
interface IConfigConsumer<T : BaseConfig> {
    /**
     * consumer get config keys
     */
    fun getConfigKeys(): List<String>

    /**
     *  config map
     */
    fun applyConfigMap(configMap: Map<String, String>)

    /**
     * consumer get config
     */
    fun getConfig(): T?

    /**
     * consumer set config info
     */
    fun setConfig(config: T)
}
