package tv.athena.live.beauty.ui.newui.effect.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸监听包装类：
 *
 * 根据action标志把触摸事件转发给LiveTabLayout或LiveTempTabLayout处理。
 */
public final class GestureTabTouchListener implements View.OnTouchListener {

    /**
     * 方法类型标志
     */
    public final int action;

    /**
     * 手势检测器
     */
    public final GestureDetector detector;

    /**
     * 构造器
     * @param detector 手势检测器
     * @param action 方法标志
     */
    public GestureTabTouchListener(GestureDetector detector, int action) {
        this.action = action;
        this.detector = detector;
    }

    /**
     * 转发触摸事件
     * @param v view
     * @param event 事件实例
     * @return 是否消费了事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Action 0 routes to LiveTabLayout, anything else to LiveTempTabLayout. The returned
        // boolean decides whether the touch is consumed and the later events of the gesture keep
        // arriving.
        switch (action) {
            case 0:
                return LiveTabLayout.onDetectorTouch(detector, v, event);
            default:
                return LiveTempTabLayout.handleTabTouch(detector, v, event);
        }
    }
}
