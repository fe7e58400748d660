/*
 * Priority queue that also serves as the pool's rejection handler. offer always refuses, so
 * ThreadPoolExecutor.execute tries to start a thread instead; when it cannot, rejectedExecution
 * stores the task with the real offer. superOffer lets the executor queue a task directly.
 */
package com.yy.mobile.util.taskexecutor;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class OptPriorityBlockingQueue extends PriorityBlockingQueue<Runnable> implements RejectedExecutionHandler {
   private static final String TAG = "OptPriorityBlockingQueue";
   public OptPriorityBlockingQueue(int maxSize, Comparator<? super Runnable> comparator) {
      super(maxSize, comparator);
   }

   @Override
   public boolean offer(Runnable runnable) {
      return false;
   }

   @Override
   public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
      Logger.warn2(TAG, "rejectedExecution r:" + r );
      super.offer(r);
   }

   public boolean superOffer(Runnable runnable) {
      return super.offer(runnable);
   }
}
