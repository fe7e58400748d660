/*
 * Sends revenue requests over Hydra and delivers their replies and pushes to registered callbacks.
 * doLaunch gives each request a fresh opId, records it under the request's seq in seqToOpId and
 * submits the base service's launch task; sendOperation turns an operation into a Hydra
 * service-data request. Messages of registered service types reach decodeResponse, where a seq
 * reply is mapped back to its opId and completed by handleJobResponse3, while broadcast and
 * unicast frames go to every RevenueBroadcast in revenueBroadcastMap. Registering and
 * unregistering broadcasts manages Hydra subscriptions per key, and on login all keys are
 * resubscribed before state listeners hear onServiceReady.
 */
package tv.athena.live.streambase.services.revenue;

import android.text.TextUtils;

import com.renvaza.DigitGroupAndAppIds;
import com.renvaza.Hydra;
import com.renvaza.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tv.athena.live.streambase.services.IChannel;
import tv.athena.live.streambase.services.LineProtocolTest;
import tv.athena.live.streambase.services.base.BaseService;
import tv.athena.live.streambase.services.base.Broadcast;
import tv.athena.live.streambase.services.base.LaunchCompletion;
import tv.athena.live.streambase.services.base.LaunchFailure;
import tv.athena.live.streambase.services.base.Operation;
import tv.athena.live.streambase.services.base.Triple;
import tv.athena.live.streambase.services.core.Mob;
import tv.athena.live.streambase.services.core.Unpack;
import tv.athena.live.streambase.services.logutil.SLog;
import tv.athena.live.streambase.services.retrystrategies.RetryStrategy;
import tv.athena.live.streambase.services.utils.FP;
import tv.athena.live.streambase.services.utils.SafeTypeParser;

public class LpfRevenueService extends BaseService {
    private static String serviceName = "MidGift:MidPay:Service";
    /**
     * Seq of each request in flight mapped to the opId doLaunch gave it; popOpIdFromSeq removes
     * the entry on reply, rejection or timeout. Launching a second request with the same seq
     * overwrites the first one's opId, so only the later one can be answered.
     */
    private final Map<String, Integer> seqToOpId = new ConcurrentHashMap<>();
    /**
     * Broadcast listeners grouped by the key from buildSubscribeId. It is a plain HashMap holding
     * ArrayLists, so every read and write here holds the map's monitor, including while listener
     * callbacks run.
     */
    private final Map<String, List<RevenueBroadcast>> revenueBroadcastMap = new HashMap<>();
    /**
     * Listeners told when the service becomes ready; guarded by its own monitor, with duplicates
     * refused by addStateListener.
     */
    private final List<RevenueServiceStateListener> stateListeners = new ArrayList<>();

    /**
     * The singleton is created when Holder is first initialised, and class initialisation makes
     * that happen once.
     */
    public static LpfRevenueService getInstance() {
        return LpfRevenueService.Holder.INSTANCE;
    }

