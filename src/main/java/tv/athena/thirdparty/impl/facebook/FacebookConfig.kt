package tv.athena.thirdparty.impl.facebook

/**
 * Settings of the Facebook sign-in: the extra read permissions that a login asks for.
 */
object FacebookConfig {
    private val extraPermissions = LinkedHashSet<String>()

    @JvmStatic
    @Synchronized
    fun addExtraPermissions(vararg permissions: String) {
        extraPermissions.addAll(permissions)
    }

    @JvmStatic
    @Synchronized
    fun getExtraPermissions(): List<String> = extraPermissions.toList()
}
