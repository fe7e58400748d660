/*
 * Builds a list of component API classes through a Builder. The Builder fills one private config
 * instance, skips duplicates, keeps insertion order and returns that same instance from build().
 */
package tv.athena.live.api

import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.base.manager.IComponentConfig

class ComponentConfig private constructor() : IComponentConfig {

    private val components: MutableList<Class<out IComponentApi>> = mutableListOf()

    class Builder {
        private val config = ComponentConfig()

        fun addComponent(componentApiCls: Class<out IComponentApi>): Builder {
            // The membership check keeps each class only once. A repeated add is ignored but still
            // returns the builder for chaining.
            if (!config.components.contains(componentApiCls)) {
                config.components.add(componentApiCls)
            }
            return this
        }

        fun build() = config
    }

    override fun getComponents(): List<Class<out IComponentApi>> {
        return components
    }

    override fun toString(): String {
        return "ComponentConfig(mComponents=$components)"
    }
}
