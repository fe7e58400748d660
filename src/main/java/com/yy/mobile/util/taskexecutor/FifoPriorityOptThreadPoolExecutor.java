/*
 * Runs tasks on a pool of background threads, taking queued tasks by ascending priority number
 * and, within one priority, in submission order. execute either reposts a command through
 * YYTaskExecutor or hands it to dispatch, which decides between queueing directly and letting
 * ThreadPoolExecutor start a thread. The OptPriorityBlockingQueue also serves as the rejection
 * handler, so a task the pool cannot give a new thread still lands in the queue. pendingCount
 * rises in dispatch and falls in afterExecute, and shouldEnqueue compares it with the pool size.
 * newTaskFor wraps submissions in LoadTask so each carries the priority and sequence number the
 * queue's comparator reads.
 */
package com.yy.mobile.util.taskexecutor;

import com.yy.mobile.config.ConfigManager;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FifoPriorityOptThreadPoolExecutor extends ThreadPoolExecutor {
   /**
    * Priority numbers run from MIN_PRIORITY 0 to MAX_PRIORITY 14, and PRIORITY_COMPARATOR puts
    * smaller numbers first. So HIGH_PRIORITY 5 is taken before DEFAULT_PRIORITY 10, and
    * LOW_PRIORITY shares the largest value.
    */
   static final int MAX_PRIORITY = 14;
   static final int DEFAULT_PRIORITY = 10;
   static final int HIGH_PRIORITY = 5;
   static final int LOW_PRIORITY = MAX_PRIORITY;
   static final int MIN_PRIORITY = 0;
   private static final String LOG_TAG = "YYThreadPoolOptExecutor";
   /**
    * Orders the work queue; it is assigned in the static initializer at the end of the class.
    */
   private static final Comparator<? super Runnable> PRIORITY_COMPARATOR;
   protected String threadPrefix = "";
   /**
    * Source of LoadTask sequence numbers; getAndIncrement hands out 0, 1, 2 ... in submission
    * order, which breaks ties between equal priorities.
    */
   private final AtomicInteger taskSequence;
   private final UncaughtThrowableStrategy uncaughtStrategy;
   /**
    * Same object as the executor's work queue and rejection handler, kept with its own type so
    * dispatch can call superOffer, because the overridden offer always refuses.
    */
   private final OptPriorityBlockingQueue queue;
   /**
    * Counts tasks handed to dispatch whose afterExecute has not yet run; shouldEnqueue compares it
    * with the pool size.
    */
   private final AtomicInteger pendingCount;

   public FifoPriorityOptThreadPoolExecutor(int maximumPoolSize, String threadPrefix) {

      // Fixed-size pool that logs failures, with a queue of initial capacity 512; a
      // PriorityBlockingQueue grows past that as needed.
      this(maximumPoolSize, UncaughtThrowableStrategy.LOG, new OptPriorityBlockingQueue(512, PRIORITY_COMPARATOR), threadPrefix);
   }

   private void dispatch(Runnable r) {
      // With an idle thread or a full pool the task goes straight to the queue; otherwise the pool may start a thread
      if(this.shouldEnqueue()) {
         this.queue.superOffer(r);
      } else {
         // ThreadPoolExecutor.execute first starts a core thread if the pool is below
         // corePoolSize. Otherwise OptPriorityBlockingQueue.offer returns false, so it tries a
         // non-core thread, and if that fails the queue's rejectedExecution enqueues the task.
         super.execute(r);
      }

      // Every dispatched task adds one here and subtracts one in afterExecute once it has run.
      this.pendingCount.incrementAndGet();
   }

   private boolean shouldEnqueue() {
      int currentPoolSize = this.getPoolSize();
      int pendingCount = this.pendingCount.get();
      int maxPoolSize = this.getMaximumPoolSize();
      int queueSize = this.queue.size();
      // Example: 4 threads with 2 pending tasks means spare threads exist, so queueing is enough.
      // With 3 threads, 5 pending and a maximum of 8, neither test holds and the pool may try a
      // new thread.
      return currentPoolSize > pendingCount || currentPoolSize >= maxPoolSize;
   }

   public int getPendingCount() {
      return this.pendingCount.get();
   }

   /**
    * FutureTask catches its task's exception itself, so t is null for it. get() on a finished,
    * uncancelled future rethrows that exception wrapped in ExecutionException, and the wrapper
    * goes to uncaughtStrategy.
    */
   public void afterExecute(Runnable r, Throwable t) {
      super.afterExecute(r, t);
      if(t == null && r instanceof Future) {
         Future f = (Future)r;
         if(f.isDone() && !f.isCancelled()) {
            try {
               f.get();
            } catch (InterruptedException e) {
               if(this.uncaughtStrategy != null) {
                  this.uncaughtStrategy.handle(e);
               }
            } catch (ExecutionException e) {
               if(this.uncaughtStrategy != null) {
                  this.uncaughtStrategy.handle(e);
               }
            }
         }
      }

      this.pendingCount.decrementAndGet();
   }

   /**
    * ExecutorRunnable commands go to dispatch, and so do all commands when the prefix is neither
    * of the two names below. Other commands on those two pools are reposted through
    * YYTaskExecutor, including the LoadTask that submit passes in.
    */
   public void execute(Runnable command) {
      if(command instanceof YYTaskExecutor.ExecutorRunnable) {
         this.dispatch(command);
      } else if("YYTaskCPU-".equals(this.threadPrefix)) {
         YYTaskExecutor.post(command);
      } else if("YYTaskIO-".equals(this.threadPrefix)) {
         YYTaskExecutor.postWithType(command, YYTaskExecutor.TaskType.IO);
      } else {
         this.dispatch(command);
      }
   }

   /**
    * submit() calls newTaskFor, so each submitted task gets the next sequence number and the
    * priority of its Prioritized runnable, or DEFAULT_PRIORITY.
    */
   public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
      return new LoadTask(runnable, value, this.taskSequence.getAndIncrement());
   }

   public <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
      return new LoadTask(callable, this.taskSequence.getAndIncrement());
   }

   public String toString() {
      return "FifoPriorityThreadPoolExecutor:" + super.toString();
   }

   public FifoPriorityOptThreadPoolExecutor(int maximumPoolSize, UncaughtThrowableStrategy uncaughtThrowableStrategy, OptPriorityBlockingQueue queue, String threadPrefix) {
      // Equal core and maximum sizes with zero keep-alive keep started threads alive. The
      // seven-argument constructor alone leaves threadPrefix empty, so every command goes to
      // dispatch.
      this(maximumPoolSize, maximumPoolSize, 0L, TimeUnit.MILLISECONDS, new DefaultThreadFactory(threadPrefix, uncaughtThrowableStrategy), uncaughtThrowableStrategy, queue);
      this.threadPrefix = threadPrefix;
   }

   public FifoPriorityOptThreadPoolExecutor(int corePoolSize, int maximumPoolSize, UncaughtThrowableStrategy uncaughtThrowableStrategy, String threadPrefix) {
      // Threads above corePoolSize stop after 30 seconds idle.
      this(corePoolSize, maximumPoolSize, 30L, TimeUnit.SECONDS, new DefaultThreadFactory(threadPrefix, uncaughtThrowableStrategy), uncaughtThrowableStrategy, new OptPriorityBlockingQueue(512, PRIORITY_COMPARATOR));
      this.threadPrefix = threadPrefix;
   }


   public FifoPriorityOptThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                            ThreadFactory factory, UncaughtThrowableStrategy uncaughtThrowableStrategy,
                                            OptPriorityBlockingQueue queue) {
      // The queue is passed twice, as work queue and as RejectedExecutionHandler, so a task
      // refused a thread is queued rather than dropped.
      super(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue, factory, queue);
      this.taskSequence = new AtomicInteger();
      this.pendingCount = new AtomicInteger();
      this.uncaughtStrategy = uncaughtThrowableStrategy;
      this.queue = queue;
   }

   /**
    * Names threads with the prefix plus a counter from 1, for example "YYTaskIO-1", then
    * "YYTaskIO-2".
    */
   public static class DefaultThreadFactory implements ThreadFactory {
      private final AtomicInteger threadNumber;
      private String namePrefix;
      private UncaughtThrowableStrategy strategy;

      public DefaultThreadFactory(String namePrefix) {
         // THROW when ConfigManager reports debug, LOG otherwise; the flag is read once, when the
         // factory is built.
         this(namePrefix, ConfigManager.INSTANCE.getDebug()?UncaughtThrowableStrategy.THROW:UncaughtThrowableStrategy.LOG);
      }

      public DefaultThreadFactory(String namePrefix, UncaughtThrowableStrategy uncaughtThrowableStrategy) {
         this.threadNumber = new AtomicInteger(1);
         this.namePrefix = namePrefix;
         this.strategy = uncaughtThrowableStrategy;
      }

      public Thread newThread(final Runnable runnable) {
         final String threadName = this.namePrefix + this.threadNumber.getAndIncrement();
         Thread result = new Thread(runnable, threadName) {
            public final void run() {
               // The priority is set from inside the new thread because setThreadPriority without
               // a thread id acts on the calling thread.
               android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

               try {
                  // The worker loop has ended by the time anything is caught here; the strategy
                  // only decides whether the throwable is ignored, logged or rethrown.
                  super.run();
               } catch (Throwable e) {
                  if(DefaultThreadFactory.this.strategy != null) {
                     DefaultThreadFactory.this.strategy.handle(e);
                  }
               }

            }
         };
         // A new Thread inherits daemon status from its creator; clearing it keeps pool threads
         // non-daemon even when a daemon thread creates them.
         if(result.isDaemon()) {
            result.setDaemon(false);
         }

         Logger.info2("YYThreadPoolOptExecutor", "new thread " + threadName);
         return result;
      }
   }

   /**
    * IGNORE keeps the empty base handle; LOG and THROW override it.
    */
   public static enum UncaughtThrowableStrategy {
      IGNORE,
      LOG {
         public void handle(Throwable throwable) {
            Logger.error("YYThreadPoolOptExecutor", "Request threw uncaught throwable", throwable);
         }
      },
      THROW {
         public void handle(Throwable throwable) {
            throw new RuntimeException(throwable);
         }
      };

      private UncaughtThrowableStrategy() {
      }

      public void handle(Throwable t) {
      }
   }

   public static class LoadTask<T> extends FutureTask<T> implements Prioritized, Comparable {
      public final int priority;
      public final int sequence;

      public LoadTask(Runnable runnable, T result, int sequence) {
         super(runnable, result);
         if(runnable instanceof Prioritized) {
            this.priority = ((Prioritized)runnable).getPriority();
         } else {
            this.priority = DEFAULT_PRIORITY;
         }

         this.sequence = sequence;
      }

      public LoadTask(Callable<T> callable, int sequence) {
         super(callable);
         if(callable instanceof Prioritized) {
            this.priority = ((Prioritized)callable).getPriority();
         } else {
            this.priority = DEFAULT_PRIORITY;
         }

         this.sequence = sequence;
      }

      public final int getPriority() {
         return this.priority;
      }

      /**
       * Larger priority numbers sort first here, then lower sequence. For example, this task with
       * priority 5 against another with 10 gives 10 - 5 = 5, so this one sorts after. The queue
       * itself sorts with PRIORITY_COMPARATOR.
       */
      public final int compareTo(Object another) {
         Prioritized other = (Prioritized)another;
         int result = other.getPriority() - this.priority;
         if(result == 0 && other instanceof LoadTask) {
            int otherSeq = ((LoadTask)other).sequence;
            result = this.sequence - otherSeq;
         }

         return result;
      }

      /**
       * Two tasks are equal when both sequence and priority match; separate submissions to one
       * executor get separate sequence numbers.
       */
      public final boolean equals(Object o) {
         if(o instanceof LoadTask) {
            LoadTask otherTask = (LoadTask)o;
            return this.sequence == otherTask.sequence && this.priority == otherTask.priority;
         } else {
            return false;
         }
      }

      public final int hashCode() {
         // Example: priority 10 and sequence 2 give 312; toString prints this value.
         return this.priority * 31 + this.sequence;
      }

      public final String toString() {
         StringBuilder builder = new StringBuilder();
         builder.append("LoadTask{");
         builder.append(this.hashCode());
         builder.append('}');
         return builder.toString();
      }
   }

   static {
      PRIORITY_COMPARATOR = new Comparator<Runnable>() {
         // Ascending priority, then ascending sequence. A (10, seq 3) against B (5, seq 7) gives
         // 5, so B leaves the queue first; A against C (10, seq 8) gives -5, which keeps
         // submission order. A pair where either side is not Prioritized compares as equal.
         public final int compare(Runnable left, Runnable right) {
            if(left instanceof Prioritized && right instanceof Prioritized) {
               Prioritized o = (Prioritized)left;
               Prioritized r = (Prioritized)right;
               int result = o.getPriority() - r.getPriority();
               if(result == 0 && o instanceof LoadTask && r instanceof LoadTask) {
                  int oSeq = ((LoadTask)o).sequence;
                  int rSeq = ((LoadTask)r).sequence;
                  result = oSeq - rSeq;
               }

               return result;
            } else {
               return 0;
            }
         }
      };
   }
}
