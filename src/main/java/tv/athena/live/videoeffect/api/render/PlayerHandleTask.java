/*
 * Defers a V2 parameter call on a PlayerTextureRender. The call is keyed by a target, an int code,
 * a name and an int count, with a callback for the result. run() uses invokeFilterBoolParamV2 when
 * type is 0 and invokeFilterIntParamV2 for any other type, passing the arguments in the same order
 * to both. The renderer field already has its class, so no cast happens.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.callback.OnHandleCallback;

public final class PlayerHandleTask implements Runnable {

    public final PlayerTextureRender renderer;

    public final Object target;

    public final OnHandleCallback callback;

    public final int code;

    public final String name;

    public final int count;

    /**
     * Only 0 is special here; types 1 and 2 both reach the int variant.
     */
    public final int type;

    public PlayerHandleTask(PlayerTextureRender render, Object target, OnHandleCallback callback, int code, String name, int count, int type) {
        this.type = type;
        this.renderer = render;
        this.target = target;
        this.callback = callback;
        this.code = code;
        this.name = name;
        this.count = count;
    }

    @Override
    public final void run() {
        switch(this.type) {
            case 0:
                PlayerTextureRender.invokeFilterBoolParamV2(renderer,
                        target,
                        callback,
                        code, name, count);
                break;
            default:
                PlayerTextureRender.invokeFilterIntParamV2(renderer, target, callback, code, name, count);
        }
    }
}
