package tv.athena.live.api

/**
 * Builds the component behind an api class. Each api's provider is the class named after the api with
 * "$$ComponentProvider" after it.
 */
interface IComponentProvider<T> {
    fun buildImpl(clazz: Class<T>): T

    companion object {
        private const val SUFFIX = "\$\$ComponentProvider"

        fun findProviderClass(apiClass: Class<*>): Class<*> = Class.forName(apiClass.name + SUFFIX)
    }
}
