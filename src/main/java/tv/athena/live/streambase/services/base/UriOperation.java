package tv.athena.live.streambase.services.base;

/**
 * An operation addressed by a uri: its packed bytes are sent as they are, with no Mob header.
 */
public abstract class UriOperation extends Operation {
    public abstract int getUri();
}
