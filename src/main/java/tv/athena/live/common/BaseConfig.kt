/*
 * Abstract config base: subclasses name their consumer class, and every config carries an optional
 * shared CommonConfig.
 */
package tv.athena.live.common

import androidx.annotation.Keep

@Keep
abstract class BaseConfig {

    /**
     * 配置改变的对象
     */
    abstract val consumerImplCls: Class<out IConfigConsumer<out BaseConfig>>?

    var commonConfig: CommonConfig? = null

    override fun toString(): String {
        return "BaseConfig(commonConfig=$commonConfig)"
    }
}
