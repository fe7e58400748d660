package tv.athena.core.sly

/**
 * A message that Sly carries from a poster to the subscribers bound to its class.
 */
interface SlyMessage
