/*
 * Swaps the texture ids stored in two GLTexture objects through their getters and setters.
 */
package tv.athena.live.videoeffect.api.util;

import tv.athena.live.videoeffect.engine.gl.GLTexture;

public class OpenGlUtil {

    public static void swapTextureIds(GLTexture src, GLTexture dst) {
        int tmp = src.getTextureId();
        src.setTextureId(dst.getTextureId());
        dst.setTextureId(tmp);
    }
}
