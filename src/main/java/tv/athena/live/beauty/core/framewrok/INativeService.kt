package tv.athena.live.beauty.core.framewrok

/**
 * Marks a service that the engine side (camera, preview) drives rather than the SDK's own components.
 */
interface INativeService
