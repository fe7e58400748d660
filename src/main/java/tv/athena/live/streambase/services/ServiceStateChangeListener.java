/*
 * Callback that Service forwards each Hydra connection state change to.
 */
package tv.athena.live.streambase.services;

import com.renvaza.Hydra;

public interface ServiceStateChangeListener {
    /**
     * channel状态改变接口
     *
     * @param state Hydra的连接状态
     */
    void onStateChanged(Hydra.State state);
}
