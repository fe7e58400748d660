package tv.athena.live.videoeffect.api.render

/**
 * What every render of the effect service is: a named render over the engine.
 */
interface IRenderApi
