package tv.athena.live.streambase.services.base;

/**
 * How a Hydra message reached the service, as its log lines name it.
 */
public enum HydraRespType {
    UNICAST,
    RESPONSE,
    BROADCAST
}
