/*
 * Base class for services that send Operation requests over Hydra and follow each one by an
 * integer opId until it is answered, retried or failed. launch and launchWithCompletion lead into
 * launchWithRetry, which takes a new opId, maps it to a uri for retryable UriOperations and
 * submits the task from createLaunchTask to the executor. That task rejects the request unless the
 * static hydraState is LoggedIn, stores the triple and sends the operation, then posts a delayed
 * timeout check on the main thread. If the opId's triple is removed before that check runs, the
 * request is neither retried nor failed.
 */
package tv.athena.live.streambase.services.base;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.renvaza.DigitGroup;
import com.renvaza.DigitGroupAndAppIds;
import com.renvaza.Hydra;
import com.renvaza.Message;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import tv.athena.live.streambase.services.IProtoMgrProvider;
import tv.athena.live.streambase.services.LineProtocolTest;
import tv.athena.live.streambase.services.logutil.SLog;
import tv.athena.live.streambase.services.retrystrategies.RetryStrategy;
import tv.athena.live.streambase.services.threadutil.Dispatcher;

public abstract class BaseService {

    protected final String tag;

    /**
     * Appended to tag to give the log tag for errors, e.g. tag "Foo" logs errors under "FooError".
     */
    protected final String errorTag = "Error";

    protected String region = "bme";
    /**
     * When true, each received Hydra message is logged with its traceId and svcType before it is
     * passed on.
     */
    protected boolean debugEnabled = true;

    protected ArrayList<DigitGroupAndAppIds> groupAppIds = new ArrayList<>();

    protected ArrayList<DigitGroupAndAppIds> extraGroupAppIds = new ArrayList<>();

