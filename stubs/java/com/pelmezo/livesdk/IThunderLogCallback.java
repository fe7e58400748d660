package com.pelmezo.livesdk;

/**
 * Stand-in for the Thunder RTC SDK's log callback (vendor RTC engine).
 */
public interface IThunderLogCallback {
    void onThunderLogWithLevel(int level, String tag, String msg);
}
