package satellite.yy.com.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands each call on to the delegate. With cacheTime -1 (the static facts) the first answer of
 * each getter is kept and given again; otherwise the delegate is asked every time.
 */
public class EquipmentInfoProxy implements InvocationHandler {
    private final Object delegate;
    private final int cacheTime;
    private final Map<String, Object> answers = new ConcurrentHashMap<>();

    public EquipmentInfoProxy(Object delegate) {
        this(delegate, 0);
    }

    public EquipmentInfoProxy(Object delegate, int cacheTime) {
        this.delegate = delegate;
        this.cacheTime = cacheTime;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        boolean keep = cacheTime == -1 && (args == null || args.length == 0)
                && method.getReturnType() != void.class;
        if (keep && answers.containsKey(method.getName())) {
            return answers.get(method.getName());
        }
        Object answer;
        try {
            answer = method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        if (keep && answer != null) {
            answers.put(method.getName(), answer);
        }
        return answer;
    }
}
