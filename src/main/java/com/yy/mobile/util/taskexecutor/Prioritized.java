/*
 * Exposes a task's priority number; the executors run smaller numbers first.
 */
package com.yy.mobile.util.taskexecutor;

public interface Prioritized {
   int getPriority();
}
