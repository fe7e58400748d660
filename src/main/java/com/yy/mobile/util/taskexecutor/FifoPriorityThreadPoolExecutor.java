/*
 * Runs tasks on a pool of background threads whose PriorityBlockingQueue hands out the smallest
 * priority number first and, within a priority, the earliest submission. execute reposts plain
 * commands through YYTaskExecutor when the prefix is "YYTaskCPU-" or "YYTaskIO-" and passes the
 * rest to ThreadPoolExecutor.execute. newTaskFor wraps submissions in LoadTask, stamping the
 * priority and a sequence number the comparator reads. afterExecute reports exceptions those
 * futures captured. Because this queue's offer always succeeds, once corePoolSize threads exist
 * every further task waits in the queue.
 */
package com.yy.mobile.util.taskexecutor;

import com.yy.mobile.config.ConfigManager;

import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FifoPriorityThreadPoolExecutor extends ThreadPoolExecutor {
   /**
    * Smaller numbers run first: HIGH_PRIORITY 5, then DEFAULT_PRIORITY 10, then LOW_PRIORITY 14.
    */
   static final int MAX_PRIORITY = 14;
   static final int DEFAULT_PRIORITY = 10;
   static final int HIGH_PRIORITY = 5;
   static final int LOW_PRIORITY = MAX_PRIORITY;
   static final int MIN_PRIORITY = 0;
   private static final String LOG_TAG = "YYThreadPoolExecutor";
   private static final Comparator<? super Runnable> PRIORITY_COMPARATOR;
   /**
    * Only the three- and four-argument constructors set this; otherwise it stays empty and execute
    * never reposts.
    */
   private String threadPrefix = "";
   /**
    * Gives each LoadTask its submission-order tie-breaker, starting at 0.
    */
   private final AtomicInteger taskSequence;
   private final UncaughtThrowableStrategy uncaughtStrategy;

   public FifoPriorityThreadPoolExecutor(int maximumPoolSize, String threadPrefix) {
      // Fixed-size pool that logs task failures.
      this(maximumPoolSize, UncaughtThrowableStrategy.LOG, threadPrefix);
   }

   /**
    * t is null for a FutureTask because it catches its task's exception. get() on a finished,
    * uncancelled future rethrows that exception as ExecutionException for uncaughtStrategy.
    * Cancelled futures and plain Runnables are skipped.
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
   }

   /**
    * ExecutorRunnable commands run here directly. Other commands on the CPU and IO pools are
    * reposted through YYTaskExecutor, and that includes the LoadTask that submit passes in.
    */
   public void execute(Runnable command) {
      if(command instanceof YYTaskExecutor.ExecutorRunnable) {
         super.execute(command);
      } else if("YYTaskCPU-".equals(threadPrefix)) {
         YYTaskExecutor.post(command);
      } else if("YYTaskIO-".equals(threadPrefix)) {
         YYTaskExecutor.postWithType(command, YYTaskExecutor.TaskType.IO);
      } else {
         super.execute(command);
      }
   }

   /**
    * Tasks that are not Prioritized get DEFAULT_PRIORITY; the sequence keeps equal priorities in
    * submission order.
    */
   public <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
      return new FifoPriorityThreadPoolExecutor.LoadTask(runnable, value, this.taskSequence.getAndIncrement());
   }

   public <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
      return new FifoPriorityThreadPoolExecutor.LoadTask(callable, this.taskSequence.getAndIncrement());
   }

   public String toString() {
      return "FifoPriorityThreadPoolExecutor:" + super.toString();
   }

   public FifoPriorityThreadPoolExecutor(int maximumPoolSize, UncaughtThrowableStrategy uncaughtThrowableStrategy, String threadPrefix) {
      // Equal core and maximum sizes with zero keep-alive give a fixed pool.
      this(maximumPoolSize, maximumPoolSize, 0L, TimeUnit.MILLISECONDS, new DefaultThreadFactory(threadPrefix, uncaughtThrowableStrategy), uncaughtThrowableStrategy);
      this.threadPrefix = threadPrefix;
   }

   public FifoPriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, UncaughtThrowableStrategy uncaughtThrowableStrategy, String threadPrefix) {
      // With this queue, corePoolSize is the number of threads that actually run; the 30-second
      // keep-alive applies only to threads above it.
      this(corePoolSize, maximumPoolSize, 30L, TimeUnit.SECONDS, new DefaultThreadFactory(threadPrefix, uncaughtThrowableStrategy), uncaughtThrowableStrategy);
      this.threadPrefix = threadPrefix;
   }

   public FifoPriorityThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, ThreadFactory factory, UncaughtThrowableStrategy uncaughtThrowableStrategy) {
      // Initial capacity 512. The queue grows past that and never refuses a task, so the rejection
      // handler is reached only after shutdown.
      super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new PriorityBlockingQueue(512, PRIORITY_COMPARATOR), factory);
      this.taskSequence = new AtomicInteger();
      this.uncaughtStrategy = uncaughtThrowableStrategy;
   }

   /**
    * Names threads with the prefix plus 1, 2, 3 and so on.
    */
   public static class DefaultThreadFactory implements ThreadFactory {
      private final AtomicInteger threadNumber;
      private String namePrefix;
      private UncaughtThrowableStrategy strategy;

      public DefaultThreadFactory(String namePrefix) {
         // THROW when ConfigManager reports debug, LOG otherwise, decided when the factory is
         // constructed.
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
               // Runs on the new thread, so the background priority applies to it and not to the
               // thread that called newThread.
               android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

               try {
                  // Catches whatever ends the worker loop, including a RuntimeException thrown by
                  // THROW inside afterExecute, and passes it to the strategy.
                  super.run();
               } catch (Throwable e) {
                  if(DefaultThreadFactory.this.strategy != null) {
                     DefaultThreadFactory.this.strategy.handle(e);
                  }
               }

            }
         };
         // Daemon status is copied from the creating thread; clearing it means pool threads are
         // never daemons.
         if(result.isDaemon()) {
            result.setDaemon(false);
         }

         Logger.info2("YYThreadPoolExecutor", "new thread " + threadName);
         return result;
      }
   }

   /**
    * IGNORE keeps the empty base handle.
    */
   public static enum UncaughtThrowableStrategy {
      IGNORE,
      LOG {
         public void handle(Throwable throwable) {
            Logger.error("YYThreadPoolExecutor", "Request threw uncaught throwable", throwable);
         }
      },
      THROW {
         public void handle(Throwable throwable) {
            // Inside afterExecute this ends the worker thread, and the thread's own catch then
            // hands the RuntimeException to THROW again.
            throw new RuntimeException(throwable);
         }
      };

      private UncaughtThrowableStrategy() {
      }

      public void handle(Throwable t) {
      }
   }

   /**
    * FutureTask that records the priority and sequence the comparator reads.
    */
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
       * Larger priority numbers sort first here, then lower sequence. For example, this 5 against
       * another 10 gives 5. The work queue sorts by PRIORITY_COMPARATOR instead.
       */
      public final int compareTo(Object another) {
         Prioritized other = (Prioritized)another;
         int result = other.getPriority() - this.priority;
         if(result == 0 && other instanceof FifoPriorityThreadPoolExecutor.LoadTask) {
            int otherSeq = ((FifoPriorityThreadPoolExecutor.LoadTask)other).sequence;
            result = this.sequence - otherSeq;
         }

         return result;
      }

      public final boolean equals(Object o) {
         if(o instanceof FifoPriorityThreadPoolExecutor.LoadTask) {
            FifoPriorityThreadPoolExecutor.LoadTask otherTask = (FifoPriorityThreadPoolExecutor.LoadTask)o;
            return this.sequence == otherTask.sequence && this.priority == otherTask.priority;
         } else {
            return false;
         }
      }

      /**
       * Example: priority 5 and sequence 0 hash to 155. Equal tasks share a hash because equals
       * compares both values.
       */
      public final int hashCode() {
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
         // Ascending priority, then ascending sequence. (5, seq 9) comes before (10, seq 1)
         // because 5 - 10 = -5, and (10, seq 1) comes before (10, seq 4). Non-Prioritized
         // runnables compare as equal to anything.
         public final int compare(Runnable left, Runnable right) {
            if(left instanceof Prioritized && right instanceof Prioritized) {
               Prioritized o = (Prioritized)left;
               Prioritized r = (Prioritized)right;
               int result = o.getPriority() - r.getPriority();
               if(result == 0 && o instanceof FifoPriorityThreadPoolExecutor.LoadTask && r instanceof FifoPriorityThreadPoolExecutor.LoadTask) {
                  int oSeq = ((FifoPriorityThreadPoolExecutor.LoadTask)o).sequence;
                  int rSeq = ((FifoPriorityThreadPoolExecutor.LoadTask)r).sequence;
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
