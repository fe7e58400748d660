/*
 * Lets observeForever, removeObserver, removeObservers and setValue be called from any thread. On
 * the main thread, as judged by ThreadUtil.isMainThread, each call goes straight to LiveData. From
 * other threads, observer changes are posted to a lazily created main-looper Handler, and setValue
 * becomes postValue. Because these off-thread calls are deferred, the change may not be applied
 * yet when the method returns.
 */
package tv.athena.live.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class ThreadSafeMutableLiveData<T> extends MutableLiveData<T> {
    private final Object lock = new Object();
    private Handler handler;

    /**
     * Builds the Handler on first use. The second check inside the lock means only one thread
     * creates it.
     */
    private Handler getHandler() {
        if (null == handler) {
            synchronized (lock) {
                if (null == handler) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }

    private void observeForeverNow(@NonNull Observer<? super T> observer) {
        // Runs from the posted runnable on the main thread, so the override now takes its direct
        // branch.
        observeForever(observer);
    }

    private void removeObserverNow(@NonNull Observer<? super T> observer) {
        removeObserver(observer);
    }

    private void removeObserversNow(@NonNull LifecycleOwner owner) {
        removeObservers(owner);
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        if (ThreadUtil.isMainThread()) {
            super.observeForever(observer);
        } else {
            // The observer is not registered yet when this returns.
            getHandler().post(() -> observeForeverNow(observer));
        }
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        if (ThreadUtil.isMainThread()) {
            super.removeObserver(observer);
        } else {
            getHandler().post(() -> removeObserverNow(observer));
        }
    }

    @Override
    public void removeObservers(@NonNull LifecycleOwner owner) {
        if (ThreadUtil.isMainThread()) {
            super.removeObservers(owner);
        } else {
            getHandler().post(() -> removeObserversNow(owner));
        }
    }

    @Override
    public void setValue(T value) {
        if (ThreadUtil.isMainThread()) {
            super.setValue(value);
        } else {
            // postValue hands the value to the main thread. If several posts arrive before it
            // runs, LiveData dispatches only the last one.
            postValue(value);
        }
    }
}
