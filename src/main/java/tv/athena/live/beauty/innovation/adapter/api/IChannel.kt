package tv.athena.live.beauty.innovation.adapter.api

/**
 * The channel a pb request goes out on; a callback gives none (null) unless the host needs one.
 */
interface IChannel
