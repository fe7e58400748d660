package tv.athena.live.beauty.ui.bridge.environment

/**
 * What kind of build the host is: debuggable, or a development package. Debug views show only in those.
 */
interface IEnvironmentService {
    val isDebuggable: Boolean
    val isDevelopingPackage: Boolean
}
