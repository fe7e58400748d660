/*
 * Thin wrappers over Android's RenderEffect API: one builds a blur with separate X and Y radii,
 * the other attaches an effect to a RenderNode.
 */
package app.render;

import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;

public abstract class BlurEffectUtils {
    public static RenderEffect createBlur(float radiusX, float radiusY) {
        // CLAMP repeats edge pixels when the blur samples beyond the content bounds.
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.CLAMP);
    }

    public static void applyRenderEffect(RenderNode renderNode, RenderEffect renderEffect) {
        renderNode.setRenderEffect(renderEffect);
    }
}
