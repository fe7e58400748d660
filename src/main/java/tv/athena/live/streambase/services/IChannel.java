package tv.athena.live.streambase.services;

/**
 * The channel an operation is sent in: its top and sub channel ids, as decimal text.
 */
public interface IChannel {
    String getTopSid();

    String getSubSid();
}
