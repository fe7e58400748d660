package tv.athena.live.videoeffect.api;

import tv.athena.live.videoeffect.api.bean.CaptureFrameData;

 /**
 * 跟视频采集相关的事件的通知器
 *
 * 当前需要通知的事件包括：采集到的视频帧的数据，使用者（业务方）可以根据这些数据自行进行视频采集数据的处理。
 *
 */
public interface IVideoCaptureProducer {

    /**
     * 采集到视频帧时回调。
     *
     * @param frameData 采集到的视频帧数据
     */
    void onCaptureVideoFrame(CaptureFrameData frameData);
}