    private LpfRevenueService() {
        super(serviceName);
        this.debugEnabled = false;
        SLog.g(this.tag, "new LpfRevenueService isHydraLogPrint:" + this.debugEnabled);
        // Tasks beyond the two core threads wait in the 64-slot queue; only when it is full are
        // extra threads started, up to five, and past that the oldest waiting task is dropped
        // without error to admit the new one.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 5, 30L, TimeUnit.SECONDS,
                new ArrayBlockingQueue(64), new YlkDefaultThreadFactory("LpfR"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        // Lets the core threads end after 30 s idle as well, so an unused service holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
        this.setExtraExecutor2(executor);
    }

    public void launchWithDefaultRetry(RevenueRequestOperation operation, LaunchCompletion completion) {
        SLog.g(this.tag, "launch1 revenue seq = " + operation.getSeq() +
                " serviceType:" + operation.getFinalSvcType());
        // Three retries, spaced by the base service's timeout value.
        this.launchWithRetry(operation, completion, new RetryStrategy(3, timeout));
    }

    public void launchWithRetry(RevenueRequestOperation operation,
                                LaunchCompletion completion,
                                RetryStrategy retryStrategy) {
        SLog.g(this.tag, "launch2 revenue seq = " + operation.getSeq() +
                " serviceType:" + operation.getFinalSvcType() + " retry:" + retryStrategy);
        this.doLaunch(operation, completion, retryStrategy);
    }

    @Override
    public void launchOperation(Operation operation,
                                LaunchCompletion completion,
                                RetryStrategy retryStrategy) {
        SLog.g(this.tag, "launch3 revenue op = " + operation +
                " serviceType:" + operation.getFinalSvcType() + " retry:" + retryStrategy);
        // Other operation types are only logged: no request is sent and the completion is never
        // called.
        if (operation instanceof RevenueRequestOperation) {
            this.doLaunch((RevenueRequestOperation) operation, completion, retryStrategy);
        } else {
            SLog.g(this.tag, "launch3 revenue error ignore op:" + operation);
        }
    }

    @Override
    public void sendOperation(int opId, Operation operation) {
        if (operation instanceof RevenueRequestOperation) {
            IChannel channel = operation.getChannel();
            // A null channel counts as sid 0. With the default RevenueRequestOperation channel
            // both sids are the string "0"; topCid is only logged, while subCID goes into the
            // request.
            long topCid = channel == null ? 0L : SafeTypeParser.parseLongSafe(channel.getTopSid());
            long subCID = channel == null ? 0L : SafeTypeParser.parseLongSafe(channel.getSubSid());
            String region = getRegion();
            // The (int) cast keeps only the low 32 bits of subCID.
            Hydra.sendSvcData(new Hydra.SvcDataReq(operation.generateTraceId(),
                    region, operation.getFinalSvcType(),
                    (int) subCID, ((RevenueRequestOperation) operation).getBody()));

            SLog.g(this.tag, "sig1== pushOperation: request has send op: seq = " +
                    ((RevenueRequestOperation) operation).getSeq() + " serviceType:" + operation.getFinalSvcType()
                    + " region: " + region + " traceid:" + operation.getTraceId()
                    + " topCID:" + topCid + " subCID:" + subCID + " opId:" + opId);

            // Recorded after the send; handleJobResponse3 calls markResponse with the same opId.
            LineProtocolTest.INSTANCE.markRequest(opId, 0L,
                    operation.getMax(), operation.getMin(), operation.getChannel());
        }
    }

    @Override
    public void onLoggedIn() {
        SLog.g(this.tag, "onServiceReady");
        // Subscriptions are re-sent before listeners are notified, so by the time any
        // onServiceReady runs, the Hydra subscribe calls for every registered key have been
        // issued.
        this.handleSubscribeOnServiceReady();
        this.notifyStateListeners();
    }

    @Override
    public void onOperationRejected(int opId, Operation operation) {
        if (operation instanceof RevenueRequestOperation) {
            // Dropping the seq mapping means a reply that still arrives for this request finds
            // opId -1 in onSeqResponse and is only logged.
            this.popOpIdFromSeq(((RevenueRequestOperation) operation).getSeq(), "UnReady");
        }
    }

    @Override
    public void onOperationTimeout(int opId, Operation operation) {
        if (operation instanceof RevenueRequestOperation) {
            // As with rejection, a late reply after a timeout is logged and not delivered.
            this.popOpIdFromSeq(((RevenueRequestOperation) operation).getSeq(), "Timeout");
        }

    }

    @Override
    public void onHydraMessage(String uri, int svcType, Message message) {
        // Only service types added through RevenueServiceParams.addSeqHandleSvcType are decoded;
        // the int is boxed, and List.contains compares by value.
        if (RevenueServiceParams.getSeqHandleSvcTypes().contains(svcType)) {
            byte[] content = message.getBody().getData();
            this.decodeResponse(content);
        }

    }

    private void decodeResponse(byte[] data) {
        // Mob.decodeResponseSeq parses the frame and reports the result through these callbacks.
        Mob.decodeResponseSeq(data, new Mob.ResponseSeqHandler() {
            @Override
            public final void onError() {
                SLog.g(LpfRevenueService.this.tag, "[decodeResponseSeq] onDecodeFailed() called");
            }

            @Override
            public final void onSeqResponse(int cmd, String seq, byte[] content) {
                // Popping the mapping before dispatch means a duplicate reply with the same seq
                // gets -1 and is not delivered twice.
                int opId = LpfRevenueService.this.popOpIdFromSeq(seq, "onDecode");
                SLog.g(LpfRevenueService.this.tag, "onDecodeResponseSuccess() cmd:" + cmd
                        + ",seq:" + seq + " opId:" + opId);
                // -1 is what popOpIdFromSeq returns for an empty or unknown seq.
                if (opId > 0) {
                    LpfRevenueService.this.handleJobResponse3(opId, -1, content);
                } else {
                    SLog.g(LpfRevenueService.this.tag, "[decodeResponseSeq] onDecodeResponseSuccess() opId invalid");
                }
            }

            @Override
            public final void onBroadcast(byte[] content, long pushUri) {
                SLog.g(LpfRevenueService.this.tag, "onProtocolBroSuccess() uri:" + pushUri);
                if (content != null) {
                    LpfRevenueService.this.handleBroSuccess(content, pushUri);
                } else {
                    SLog.c(LpfRevenueService.this.tag, "onProtocolBroSuccess() error unpack null");
                }

            }

            @Override
            public final void onUnicast(byte[] content, long pushUri) {
                SLog.g(LpfRevenueService.this.tag, "onProtocolUnicastSuccess() uri:" + pushUri);
                if (content != null) {
                    LpfRevenueService.this.handleUnicastSuccess(content, pushUri);
                } else {
                    SLog.c(LpfRevenueService.this.tag, "onProtocolUnicastSuccess() error unpack null");
                }

            }
        });
    }

    /**
     * Returns the opId recorded for seq and removes the mapping, or -1 when seq is null, empty or
     * has no entry; an entry is removed only when its opId is positive. Example: with {"a1"=7},
     * popOpIdFromSeq("a1", ...) returns 7 and leaves the map empty, and a second call returns -1.
     */
    private int popOpIdFromSeq(String seq, String position) {
        // Locking the map's monitor makes lookup and removal one step with respect to doLaunch's
        // put, which takes the same lock.
        synchronized (this.seqToOpId) {
            if (!TextUtils.isEmpty(seq)) {
                int opId = -1;

                // The linear scan gives the same answer as get(seq), matching keys with equals.
                for (Map.Entry<String, Integer> item : this.seqToOpId.entrySet()) {
                    if (seq.equals(item.getKey())) {
                        opId = item.getValue();
                        break;
                    }
                }

                SLog.g(this.tag, "opIdFromSeq before rm, seqToOpId = " + this.seqToOpId
                        + ", seq = " + seq + ", opId = " + opId + " from:" + position);
                if (opId > 0) {
                    this.seqToOpId.remove(seq);
                }

                SLog.g(this.tag, "opIdFromSeq after rm, seqToOpId = " + this.seqToOpId
                        + ", seq = " + seq + ", opId = " + opId + " from:" + position);
                return opId;
            } else {
                return -1;
            }
        }
    }

    private void doLaunch(RevenueRequestOperation operation,
                          final LaunchCompletion completion,
                          final RetryStrategy retryStrategy) {
        final int opId = BaseService.nextOpId();
        // The mapping is in place before the launch task is submitted, so it exists by the time
        // the task runs.
        synchronized (seqToOpId) {
            this.seqToOpId.put(operation.getSeq(), opId);
        }

        SLog.g(this.tag,
                "doLaunch seq = " + operation.getSeq() + " serviceType:" + operation.getFinalSvcType() +
                        " opId:" + opId + " seqToOpId:" + this.seqToOpId + " retry:" + retryStrategy);
        Runnable runnable = this.createLaunchTask(opId, operation, completion, retryStrategy);
        this.getExecutor().submit(runnable);
    }

    /**
     * Every listener under every key gets each broadcast frame, whatever its key or the uri; each
     * RevenueBroadcast decides what to do with it. The map lock is held through all callbacks, so
     * registrations from other threads wait until delivery ends.
     */
    private void handleBroSuccess(byte[] content, final long uri) {
        synchronized (this.revenueBroadcastMap) {
            if (this.revenueBroadcastMap.size() != 0) {
                SLog.g(this.tag, "start process Bro");
                Iterator<List<RevenueBroadcast>> listIterator = this.revenueBroadcastMap.values().iterator();

                while (listIterator.hasNext()) {
                    List<RevenueBroadcast> revenueBroadcastList = listIterator.next();
                    Iterator<RevenueBroadcast> broadcastIterator = revenueBroadcastList.iterator();

                    while (broadcastIterator.hasNext()) {
                        final RevenueBroadcast revenueBroadcast = broadcastIterator.next();
                        processBro(revenueBroadcast, content, uri);
                    }
                }
            } else {
                SLog.g(this.tag, "handleBroSuccess revenueBroadcastMap empty");
            }
        }
    }

    private void processBro(final RevenueBroadcast revenueBroadcast, byte[] content, final long uri) {
        try {
            // Each listener gets its own copy and Unpack, so one listener's reads cannot shift
            // another's position.
            byte[] unpackContent = new byte[content.length];
            System.arraycopy(content, 0, unpackContent, 0, content.length);
            Unpack unpack = new Unpack(unpackContent);
            // skip the packet header before handing the body to the broadcast
            unpack.popUint32().longValue();
            unpack.popUint32().longValue();
            unpack.popUint16().intValue();
            // The listener receives the unpacker positioned after those 10 bytes (two uint32 and
            // one uint16).
            revenueBroadcast.onBroadcast(unpack, uri);
            SLog.g(this.tag, "processBro appId:" + revenueBroadcast.getAppId());
        } catch (Exception e) {
            SLog.c(this.tag, "processBro error appId:" + revenueBroadcast.getAppId()
                    + " msg:" + e.getLocalizedMessage());
        }
    }

    /**
     * Mirrors handleBroSuccess for unicast frames: every registered listener gets each one through
     * onUnicast, under the same lock.
     */
    private void handleUnicastSuccess(byte[] content, final long uri) {
        synchronized (this.revenueBroadcastMap) {
            if (this.revenueBroadcastMap.size() != 0) {
                SLog.g(this.tag, "start process Unicast");
                Iterator<List<RevenueBroadcast>> listIterator = this.revenueBroadcastMap.values().iterator();

                while (listIterator.hasNext()) {
                    List<RevenueBroadcast> revenueBroadcastList = listIterator.next();
                    Iterator<RevenueBroadcast> broadcastIterator = revenueBroadcastList.iterator();

                    while (broadcastIterator.hasNext()) {
                        RevenueBroadcast revenueBroadcast = broadcastIterator.next();
                        processUnicast(revenueBroadcast, content, uri);
                    }
                }
            } else {
                SLog.g(this.tag, "handleUnicastSuccess revenueBroadcastMap null");
            }
        }
    }

    /**
     * Same copy, 10-byte header skip and per-listener exception catch as processBro, ending in
     * onUnicast.
     */
    private void processUnicast(final RevenueBroadcast revenueBroadcast, byte[] content, final long uri) {
        try {
            byte[] unPackData = new byte[content.length];
            System.arraycopy(content, 0, unPackData, 0, content.length);
            Unpack unpack = new Unpack(unPackData);
            // skip the packet header before handing the body to the broadcast
            unpack.popUint32().longValue();
            unpack.popUint32().longValue();
            unpack.popUint16().intValue();
            revenueBroadcast.onUnicast(unpack, uri);
            SLog.g(this.tag, "processUnicast appId:" + revenueBroadcast.getAppId());
        } catch (Exception e) {
            SLog.c(this.tag, "processUnicast error appId:" + revenueBroadcast.getAppId()
                    + " msg:" + e.getLocalizedMessage());
        }
    }

    /**
     * Unregisters a broadcast: removes the first equal entry from its key's list, and when the
     * list is left empty drops the key and releases the Hydra subscription, so the subscription
     * lasts as long as the key's last listener.
     */
    @Override
    public void onBroadcastPacket(Broadcast broadcast) {
        if (broadcast instanceof RevenueBroadcast) {
            final RevenueBroadcast revenueBroadcast = (RevenueBroadcast) broadcast;
            String subscribeId = this.buildSubscribeId(revenueBroadcast);
            synchronized (this.revenueBroadcastMap) {
                List<RevenueBroadcast> revenueBroadcastList = this.revenueBroadcastMap.get(subscribeId);
                if (revenueBroadcastList != null) {
                    revenueBroadcastList.remove(broadcast);
                }

                if (FP.isEmptyCollection(revenueBroadcastList)) {
                    this.revenueBroadcastMap.remove(subscribeId);
                }

                boolean finalUnsubscribe = FP.isEmptyCollection(revenueBroadcastList);
                SLog.g(this.tag, "unregister revenueBroadcast subscribeID:" + subscribeId
                        + " revenueBroadcast:" + revenueBroadcast + " toUnSubscribe:" + finalUnsubscribe);
                if (finalUnsubscribe) {
                    this.unsubscribeBroadcast(revenueBroadcast);
                }
            }
        } else {
            SLog.c(this.tag, "unregister error broadcast:" + broadcast);
        }

    }

    /**
     * Registers a broadcast under its key. finalSubscribe is taken before the add, so it is true
     * only for the first listener on a key; later ones share that subscription. Adding the same
     * object twice stores it twice, so it gets every frame twice and needs two removals.
     */
    @Override
    public void onBroadcast(Broadcast broadcast) {
        if (broadcast instanceof RevenueBroadcast) {
            final RevenueBroadcast revenueBroadcast = (RevenueBroadcast) broadcast;
            String subscribeId = this.buildSubscribeId(revenueBroadcast);
            synchronized (this.revenueBroadcastMap) {
                List<RevenueBroadcast> revenueBroadcastList = this.revenueBroadcastMap.get(subscribeId);
                boolean finalSubscribe = revenueBroadcastList == null || revenueBroadcastList.size() <= 0;
                if (revenueBroadcastList == null) {
                    revenueBroadcastList = new ArrayList();
                    this.revenueBroadcastMap.put(subscribeId, revenueBroadcastList);
                }

                revenueBroadcastList.add(revenueBroadcast);
                SLog.g(this.tag, "register revenueBroadcast subscribeID:" + subscribeId
                        + " revenueBroadcast:" + revenueBroadcast + " toSubscribe:" + finalSubscribe);
                // Subscribes now only when Hydra is logged in; otherwise the key waits in the map
                // and handleSubscribeOnServiceReady subscribes it on login. Unsubscribe is issued
                // before subscribe, as on login.
                if (finalSubscribe && BaseService.hydraState == Hydra.State.LoggedIn) {
                    this.unsubscribeBroadcast(revenueBroadcast);
                    this.subscribeBroadcast(revenueBroadcast);
                }
            }
        } else {
            SLog.c(this.tag, "register error broadcast:" + broadcast);
        }

    }

    /**
     * Listeners that share a key share one subscription. PAY keys use appId and subType; any other
     * type uses group type, group id and service type. Example: a gift broadcast with groupType 0,
     * groupId 100 and service type 5 gets "gift|46|100|5", because getGroupType substitutes 46 for
     * 0.
     */
    private String buildSubscribeId(RevenueBroadcast revenueBroadcast) {
        String subscribeId;
        if (revenueBroadcast.getRevenueType() == RevenueType.PAY) {
            Locale.getDefault();
            subscribeId = "pay|" + revenueBroadcast.getAppId() + "|" + revenueBroadcast.getSubType();
        } else {
            Locale.getDefault();
            long groupType = revenueBroadcast.getGroupType();
            long groupId = revenueBroadcast.getGroupId();
            int serviceType = revenueBroadcast.getFinalSvcType();
            subscribeId = "gift|" + groupType + "|" + groupId + "|" + serviceType;
        }

        return subscribeId;
    }

    /**
     * Only GIFT broadcasts produce a Hydra unsubscribe, for the single group and service type of
     * this broadcast; other types are only logged.
     */
    public void unsubscribeBroadcast(RevenueBroadcast revenueBroadcast) {
        int serviceType = revenueBroadcast.getFinalSvcType();
        long groupType = revenueBroadcast.getGroupType();
        long groupId = revenueBroadcast.getGroupId();
        boolean finalUnsubscribe = revenueBroadcast.revenueType == RevenueType.GIFT;
        String revenueType = revenueBroadcast.revenueType.name;
        SLog.g(this.tag, "sig1== unregisterRevenueBroAndUnicast serviceType:" + serviceType +
                " groupType:" + groupType + " groupId:" + groupId + " revenueType:" + revenueType +
                " finalUnsubscribe:" + finalUnsubscribe);
        if (finalUnsubscribe) {
            ArrayList<DigitGroupAndAppIds> digitGroup = new ArrayList<>();
            digitGroup.add(new DigitGroupAndAppIds(groupType, groupId, new int[]{serviceType}));
            Hydra.unsubscribe(digitGroup);
        }

    }

    /**
     * Counterpart of unsubscribeBroadcast: only GIFT broadcasts reach Hydra.subscribe.
     */
    public void subscribeBroadcast(RevenueBroadcast revenueBroadcast) {
        int serviceType = revenueBroadcast.getFinalSvcType();
        long groupType = revenueBroadcast.getGroupType();
        long groupId = revenueBroadcast.getGroupId();
        boolean finalSubscribe = revenueBroadcast.revenueType == RevenueType.GIFT;
        String revenueType = revenueBroadcast.revenueType.name;
        SLog.g(this.tag, "sig1== registerRevenueBroAndUnicast serviceType:" + serviceType +
                " groupType:" + groupType + " groupId:" + groupId + " revenueType:" + revenueType +
                " finalSubscribe:" + finalSubscribe);
        if (finalSubscribe) {
            ArrayList<DigitGroupAndAppIds> digitGroup = new ArrayList<>();
            digitGroup.add(new DigitGroupAndAppIds(groupType, groupId, new int[]{serviceType}));
            Hydra.subscribe(digitGroup);
        }

    }

    /**
     * Resubscribes each key once, using its first listener. For a GIFT key, the key holds the same
     * group type, group id and service type that subscribeBroadcast sends, so any member of the
     * list would issue the same request; empty lists are skipped.
     */
    private void handleSubscribeOnServiceReady() {
        synchronized (this.revenueBroadcastMap) {
            Iterator<List<RevenueBroadcast>> listIterator = this.revenueBroadcastMap.values().iterator();

            while (listIterator.hasNext()) {
                List<RevenueBroadcast> revenueBroadcastList = listIterator.next();
                boolean toSubscribe = revenueBroadcastList.size() > 0;
                RevenueBroadcast revenueBroadcast = null;
                if (toSubscribe) {
                    revenueBroadcast = revenueBroadcastList.get(0);
                    this.unsubscribeBroadcast(revenueBroadcast);
                    this.subscribeBroadcast(revenueBroadcast);
                }

                SLog.g(this.tag, "handleSubscribeOnServiceReady toSubscribe:" + toSubscribe +
                        " revenueBroadcast:" + revenueBroadcast);
            }

        }
    }

    /**
     * Completes the request with this opId. The triple's a is the operation and c its completion;
     * markResponse is recorded even when no triple is found, and svcType is only used in the log
     * (decodeResponse passes -1).
     */
    private void handleJobResponse3(final int opId, int svcType, final byte[] payload) {
        Triple triple = this.removeOperationTriple(opId);
        LineProtocolTest.INSTANCE.markResponse(opId);
        if (triple == null) {
            SLog.c(this.tag, "handleJobResponse() triple is nil: minorType=" + svcType);
        } else {
            final Operation operation = (Operation) triple.a;
            final LaunchCompletion launchCompletion = (LaunchCompletion) triple.c;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only a RevenueRequestOperation gets onSuccess, with its seq and the raw
                        // reply bytes; if onSuccess throws, the same completion gets onFailure
                        // with ResponseError.
                        if (operation instanceof RevenueRequestOperation) {
                            launchCompletion.onSuccess(((RevenueRequestOperation) operation).getSeq(),
                                    payload);
                        }
                    } catch (Throwable e) {
                        SLog.c(LpfRevenueService.this.tag, "Service processResponse exception: " + e);
                        launchCompletion.onFailure(LaunchFailure.ResponseError, "处理Service请求时发生了异常");
                    }
                }
            };
            // Runs the callback on this thread when BaseService.isOperationAvailable accepts the
            // operation, otherwise posts it through responseDispatcher.
            if (BaseService.isOperationAvailable(operation)) {
                SLog.g(this.tag,
                        "Service shouldRunInWork max:" + operation.getMax() + ",min:"
                                + operation.getMin());
                runnable.run();
            } else {
                this.responseDispatcher.dispatch(runnable);
            }

        }
    }

    /**
     * Returns false without adding when an equal listener is already present.
     */
    public boolean addStateListener(RevenueServiceStateListener listener) {
        boolean isAdd;
        synchronized (this.stateListeners) {
            if (!this.stateListeners.contains(listener)) {
                this.stateListeners.add(listener);
                isAdd = true;
            } else {
                isAdd = false;
            }
        }

        SLog.g(this.tag, "addRevenueServiceStateListener listener:" + listener + " isAdd:" + isAdd);
        return isAdd;
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean removeStateListener(RevenueServiceStateListener listener) {
        boolean isRemove;
        synchronized (this.stateListeners) {
            if (this.stateListeners.contains(listener)) {
                this.stateListeners.remove(listener);
                isRemove = true;
            } else {
                isRemove = false;
            }
        }

        SLog.g(this.tag, "removeRevenueServiceStateListener listener:" + listener + " isAdd:"
                + isRemove);
        return isRemove;
    }

    /**
     * Calls onServiceReady on each listener in registration order while holding the list's lock,
     * so add and remove calls from other threads wait until all have run.
     */
    private void notifyStateListeners() {
        synchronized (this.stateListeners) {
            Iterator<RevenueServiceStateListener> iterator = this.stateListeners.iterator();

            while (iterator.hasNext()) {
                RevenueServiceStateListener listener = iterator.next();
                listener.onServiceReady();
            }

        }
    }

    /**
     * Class initialisation creates the singleton once, on first access to INSTANCE.
     */
    public static class Holder {
        public static final LpfRevenueService INSTANCE = new LpfRevenueService();
    }
}