    /**
     * Static, so opIds are unique across all service instances. It is seeded with the low 16 bits
     * of the wall clock, so the first id lies in 0..65535; a clock ending in 0x04D2 starts at
     * 1234, then 1235.
     */
    protected static AtomicInteger opIdCounter = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFF));
    // 缓存请求opId与uri
    private final SparseArray<Integer> opIdToUri = new SparseArray<>();


    /**
     * Names threads "<prefix>-thread-N", with N counting from 1 for each factory, e.g.
     * "Ylk-thread-1".
     */
    public static class YlkDefaultThreadFactory implements ThreadFactory {
        final AtomicInteger threadCounter = new AtomicInteger(1);
        final String namePrefix;

        public YlkDefaultThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            String name = namePrefix + "-thread-" + threadCounter.getAndIncrement();
            SLog.info("YlkDefaultThreadFactory", "newThread-> " + name);
            final Thread t = new Thread(r, name);
            // A new Thread takes its daemon flag and priority from the thread that creates it.
            // These lines reset both, so pool threads are non-daemon and run at normal priority
            // whichever thread first submits work.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

    /**
     * Bound to the main looper, so timeout checks and default dispatches run one at a time on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Cleanup cleanup;

    /**
     * Holds what a pending request needs: its operation, its retry strategy and its completion.
     * The timeout check reads the strategy through field b.
     */
    public static final class OperationTriple extends Triple<Operation, RetryStrategy, LaunchCompletion> {

        public OperationTriple(Operation operation, RetryStrategy retryStrategy, LaunchCompletion launchCompletion) {
            super(operation, retryStrategy, launchCompletion);
        }
    }

    /**
     * Keyed by opId.
     */
    public static final class OperationTriples extends SparseArray<OperationTriple> {
    }

    /**
     * Pending requests by opId, guarded by synchronizing on this instance. An entry lives from
     * registration until removeOperationTriple takes it out.
     */
    private final OperationTriples operationTriples = new OperationTriples();
    /**
     * Milliseconds that launchWithCompletion passes to RetryStrategy. A change affects only later
     * launches.
     */
    protected int timeout = 5000;

    /**
     * Used when a launch is given no completion. It declares no overrides of its own.
     */
    private final LaunchCompletion defaultLaunchCompletion = new LaunchCompletion() {
    };
    /**
     * Static and volatile, so one state is shared by all services and can be read from executor
     * threads. Every delegate, from any instance, writes it.
     */
    public static volatile Hydra.State hydraState = Hydra.State.Unavailable;

    /**
     * Hydra callbacks are registered during construction, so they can fire before a subclass
     * constructor has finished. className becomes the log tag.
     */
    public BaseService(String className) {
        this.cleanup = new Cleanup(this.getClass().getSimpleName());
        // The default dispatcher posts each job to the main thread.
        this.dispatcher = new Dispatcher() {
            @Override
            public final void dispatch(Runnable job) {
                getMainHandler(BaseService.this).post(job);
            }
        };
        init();
        registerHydraListeners();
        tag = className;
    }


    private void registerHydraListeners() {
        // 通知服务状态
        hydraState = Hydra.getState();
        SLog.info(tag, "setHydraListener currentState = " + hydraState);

        final Hydra.Delegate delegate = new Hydra.Delegate() {

            @Override
            public void onConnectionChanged(Hydra.ConnectionState connectionState) {
                // 网络状态改变
                SLog.info(tag, "[setHydraListener] [onConnectionChanged] " + connectionState);
            }

            @Override
            public void onKickoff(int code, String desc) {
                SLog.info(tag, "[setHydraListener] [onKickoff] " + code + "; codeInfo = " + desc);
            }

            @Override
            public void onReAuth() {
                // 令牌过期
                SLog.info(tag, "[setHydraListener] [onReAuth]");
            }

            @Override
            public void onStateChanged(Hydra.State state, Hydra.State toState) {
                SLog.info(tag, "[setHydraListener] [onStateChanged] fromState = " + state + " ->  toState = " + toState);
                // 通知服务状态
                hydraState = toState;
                // 已登陆, 待用户请求.
                if (toState == Hydra.State.LoggedIn) {
                    IProtoMgrProvider.INSTANCE.onHydraLoggedIn();
                    onLoggedIn();
                }
                onHydraStateChanged(toState);
            }

            @Override
            public void onSyncServerTimestamp(long timestamp) {
                // 服务端时间
            }
        };
        Hydra.addDelegate(delegate);

        final Hydra.Listener listener = new Hydra.Listener() {
            @Override
            public void onRecv(String traceId, int svcType, Message msg) {
                if (debugEnabled) {
                    SLog.info(tag, HydraRespType.UNICAST + "traceId: " + traceId + " svcType " + svcType);
                }
                // Unicast, response and broadcast packets all reach onHydraMessage with the same
                // arguments; only the debug log tells them apart.
                onHydraMessage(traceId, svcType, msg);
            }

            @Override
            public void onResp(String traceId, int svcType, Message msg) {
                if (debugEnabled) {
                    SLog.info(tag, HydraRespType.RESPONSE + "traceId: " + traceId + " svcType " + svcType);
                }
                onHydraMessage(traceId, svcType, msg);
            }

            @Override
            public void onRecv(String traceId, int svcType, DigitGroup digitGroup, Message msg) {
                // 广播包
                if (debugEnabled) {
                    SLog.info(tag, HydraRespType.BROADCAST + "traceId: " + traceId + " svcType " + svcType
                            + " groupType " + digitGroup.getType() + "groupId " + digitGroup.getId());
                }
                onHydraMessage(traceId, svcType, msg);
            }
        };
        Hydra.addListener(listener);

        // 清理cleanup
        this.cleanup.push("revoke listener", () -> {
            Hydra.removeDelegate(delegate);
            Hydra.removeListener(listener);
        });
        SLog.info(tag, "Service setHydraListener");
    }

    private void init() {

    }

    /**
     * True only for a non-null operation whose isSkippable returns true; the base Operation
     * returns false.
     */
    public static boolean isOperationAvailable(Operation operation) {
        if (operation != null) {
            return operation.isSkippable();
        }
        return false;
    }

    private void flushCleanup() {
        cleanup.flush2(null);
    }

    public static Handler getMainHandler(BaseService baseService) {
        return baseService.mainHandler;
    }

    public static LaunchCompletion getDefaultCompletion(BaseService baseService) {
        return baseService.defaultLaunchCompletion;
    }

    /**
     * Stores the triple, then sends the operation; see storeOperationTriple.
     */
    public static void registerOperation(BaseService service, int opId, Operation operation, RetryStrategy retryStrategy,
                                          LaunchCompletion launchCompletion) {
        service.storeOperationTriple(opId, operation, retryStrategy, launchCompletion);
    }

    public static void scheduleTimeoutFor(BaseService service, int opId, Operation operation, LaunchCompletion completion, RetryStrategy retryStrategy) {
        service.postTimeoutCheck(opId, operation, completion, retryStrategy);
    }

    /**
     * Runs one check after the strategy's interval. If the triple is gone by then, the request was
     * settled and nothing happens. Otherwise, a remaining retry relaunches the operation through
     * launchWithRetry, and a used-up strategy fails the completion with RequestTimeout and calls
     * onOperationTimeout.
     */
    private void postTimeoutCheck(final int opId, final Operation operation, final LaunchCompletion completion, final RetryStrategy strategy) {
        Runnable task = () -> {
            // 超时请求重试
            OperationTriple triple = removeOperationTriple(opId);
            if (triple != null) {
                if (triple.b.consumeRetry()) {
                    SLog.info(tag, "Service Timeout! Operation will retry: " + operation.getClass().getSimpleName() + ","
                            + "max=" + operation.getMax() + ",min=" + operation.getMin() + ",traceId will re-generate"
                            + " opId=" + opId);
                    // The relaunch gets a new opId and its own timeout check. It reuses the same
                    // strategy object, so whatever consumeRetry tracks carries over between
                    // attempts.
                    launchWithRetry(operation, completion, strategy);
                    LineProtocolTest.INSTANCE.onOperationRetry(opId);
                } else {
                    // 超时回调
                    SLog.error(tag + errorTag, "Service Timeout! Operation discard: " + operation.getClass().getSimpleName() + ","
                            + "max=" + operation.getMax() + ",min=" + operation.getMin()
                            + ",traceId=" + operation.getTraceId()
                            + " opId=" + opId);
                    completion.onLaunchFailed(LaunchFailure.RequestTimeout, "Service Timeout: "
                            + "max: " + operation.getMax() + "; "
                            + "min: " + operation.getMin());
                    LineProtocolTest.INSTANCE.onOperationDiscard(opId);
                    onOperationTimeout(opId, operation);
                }
            }
        };
        // The delay is the strategy's interval, not the timeout field directly.
        mainHandler.postDelayed(task, strategy.getIntervalMills());
    }

    /**
     * Launch tasks check this. Any state other than LoggedIn rejects the request.
     */
    public static boolean isServiceReady() {
        return hydraState == Hydra.State.LoggedIn;
    }

    public static int nextOpId() {
        // getAndAdd returns the old value, so ids run seed, seed+1 and so on. Past
        // Integer.MAX_VALUE they wrap to negative numbers.
        return opIdCounter.getAndAdd(1);
    }

    /**
     * Stores the triple and fires onLaunched while holding the lock, then sends outside it.
     * Because the triple is stored before the send, a quick reply can already find it.
     */
    private void storeOperationTriple(int opId, Operation operation, RetryStrategy retryStrategy, LaunchCompletion launchCompletion) {
        synchronized (operationTriples) {
            operationTriples.put(opId, new OperationTriple(operation, retryStrategy, launchCompletion));
            launchCompletion.onLaunched(opId);
        }
        sendOperation(opId, operation);
    }

    public void setExtraExecutor2(ExecutorService extraExecutor) {
        SLog.info(tag, "setExtraExecutor() called with: extraExecutor = [" + extraExecutor + "]");
        // Later launches are submitted to this executor instead of the default pool.
        this.extraExecutor = extraExecutor;
    }

    private ExecutorService extraExecutor;
    /**
     * Used as both core and maximum size of the default pool, so it never has more than five
     * threads.
     */
    private final int poolSize = 5;
    /**
     * Bound on the default pool's queue; getExecutor describes what happens when it is full.
     */
    private final int queueCapacity = 32;

    public void setRegion(String region) {
        this.region = region;
        SLog.info(tag, "setRegion " + region);
    }

    public BaseService setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Joins the values with "|"; appId 10, group 2 and type 1 give "10|2|1".
     */
    public String formatIds(int appId, int group, int broadcastType) {
        return appId + "|" + group + "|" + broadcastType;
    }

    public String formatBroadcastKey(Broadcast broadcast) {
        // Key built from svcType, max and min in that order, e.g. "3100|5|7".
        return broadcast.getFinalSvcType() + "|" + broadcast.getMax() + "|" + broadcast.getMin();
    }

    // ============================ ABSTRACT START ============================

    public abstract void sendOperation(int opId, Operation operation);

    public abstract void onHydraMessage(String traceId, int svcType, Message msg);

    public abstract void onBroadcast(Broadcast broadcast);

    // 请求超过最大重试次数仍未成功时的回调
    public abstract void onOperationTimeout(int opId, Operation operation);

    // 服务未就绪时请求被拦截的回调
    public abstract void onOperationRejected(int opId, Operation operation);

    public abstract void onBroadcastPacket(Broadcast broadcast);

    /**
     * 登录成功后回调
     */
    public void onLoggedIn() {
    }

    /**
     * @param state 当前通道状态
     */
    public void onHydraStateChanged(Hydra.State state) {

    }

    // ============================ ABSTRACT END ============================

    /**
     * 取出并移除opId对应的请求
     *
     * @param opId opId
     */
    public OperationTriple removeOperationTriple(int opId) {
        // Drops the uri mapping first, under its own lock. The two locks are never held together
        // here.
        synchronized (opIdToUri) {
            opIdToUri.remove(opId);
        }
        synchronized (operationTriples) {
            OperationTriple operationTriple = operationTriples.get(opId);
            if (operationTriple != null) {
                operationTriple = operationTriples.get(opId);
                operationTriples.remove(opId);
                return operationTriple;
            }
        }
        return null;
    }

    /**
     * 查找并移除uri对应的opId
     *
     * @param svcType uri
     * @return opId, 未找到时为-1
     */
    public int opIdFromUri(int svcType) {
        // Scans in SparseArray index order, which is ascending opId, so the smallest matching opId
        // wins. Only the uri entry is removed, not the pending triple.
        int opId = -1;
        synchronized (opIdToUri) {
            for (int i = 0; i < opIdToUri.size(); i++) {
                final Integer integer = opIdToUri.valueAt(i);
                // Null values are logged and skipped.
                if (integer == null) {
                    SLog.info(tag, "opIdFromUri opIdToUri = " + opIdToUri + ", uri = " + svcType + ", i = " + i);
                } else if (svcType == integer) {
                    opId = opIdToUri.keyAt(i);
                    break;
                }
            }
            SLog.info(tag, "opIdFromUri before rm, opIdToUri = " + opIdToUri + ", uri = " + svcType + ", opId = " + opId);
            // A miss returns -1 and removes nothing.
            if (opId > 0) {
                opIdToUri.remove(opId);
            }
            SLog.info(tag, "opIdFromUri after rm, opIdToUri = " + opIdToUri + ", uri = " + svcType + ", opId = " + opId);
        }
        return opId;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Flushing runs the pushed cleanups, which unregisters the Hydra delegate and listener.
        flushCleanup();
    }

    /**
     * 默认通过MAIN线程回调
     */
    protected Dispatcher dispatcher;

    /**
     * 创建发起请求的任务
     *
     * @param opId          opId
     * @param op            op
     * @param listener      listener
     * @param retryStrategy retryStrategy
     * @return Runnable
     */
    public Runnable createLaunchTask(final int opId, final Operation op, final LaunchCompletion listener, final RetryStrategy retryStrategy) {
        // launchWithRetry runs this task on the executor. It uses the default completion and a new
        // RetryStrategy when the matching argument is null.
        return () -> {
            final LaunchCompletion completion = listener != null ? listener : getDefaultCompletion(BaseService.this);
            final RetryStrategy validRetryStrategy = retryStrategy != null ? retryStrategy : new RetryStrategy();
            SLog.info(tag, "Service launch op: " + "type=" + op.getPackType() + ","
                    + "max=" + op.getMax() + ", " + "min=" + op.getMin() + ","
                    + "channel=" + op.getChannel() + ","
                    + "opId=" + opId);
            // 拦截未准备好的请求
            if (!isServiceReady()) {
                SLog.error(tag + errorTag, "Service SvcUnReady launch error1 opId:" + opId);
                // Clears the uri mapping made in launchWithRetry; no triple has been stored yet at
                // this point.
                removeOperationTriple(opId);
                completion.onLaunchFailed(LaunchFailure.SvcUnReady, "Service SvcUnReady Exception, Request be cancel");
                onOperationRejected(opId, op);
                return;
            }
            try {
                SLog.debug(tag, "Service launch: step1 op: " + "type=" + op.getPackType() + ","
                        + "max=" + op.getMax() + "," + "min=" + op.getMin()
                        + ",channel:" + op.getChannel()
                        + ",opId=" + opId);
                // The request is sent before its timeout is scheduled, so a send that throws
                // leaves no timeout check behind.
                registerOperation(BaseService.this, opId, op, validRetryStrategy, completion);

                SLog.debug(tag, "Service launch: step2 op: " + "type=" + op.getPackType() + ","
                        + "max=" + op.getMax() + "," + "min=" + op.getMin()
                        + ",channel:" + op.getChannel()
                        + ",opId=" + opId);
                scheduleTimeoutFor(BaseService.this, opId, op, completion, validRetryStrategy);
                SLog.debug(tag, "Service launch: step3 op: " + "type=" + op.getPackType() + ","
                        + "max=" + op.getMax() + "," + "min=" + op.getMin()
                        + ",channel:" + op.getChannel()
                        + ",opId=" + opId);
            } catch (Throwable throwable) {
                SLog.errorWithThrowable(tag + errorTag, "Service Request launch error2:", throwable);
                // Removes any triple already stored, so a failure after registration leaves no
                // stale entry.
                removeOperationTriple(opId);
                completion.onLaunchFailed(LaunchFailure.RequestError, "Service Request Exception, Request be cancel");
            }
        };
    }

    // 自定义线程池
    public ExecutorService getExecutor() {
        // Builds the default pool on first use.
        if (extraExecutor == null) {
            // Five threads and 32 queued tasks. When both are full, DiscardOldestPolicy drops the
            // oldest queued launch task, which then never registers, never times out and never
            // calls its completion.
            final ThreadPoolExecutor executor = new ThreadPoolExecutor(poolSize, poolSize, 30L, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<>(queueCapacity),
                    new YlkDefaultThreadFactory("Ylk"),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            // 空闲的核心线程也会超时回收
            executor.allowCoreThreadTimeOut(true);
            extraExecutor = executor;
        }
        return extraExecutor;
    }

    public String getRegion() {
        return region;
    }


    /**
     * 不带回调的request
     *
     * @param op op
     */
    public void launch(Operation op) {
        // Uses the default completion.
        launchWithCompletion(op, null);
    }


    /**
     * 带回调的request
     *
     * @param op       op
     * @param listener listener
     */
    public void launchWithCompletion(Operation op, LaunchCompletion listener) {
        // Passes 3 and the current timeout to RetryStrategy.
        launchWithRetry(op, listener, new RetryStrategy(3, timeout));
    }

    /**
     * 带回调的request + 重试(超时) + 指定超时时间
     *
     * @param op            op
     * @param listener      listener
     * @param retryStrategy retryStrategy
     */
    public void launchWithRetry(Operation op, LaunchCompletion listener, RetryStrategy retryStrategy) {
        // Every launch, timeout retries included, takes a fresh opId.
        final int opId = nextOpId();
        // 缓存需要支持重试的请求uri与opId的对应关系
        if (op instanceof UriOperation && retryStrategy != null && retryStrategy.hasRetry()) {
            synchronized (opIdToUri) {
                opIdToUri.put(opId, ((UriOperation) op).getUri());
            }
        }
        final Runnable launchTask = createLaunchTask(opId, op, listener, retryStrategy);
        // Returns at once; the launch itself runs on a pool thread.
        getExecutor().submit(launchTask);
    }

    public BaseService setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        return this;
    }
}
