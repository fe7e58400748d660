/*
 * Wraps one add-or-remove observer request for a ThreadSafeMutableLiveData as a Runnable so it can
 * be posted and run later; the mode given at construction picks which static main-thread helper
 * run() calls.
 */
package live.observer;

import androidx.lifecycle.Observer;

import tv.athena.live.utils.ThreadSafeMutableLiveData;

/**
 * Runs an observer operation on the live data (mode 0 or any other mode).
 */
public final class LiveDataTask implements Runnable
{
    public final ThreadSafeMutableLiveData liveData;
    public final Observer observer;
    public final int mode;

    public LiveDataTask(ThreadSafeMutableLiveData liveData, Observer observer, int mode)
    {
        this.mode = mode;
        this.liveData = liveData;
        this.observer = observer;
    }

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
                ThreadSafeMutableLiveData.addObserverOnMain(this.liveData, this.observer);
                return;
            // Any mode other than 0, not just 1, removes the observer.
            default:
                ThreadSafeMutableLiveData.removeObserverOnMain(this.liveData, this.observer);
                return;
        }
    }
}
