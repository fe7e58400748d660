package tv.athena.live.base.arch;

/**
 * Created and destroyed with its owner.
 */
public interface ISimpleLifecycle {
    void onCreate();

    void onDestroy();
}
