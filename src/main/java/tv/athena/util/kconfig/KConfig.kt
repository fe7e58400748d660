/*
 * Holds the app's configuration as a singleton that forwards its getters to a registered
 * IAppConfig and uses a package-type code to choose among them. setConfig must run before any
 * config-backed call, because it fills the lateinit config and then derives configType,
 * appEnvValue, isProductionEnv and debugDisabled in that order. The derived fields are only
 * recomputed by setConfig, so a type stored with setPackageType takes effect at its next call.
 * Separately, getConfig reads the app's BuildConfig fields through reflection on first use and
 * caches them by field name.
 */
package tv.athena.util.kconfig

import java.util.concurrent.ConcurrentHashMap
import tv.athena.util.FP
import tv.athena.util.RuntimeInfo
import tv.athena.util.pref.CommonPref
import tv.athena.util.pref.YSharedPref

/**
 * Delegates the app configuration to the registered [IAppConfig].
 * The package type ("0", "1" or "2") selects which of its values are used;
 * in debug builds it can be overridden through the shared preferences.
 */
object KConfig : IAppConfig {

    const val TYPE_CODE_0 = "0"

    const val TYPE_CODE_1 = "1"

    const val TYPE_CODE_2 = "2"

    private var configsMap: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

    private lateinit var config: IAppConfig

    /**
     * Code "1" or "2" counts as non-release, while "0" or any unrecognised code counts as release.
     */
    fun isReleaseType(): Boolean {
        return when (configType) {
            TYPE_CODE_0 -> true
            TYPE_CODE_1 -> false
            TYPE_CODE_2 -> false
            else -> true
        }
    }

    @JvmField
    var isProductionEnv: Boolean = true

    @JvmField
    var appEnvValue: String = ""

    @JvmField
    var debugDisabled: Boolean = true

    @JvmField
    var configType: String = TYPE_CODE_0

    fun getConfig(key: String): Any? {
        return getConfigValue(key)
    }

    /**
     * configType must be set first because resolveEnvValue and isReleaseType both read it.
     */
    fun setConfig(config: IAppConfig) {
        this.config = config
        configType = getPackageType()
        appEnvValue = resolveEnvValue()
        isProductionEnv = isReleaseType()
        debugDisabled = isDebugDisabled()
    }

    /**
     * Outside debug builds this does nothing, and an unknown code is stored as "0".
     */
    fun setPackageType(packageType: String) {
        if (!RuntimeInfo.debug) return

        val type = when (packageType) {
            TYPE_CODE_0, TYPE_CODE_1, TYPE_CODE_2 -> packageType
            else -> TYPE_CODE_0
        }
        CommonPref.getOrCreateInstance()?.putString("packageType", type)
    }

    /**
     * For example, with configType "1" the value comes from getConfigJ, and an unknown code falls
     * back to the "0" choice.
     */
    fun getDomain(): String {
        return when (configType) {
            TYPE_CODE_0 -> config.getConfigD()
            TYPE_CODE_1 -> config.getConfigJ()
            TYPE_CODE_2 -> config.getConfigC()
            else -> config.getConfigD()
        }
    }

    /**
     * Uses the same code mapping as getDomain: "0" and unknown codes read G, "1" reads K and "2"
     * reads H.
     */
    fun resolveEnvValue(): String {
        return when (configType) {
            TYPE_CODE_0 -> config.getConfigG()
            TYPE_CODE_1 -> config.getConfigK()
            TYPE_CODE_2 -> config.getConfigH()
            else -> config.getConfigG()
        }
    }

    /**
     * The map is loaded on the first lookup, and a load that leaves it empty is retried on the
     * next call. An unknown key returns null.
     */
    private fun getConfigValue(key: String): Any? {
        if (FP.isEmpty(configsMap)) {
            loadBuildConfig()
        }
        return configsMap[key]
    }

    fun isDebugDisabled(): Boolean {
        return !RuntimeInfo.debug
    }

    /**
     * Reads all fields of the app's BuildConfig class into the configs map.
     */
    private fun loadBuildConfig() {
        try {
            configsMap = ConcurrentHashMap()
            // The class name is built from the runtime package name, so a missing class is caught
            // below and leaves the map empty.
            val cls = Class.forName(RuntimeInfo.packageName.toString() + ".BuildConfig")
            val declaredFields = cls.declaredFields
            for (field in declaredFields) {
                field.isAccessible = true
                // For static fields the receiver argument is ignored, and each value is keyed by
                // its plain field name.
                configsMap[field.name] = field.get(cls)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun getPackageType(): String {
        // In release builds the code is always "0", whatever the preferences or the registered
        // config hold.
        return if (!RuntimeInfo.debug) {
            TYPE_CODE_0
        } else {
            // a package type stored in the shared preferences overrides the configured one
            val hasExistValue = CommonPref.getOrCreateInstance()?.contains("packageType") ?: false
            if (hasExistValue) {
                CommonPref.getOrCreateInstance()?.getString("packageType") ?: TYPE_CODE_0
            } else {
                config.getPackageType()
            }
        }
    }

    /**
     * The remaining getters forward unchanged to the registered config and throw if setConfig has
     * not run yet.
     */
    override fun getConfigB(): String {
        return config.getConfigB()
    }

    override fun getConfigC(): String {
        return config.getConfigC()
    }

    override fun getConfigD(): String {
        return config.getConfigD()
    }

    override fun getConfigE(): String {
        return config.getConfigE()
    }

    override fun getConfigF(): String {
        return config.getConfigF()
    }

    override fun getConfigG(): String {
        return config.getConfigG()
    }

    override fun getConfigH(): String {
        return config.getConfigH()
    }

    override fun getConfigI(): String {
        return config.getConfigI()
    }

    override fun getConfigJ(): String {
        return config.getConfigJ()
    }

    override fun getConfigK(): String {
        return config.getConfigK()
    }

    override fun getConfigL(): String {
        return config.getConfigL()
    }

    override fun getConfigM(): String {
        return config.getConfigM()
    }

    override fun getConfigN(): String {
        return config.getConfigN()
    }
}
