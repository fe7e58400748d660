package com.yy.pushsvc;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.yy.pushsvc.util.PushLog;

//打开Push的状态回调
class StateListener implements IPushActionListener {

    /**
     * Kept so the callback can reach the shared RegisterVivo, its mRegisterRunnable and the context.
     */
    final RegisterVivo.RegisterRunnable runnable;
    public StateListener(RegisterVivo.RegisterRunnable runnable){
        this.runnable = runnable;
    }

        @Override
        public void onStateChanged(int state) {
            // Each state callback counts as one attempt; the logged value is the count before the
            // increment.
            PushLog.log("RegisterVivo",".register vivopush , tryCount:"+runnable.registerVivo.tryCount.getAndIncrement()+", onStateChanged:" + state);
            // Any non-zero state reposts mRegisterRunnable after 2000 ms × the new tryCount: 2000 ms after the
            // first callback, 6000 ms after the third.
            if (state == 0) {
                //打开Push成功才能使用ClientID的功能
                /**只可以在返回 0 的时候可使用此功能(务必保证pushclien 对象tui打开成功的情况下使用.)*/
                //1、成功则调用上报回调，失败则重试
                final QueryListener listener = new QueryListener(StateListener.this);
                // * 需要在回调中获取regId
                PushClient.getInstance(runnable.context).getRegId(listener);
            } else {
                //失败则按重试次数延迟重试
                runnable.registerVivo.mHandler.postDelayed(runnable.registerVivo.mRegisterRunnable, 2000 * runnable.registerVivo.tryCount.get());
            }
        }
    }
