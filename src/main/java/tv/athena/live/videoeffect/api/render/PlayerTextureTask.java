/*
 * Defers a call with one string argument on a PlayerTextureRender, with three targets chosen by
 * type. 0 calls invokeCompatParameter, 1 calls invokeDispatchMessage, and any other value calls
 * invokeCompatParameterV2, so types 2 and 7 both end in the V2 call.
 */
package tv.athena.live.videoeffect.api.render;

/**
 * 播放器纹理渲染逻辑
 */
public final class PlayerTextureTask implements Runnable {

    public final PlayerTextureRender renderer;

    public final String text;

    public final int type;

    public PlayerTextureTask(PlayerTextureRender Render, String text, int type) {
        this.type = type;
        this.renderer = Render;
        this.text = text;
    }

    @Override
    public final void run() {
        switch(this.type) {
            case 0:
                PlayerTextureRender.invokeCompatParameter(renderer, this.text);
                break;
            case 1:
                PlayerTextureRender.invokeDispatchMessage(renderer, this.text);
                break;
            default:
                PlayerTextureRender.invokeCompatParameterV2(renderer, this.text);
        }
    }
}
