// Stand-in for the maker's protocol SDK (com.yyproto, not served): a handler whose methods annotated
// MessageHandler(message = n) receive the events of message n on its looper.
package com.yyproto.api.mobile;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class YYHandler extends Handler {
    public YYHandler(Looper looper) {
        super(looper);
    }

    public void deliver(int message, Object event) {
        post(() -> {
            for (Method method : getClass().getDeclaredMethods()) {
                for (Annotation annotation : method.getAnnotations()) {
                    if (!annotation.annotationType().getSimpleName().equals("MessageHandler")) {
                        continue;
                    }
                    try {
                        Object value = annotation.annotationType().getMethod("message").invoke(annotation);
                        if (value instanceof Integer && (Integer) value == message) {
                            method.setAccessible(true);
                            method.invoke(this, event);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }
}
