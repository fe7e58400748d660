/*
 * Holds a DynamicStickerRenderImpl and two floats until run(). It passes them to
 * runUpdateStickerOffset when type is 0 and to runUpdateStickerPosition for any other type.
 */
package tv.athena.live.videoeffect.api.render;

public final class DynamicStickerScaleTask implements Runnable {

    public final DynamicStickerRenderImpl receiver;

    public final float scaleX;

    public final float scaleY;

    public final int type;

    public DynamicStickerScaleTask(DynamicStickerRenderImpl receiver, float scaleX, float scaleY, int type) {
        this.type = type;
        this.receiver = receiver;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }


    @Override
    public final void run() {
        // Only 0 is matched, so types 1 and 5 both take the default position-update path.
        switch (this.type) {
            case 0:
                DynamicStickerRenderImpl.runUpdateStickerOffset(receiver, scaleX, scaleY);
                break;
            default:
                DynamicStickerRenderImpl.runUpdateStickerPosition(receiver, scaleX, scaleY);
                break;
        }
    }
}
