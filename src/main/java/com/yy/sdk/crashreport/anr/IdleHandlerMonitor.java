/*
 * Swaps the main MessageQueue's private mIdleHandlers list for a CustomArrayList, which wraps each
 * added IdleHandler in a CustomIdleHandler. Before each run, a wrapper stores its delegate's
 * toString in currentHandler and posts the shared timeoutRunnable on the monitor's HandlerThread
 * after timeoutMs. After the delegate returns, the wrapper removes the runnable again.
 * reportIdleTimeout passes currentHandler to the static listener while the app is in the
 * foreground. The listener, currentHandler and timeoutRunnable are static and shared by all
 * instances, while thread, handler and timeoutMs belong to each instance.
 */
package com.yy.sdk.crashreport.anr;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.duowan.companion.reactnative.InitTask;
import com.yy.sdk.crashreport.ActivityHistory;
import com.yy.sdk.crashreport.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A monitor callback when idle handler execute over the maximum time.
 * */
public class IdleHandlerMonitor {

    public interface IdleHandlerListener {
        void onIdleTimeout(String currentIdleHandler);
    }

    private static final int DEFAULT_TIMEOUT_MS = 2000;
    private HandlerThread thread;
    private Handler handler;
    /**
     * In milliseconds. Only the two-argument constructor changes it.
     */
    private long timeoutMs = DEFAULT_TIMEOUT_MS;
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Static, so each new monitor replaces the listener for all of them.
     */
    private static IdleHandlerListener listener;

    /**
     * Set before each idle handler runs and never cleared, so a report names the most recent one.
     */
    private static String currentHandler;
    /**
     * One shared object, so removeCallbacks matches what postDelayed queued.
     */
    private static Runnable timeoutRunnable = new InitTask(14);

    public static void reportIdleTimeout() {
        notifyListener();
    }

    public static String setCurrentHandler(String idleHandlerStr) {
        currentHandler = idleHandlerStr;
        return idleHandlerStr;
    }

    public static Runnable getTimeoutTask() {
        return timeoutRunnable;
    }

    public static Handler getHandler(IdleHandlerMonitor idleHandlerMonitor) {
        return idleHandlerMonitor.handler;
    }

    public static long getTimeoutMs(IdleHandlerMonitor idleHandlerMonitor) {
        return idleHandlerMonitor.timeoutMs;
    }

    /**
     * The map from original handler to wrapper lets a removal by the original find its wrapper in
     * the list. Adding the same handler twice makes two wrappers, but the map keeps only the later
     * one.
     */
    public class CustomArrayList<T> extends ArrayList {

        Map<MessageQueue.IdleHandler, CustomIdleHandler> map = new HashMap<>();

        private CustomArrayList() {}

        @Override
        public boolean add(Object object) {
            if (object instanceof MessageQueue.IdleHandler) {
                MessageQueue.IdleHandler handler = (MessageQueue.IdleHandler) object;
                CustomIdleHandler wrapper = new IdleHandlerMonitor.CustomIdleHandler(handler);
                map.put(handler, wrapper);
                return super.add(wrapper);
            }
            return super.add(object);
        }

        @Override
        public boolean remove(@Nullable Object object) {
            // The queue removes idlers by the object it holds, which is the wrapper. Its map entry
            // is dropped and the plain remove below deletes it.
            if (object instanceof CustomIdleHandler) {
                MessageQueue.IdleHandler handler = ((CustomIdleHandler) object).delegate;
                map.remove(handler);
            } else {
                // A handler that was never added has no wrapper and falls through to the plain
                // remove.
                CustomIdleHandler wrapper = map.remove(object);
                if (wrapper != null) {
                    return super.remove(wrapper);
                }
            }

            return super.remove(object);
        }
    }

    public class CustomIdleHandler implements MessageQueue.IdleHandler {

        public final MessageQueue.IdleHandler delegate;

        public CustomIdleHandler(MessageQueue.IdleHandler handler) {
            delegate = handler;
        }

        @Override
        public final boolean queueIdle() {
            MessageQueue.IdleHandler handler = delegate;
            try {
                setCurrentHandler(handler.toString());
            } catch (Throwable t) {
                Log.error("CrashReport", "The idleHandle is null");
            }
            // Removing before posting keeps one timeout pending. If the delegate throws, the
            // removal below is skipped and the timeout still fires later.
            getHandler(IdleHandlerMonitor.this).removeCallbacks(getTimeoutTask());
            getHandler(IdleHandlerMonitor.this).postDelayed(getTimeoutTask(), getTimeoutMs(IdleHandlerMonitor.this));
            boolean result = handler.queueIdle();
            getHandler(IdleHandlerMonitor.this).removeCallbacks(getTimeoutTask());
            return result;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void installIdleHandler() {
        try {
            MessageQueue queue = Looper.getMainLooper().getQueue();

            Field field = MessageQueue.class.getDeclaredField("mIdleHandlers");

            field.setAccessible(true);
            List<MessageQueue.IdleHandler> handlers = new IdleHandlerMonitor.CustomArrayList<>();
            synchronized (queue) {
                Object existing = field.get(queue);
                // When the field holds anything but a List, such as null, nothing is copied.
                if (existing instanceof List) {
                    for (Object idle : (List<?>) existing) {
                        handlers.add((MessageQueue.IdleHandler) idle);
                    }
                }
                field.set(queue, handlers);
            }
            thread.start();
            handler = new Handler(thread.getLooper());
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    private static void notifyListener() {
        // Timeouts are not reported while the app is in the background.
        if (!ActivityHistory.INSTANCE.isForeground()) {
            return;
        }
        if (listener != null) {
            listener.onIdleTimeout(currentHandler);
        }
    }

    /**
     * Keeps the 2000 ms default timeout.
     */
    public IdleHandlerMonitor(IdleHandlerListener listener) {
        if (!started.getAndSet(true)) {
            thread = new HandlerThread("IdleHandlerLagThread");
            IdleHandlerMonitor.listener = listener;
            installIdleHandler();
        }
    }

    public IdleHandlerMonitor(long timeoutMs, IdleHandlerListener listener) {
        if (!started.getAndSet(true)) {
            thread = new HandlerThread("IdleHandlerLagThread");
            this.timeoutMs = timeoutMs;
            IdleHandlerMonitor.listener = listener;
            installIdleHandler();
        }
    }
}
