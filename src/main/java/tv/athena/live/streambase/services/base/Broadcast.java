/*
 * A Job that receives its decoded Unpack payload through handleUnpack.
 */
package tv.athena.live.streambase.services.base;

import tv.athena.live.streambase.services.core.Unpack;

public interface Broadcast extends Job {
    void handleUnpack(Unpack unpack);
}
