/*
 * Sets out the calls a host makes on the video-effect service: set-up through init or
 * initPlayerEngine, render factories that each take a render name, getters for the identifiers and
 * helpers, effect-package parsing, and engine settings, with destroy to end it.
 * IVideoEffectService$$AxisBinder supplies the instance, and its buildAxisPoint builds a new
 * VideoEffectServiceImpl on every call. Each factory call hands back a render interface, and the
 * host then drives that render by itself.
 */
package tv.athena.live.videoeffect.api;

import android.util.Size;

import java.util.List;

import kotlinx.coroutines.flow.StateFlow;
import tv.athena.live.videoeffect.api.callback.ITrigger;
import tv.athena.live.videoeffect.api.greenmatting.IGreenMattingKeyingApi;
import tv.athena.live.videoeffect.api.identifier.custom.ICustomOriginIdentifier;
import tv.athena.live.videoeffect.api.identifier.face.IFaceIdentifier;
import tv.athena.live.videoeffect.api.identifier.gesture.IGestureIdentifier;
import tv.athena.live.videoeffect.api.identifier.light.ILightIdentifier;
import tv.athena.live.videoeffect.api.identifier.negative.INegativeFeedbackIdentifier;
import tv.athena.live.videoeffect.api.identifier.things.IThingsIdentifier;
import tv.athena.live.videoeffect.api.render.IDynamicStickerRender;
import tv.athena.live.videoeffect.api.render.IIntelligentShapingRender;
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRender;
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRenderV2;
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender;
import tv.athena.live.videoeffect.api.render.IPlayerTextureRender;
import tv.athena.live.videoeffect.api.render.ITextStickerRender;
import tv.athena.live.videoeffect.api.render.IVideoEffectRender;

/**
 * The video-effect service over the effects engine: it renders effects on the camera texture, parses effect
 * packages and gives the engine's identifiers (face, gesture, light, ...). A Java interface, so that its getters
 * read as properties too.
 */
public interface IVideoEffectService {

    /**
     * EffectInitParam is the type OfpVideoEffectEngine is built from; that engine reads its
     * eventLooper, detectionThreadMode and ofpDetectMode.
     */
    void init(EffectInitParam param);

    /**
     * Player set-up takes its own PlayerEffectInitParam, separate from the camera EffectInitParam
     * of init.
     */
    void initPlayerEngine(PlayerEffectInitParam param);

    void destroy();

    /**
     * A StateFlow, so a collector first gets the current value and then each change.
     */
    StateFlow<Boolean> hasOpfInit();

    CLOCKWISE_ANGLE getRotateAngle();

    Size getCaptureSize();

    /**
     * Each create method takes the render name that the render draws under.
     */
    IVideoEffectRender createEffectRender(String renderName);

    IMultiVideoEffectRender createMultiEffectRender(String renderName);

    IIntelligentShapingRender createIntelligentShapingRender(String renderName);

    IPlayerTextureRender createPlayerEffectRender(String renderName);

    ITextStickerRender createTextEffectRender(String renderName);

    IMultiTextStickerRender createMultiTextEffectRender(String renderName);

    IMultiTextStickerRenderV2 createMultiTextEffectRenderV2(String renderName);

    IDynamicStickerRender createDynamicStickerRender(String renderName);

    ICustomOriginIdentifier getCustomIdentifier();

    IEffectCompat getEffectCompat();

    IFaceIdentifier getFaceIdentifier();

    IGestureIdentifier getGestureIdentifier();

    IGreenMattingKeyingApi getGreenMattingKeyingApi();

    IPlayerTextureListener getIPlayerTextureListener();

    ILightIdentifier getLightIdentifier();

    INegativeFeedbackIdentifier getNegativeFeedbackIdentifier();

    IThingsIdentifier getThingsIdentifier();

    /**
     * Reads an effect package's configuration into EffectFile entries, which the renders take in
     * createEffect or addEffect.
     */
    List<EffectFile> parseEffectConfig(String effectPath);

    /**
     * Same as the one-argument form, with an ovoId as well.
     */
    List<EffectFile> parseEffectConfig(String effectPath, String ovoId);

    /**
     * ITrigger's isTrigger() is what OfpVideoEffectEngine asks before logging a capture frame or a
     * draw frame.
     */
    void setCounterTrigger(ITrigger captureTrigger, ITrigger drawTrigger);

    void setDetectionThreadMode(FaceDetectionThreadMode mode);

    void setMirrorEnable(boolean enable);

    void setOFPDetectMode(int mode);

    void setPerformanceConfig(PerformanceConfig config);

    void setPerformanceEventHandler(IPerformanceEventHandler handler);

    void setVenusModelDir(String dir);
}
