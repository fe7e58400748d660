package tv.athena.live.streambase.services.base;

import tv.athena.live.streambase.services.core.Unpack;

/**
 * Callbacks of one launched operation; each does nothing unless overridden.
 */
public abstract class LaunchCompletion {
    public void onLaunched(int opId) {
    }

    public void onLaunchSuccess(int opId, int responseNumber, Unpack unpack) {
    }

    public void onLaunchFailed(LaunchFailure failure, String msg) {
    }
}
