/*
 * Holds named cleanup tasks pushed by an owner and runs them in reverse push order when flushed.
 * flush2 pops every task and skips those whose names were given to addExcluded. It reports each
 * task that ran to an optional callback, then clears the exclusions, so they apply to one flush
 * only. The owner string only labels log lines.
 */
package tv.athena.live.streambase.services.base;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import tv.athena.live.streambase.services.logutil.SLog;
import tv.athena.live.streambase.services.utils.FP;

public class Cleanup {
    private static final String TAG = "Cleanup";

    /**
     * Equality and hash use the name alone, so two tasks with the same name compare equal whatever
     * they run.
     */
    public class Operation {
        public final String name;
        public final Runnable task;

        public Operation(String name, Runnable task) {
            this.name = name;
            this.task = task;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Operation operation = (Operation) o;

            return name.equals(operation.name);
        }

        @Override
        public final int hashCode() {
            return name.hashCode();
        }
    }

    private final String owner;
    private final Stack<Operation> operationStack = new Stack<>();
    /**
     * Names skipped by the next flush only.
     */
    private final Set<String> excludedNames = new HashSet<>();

    public Cleanup(String owner) {
        this.owner = owner;
    }

    public void addExcluded(String excludeName) {
        this.excludedNames.add(excludeName);
    }

    public void flush2(FlushCallback callback) {
        SLog.info(TAG, "flush() called with: cleanings = [" + FP.sizeOrZero(operationStack) + "]");
        // Popping empties the stack, so a second flush runs nothing unless new tasks have been
        // pushed.
        while (!operationStack.isEmpty()) {
            Operation operation = operationStack.pop();
            String name = operation.name;
            // A null name is looked up as the empty string, but the callback still receives the
            // original name.
            name = name == null ? "" : name;
            SLog.info(TAG, " flush " + owner + " | " + name);
            if (!excludedNames.contains(name)) {
                operation.task.run();
                if (callback != null) {
                    callback.onFlushed(operation.name);
                }
            }
        }
        // clear excluded names set
        excludedNames.clear();
    }

    /**
     * Duplicate names are allowed, and each push runs separately.
     */
    public void push(String name, Runnable operation) {
        operationStack.push(new Operation(name, operation));
    }

    public interface FlushCallback {
        public void onFlushed(String name);
    }
}
