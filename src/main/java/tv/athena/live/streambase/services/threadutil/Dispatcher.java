package tv.athena.live.streambase.services.threadutil;

/**
 * Where a service runs its callbacks: post hands the job to dispatch.
 */
public abstract class Dispatcher {
    public abstract void dispatch(Runnable job);

    public void post(Runnable job) {
        dispatch(job);
    }
}
