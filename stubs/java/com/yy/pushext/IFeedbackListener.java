// Stand-in for the push SDK's extension library (com.yy.pushext): the listener of server-ordered feedback messages.
package com.yy.pushext;

public interface IFeedbackListener {
    void onFeedbackMsg(String message);
}
