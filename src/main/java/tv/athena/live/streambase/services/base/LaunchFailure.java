package tv.athena.live.streambase.services.base;

/**
 * Why a launched operation failed.
 */
public enum LaunchFailure {
    SvcUnReady,
    RequestError,
    RequestTimeout,
    ResponseError
}
