package tv.athena.live.videoeffect.api;

import tv.athena.live.videoeffect.api.bean.EffectTexture;

/**
 * 视频贴纸的GLES渲染相关事件通知器。
 *
 * 需要接收的回调包括，onInit、onDraw、onDestroy。
 */
public interface IVideoRenderProducer {
    /**
     * 渲染初始化，通常在EGL的context已经准备好的时候进行，因此实际GLES渲染相关的初始化工作需要在此进行，比如创建program，缓存一些数据。
     */
    void onInit();

    /**
     * 输出尺寸发生改变，在GLSurface的size发生改变时触发。
     *
     * @param width  宽
     * @param height 高
     */
    void onOutputSizeChanged(int width, int height);

    /**
     * 核心的绘制逻辑。
     *
     * @param inputTexture  直播SDK主动传进来的【渲染视频源】的texture信息以及视频size
     * @param outputTexture output为待叠加绘制的texture以及尺寸，必须先转换成FBO再作为视频贴纸的输入
     */
    void onDraw(EffectTexture inputTexture, EffectTexture outputTexture);

    /**
     * GLES销毁。
     */
    void onDestroy();
}
