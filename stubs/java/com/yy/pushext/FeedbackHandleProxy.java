// Stand-in for the push SDK's extension library (com.yy.pushext): hands a push's dispatch event to the feedback listener.
package com.yy.pushext;

public enum FeedbackHandleProxy {
    Instance;

    private volatile IFeedbackListener listener;

    public void setFeedbackListener(IFeedbackListener listener) {
        this.listener = listener;
    }

    public void handleMsg(String message) {
        IFeedbackListener l = listener;
        if (l != null) {
            l.onFeedbackMsg(message);
        }
    }
}
