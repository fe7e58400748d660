package tv.athena.live.base.arch;

/**
 * A component's lifecycle: created and destroyed, and, where the owner has a screen, started, resumed,
 * paused and stopped with it.
 */
public interface ILifecycle extends ISimpleLifecycle {
    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }
}
