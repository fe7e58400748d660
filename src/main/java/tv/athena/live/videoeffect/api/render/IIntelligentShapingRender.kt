package tv.athena.live.videoeffect.api.render

/**
 * The render of the intelligent face-shaping effect: an effect render whose texture size is read from the engine.
 */
interface IIntelligentShapingRender : IVideoEffectRender
