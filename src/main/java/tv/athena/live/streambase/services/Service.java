/*
 * Sends service requests through Hydra and routes incoming service messages either to the pending
 * request they answer or to registered broadcast listeners. sendOperation packs an operation and,
 * unless it is a UriOperation or has max and min both -1, wraps it with Mob.encodeRequest together
 * with a tag made of the service tag plus the operation id. onHydraMessage decodes each body with
 * the custom or the normal decoder. A reply whose appData starts with the tag goes to
 * handleJobResponse2, and one with null appData goes to handleBroadcast. The type sets are guarded
 * by the instance lock, and broadcastMap is guarded by its own lock. Subscriptions are kept in the
 * recovery lists and sent again in onLoggedIn.
 */
package tv.athena.live.streambase.services;

import com.renvaza.DigitGroupAndAppIds;
import com.renvaza.Hydra;
import com.renvaza.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.athena.live.streambase.services.base.BaseService;
import tv.athena.live.streambase.services.base.Broadcast;
import tv.athena.live.streambase.services.base.LaunchCompletion;
import tv.athena.live.streambase.services.base.LaunchFailure;
import tv.athena.live.streambase.services.base.Operation;
import tv.athena.live.streambase.services.base.Triple;
import tv.athena.live.streambase.services.base.UriOperation;
import tv.athena.live.streambase.services.core.JsonUnpack;
import tv.athena.live.streambase.services.core.Mob;
import tv.athena.live.streambase.services.core.Pack;
import tv.athena.live.streambase.services.core.Unpack;
import tv.athena.live.streambase.services.logutil.SLog;
import tv.athena.live.streambase.services.utils.FP;
import tv.athena.live.streambase.services.utils.SafeTypeParser;

public class Service extends BaseService {
    /**
     * Set only by initServiceBuilder and null until then, so addUriServiceType and
     * removeUriServiceType do nothing before initialization.
     */
    private ServiceParamsBuilder serviceParamsBuilder;
    /**
     * Broadcast listeners keyed by formatBroadcastKey, with several listeners allowed per key;
     * every access synchronizes on the map itself, and a key is dropped once its list is left
     * empty.
     */
    private final Map<String, List<Broadcast>> broadcastMap = new HashMap<>();
    /**
     * Service types whose flag is passed as true to Mob.decodeResponse and Mob.encodeRequest;
     * nothing in this class removes entries.
     */
    private final Set<Integer> svc64kTypes = new HashSet<>();
    /**
     * Types whose incoming messages are decoded at all; filled by sends, broadcast registration
     * and subscriptions, and never removed from in this class, so unsubscribing does not stop
     * decoding.
     */
    private final Set<Integer> serviceTypes = new HashSet<>();
    /**
     * Types routed to Mob.decodeCustomResponse; onHydraMessage checks this set first, so it wins
     * over serviceTypes for a type in both.
     */
    private final Set<Integer> customServiceTypes = new HashSet<>();
    /**
     * Notified after the base class handles each Hydra state change; may be null, in which case
     * nothing is forwarded.
     */
    private ServiceStateChangeListener stateChangeListener;

    /**
     * Despite the parameter name, sendOperation passes the operation id here, so opId 42 becomes
     * tag followed by "42"; parseServiceType reverses this on the reply.
     */
    private String makeServiceTag(int svctype) {
        return tag + svctype;
    }

    /**
     * Holder is initialized by the JVM on first access, so the shared instance is built once and
     * lazily; the public constructor still allows other instances.
     */
    public static Service getInstance() {
        return Holder.instance;
    }

    public Service() {
        super("sv==Service");
    }

    public static class Holder {
        public static final Service instance = new Service();
    }

    /**
     * Uses the same instance lock as isServiceType, isCustomServiceType and describeServiceTypes;
     * the contains check only keeps duplicates out of the log, since the set ignores them anyway.
     */
    private synchronized void addServiceType(int serviceType) {
        if (!serviceTypes.contains(serviceType)) {
            SLog.info(tag, "addServiceTypeToSet:" + serviceType + ", cur size:" + serviceTypes.size());
            serviceTypes.add(serviceType);
        }
    }

    private synchronized boolean isServiceType(int svcType) {
        return serviceTypes.contains(svcType);
    }

    private synchronized boolean isCustomServiceType(int svcType) {
        return customServiceTypes.contains(svcType);
    }

    /**
     * Called directly or by subscribeCustom; from then on every message of this type goes through
     * the custom decoder.
     */
    public synchronized void addCustomServiceType(int serviceType) {
        if (!customServiceTypes.contains(serviceType)) {
            SLog.info(tag, "addCustomServiceTypeToSet:" + serviceType + ", cur size:" + customServiceTypes.size());
            customServiceTypes.add(serviceType);
        }
    }

    @Override
    public void onBroadcast(Broadcast broadcast) {
        // The broadcast's type is also recorded so its packets get decoded; registering the same
        // object twice adds it twice, and it then gets each packet twice.
        synchronized (broadcastMap) {
            String bid = formatBroadcastKey(broadcast);
            addServiceType(broadcast.getFinalSvcType());
            SLog.info(tag, "register broadcastID:" + bid + "," + broadcastMap.get(bid));
            List<Broadcast> bcs = broadcastMap.get(bid);
            if (bcs == null) {
                bcs = new ArrayList<>();
                broadcastMap.put(bid, bcs);
            }
            bcs.add(broadcast);
        }
    }

    @Override
    public void onBroadcastPacket(Broadcast broadcast) {
        // Unregisters despite its name; List.remove drops only one occurrence, and the service
        // type stays registered.
        synchronized (broadcastMap) {
            String bid = formatBroadcastKey(broadcast);
            List<Broadcast> bcs = broadcastMap.get(formatBroadcastKey(broadcast));
            SLog.info(tag, "unregister broadcastID:" + bid + "," + bcs);
            if (bcs != null) {
                bcs.remove(broadcast);
            }
            if (FP.isEmptyCollection(bcs)) {
                broadcastMap.remove(bid);
            }
        }
    }

    /**
     * 尝试解析正常的服务数据。
     *
     * @param traceId        会话关联
     * @param serviceType    子服务
     * @param serviceMessage 服务数据
     */
    @Override
    public void onHydraMessage(final String traceId, final int serviceType, Message serviceMessage) {
        final int svcType = serviceType;
        SLog.info(tag, "processSvcData traceId = " + traceId + "; svcType = " + svcType);
        // Paired with markSent in sendOperation, both keyed by the same trace id.
        TimeCostUtil.INSTANCE.markReceived(traceId);
        boolean shouldProcess = isServiceType(serviceType);
        boolean useCustomDecode = isCustomServiceType(serviceType);
        SLog.debug(tag, "processSvcData shouldProcess:" + shouldProcess + " shouldUseCustomDecode : " + useCustomDecode + ", svcType:" + serviceType + ", " + describeServiceTypes());
        // Messages whose type is in neither set fall through both branches and are dropped,
        // leaving only the debug log above.
        if (useCustomDecode) {
            //当前处理需要使用自定义解码.
            byte[] data = serviceMessage.getBody().getData();
            Mob.decodeCustomResponse(data, svcType, new Mob.ResponseHandler() {
                @Override
                public void onResponse(int major, int minor, String appData, byte[] resData) {
                    SLog.info(getServiceTag(Service.this), "launch onDecodeCustomSuccess() max:" + major + ",min:" + minor + ",appData:" + appData);
                    // A non-null appData marks the answer to one of our requests; answers whose
                    // appData lacks our tag prefix are ignored.
                    if (appData != null) {
                        if (isTagMatch(Service.this, appData)) {
                            final int type = getTypeFromTag(Service.this, appData);
                            dispatchResponse(Service.this, type, minor, resData);
                        }
                    } else {
                        // Broadcasts are keyed by the type the message arrived on plus the decoded
                        // major and minor.
                        dispatchBroadcast(Service.this, svcType, major, minor, resData);
                    }
                }

                @Override
                public void onError() {
                    SLog.info(getFailureTag(Service.this), "processSvcData decodeCustomResponse() onDecodeFailed");
                }
            });
        } else {
            if (shouldProcess) {
                byte[] data = serviceMessage.getBody().getData();
                // Unlike the custom branch, the normal decoder gets the 64k flag for this type.
                boolean is64khdData = svc64kTypes.contains(svcType);
                Mob.decodeResponse(data, is64khdData, svcType, new Mob.ResponseHandler() {
                    @Override
                    public void onResponse(int major, int minor, String appData, byte[] resData) {
                        SLog.info(getSuccessTag(Service.this), "launch onDecodeSuccess() max:" + major + ",min:" + minor + ",appData:" + appData);
                        if (appData != null) {
                            if (isTagMatch(Service.this, appData)) {
                                final int type = getTypeFromTag(Service.this, appData);
                                dispatchResponse(Service.this, type, minor, resData);
                            }
                        } else {
                            dispatchBroadcast(Service.this, svcType, major, minor, resData);
                        }
                    }

                    @Override
                    public void onError() {
                        SLog.info(getDecodeFailTag(Service.this), "processSvcData onDecodeFailed() called");
                    }
                });
            }
        }

    }

    /**
     * 处理请求的响应数据
     *
     * @param opId   operation id
     * @param minor  operation minor
     * @param unpack 响应数据
     */
    private void handleJobResponse2(final int opId, final int minor, final byte[] unpack) {
        // Removing the triple before anything else means a second response for the same id finds
        // null and is only logged.
        final Triple triple = removeOperationTriple(opId);
        LineProtocolTest.INSTANCE.onResponse(opId);
        if (triple == null) {
            SLog.error(tag, "handleJobResponse() triple is nil: minorType=" + minor);
            return;
        }

        // Only slots a (the operation) and c (its completion) are used here.
        final Operation operation = (Operation) triple.a;
        final LaunchCompletion completion = (LaunchCompletion) triple.c;
        Unpack unpackage = null;
        // Jsonp operations get a JsonUnpack over the bytes; every other pack type gets a binary
        // Unpack.
        if (Operation.PackType.Jsonp.equals(operation.getPackType())) {
            unpackage = new JsonUnpack(unpack);
        } else {
            unpackage = new Unpack(unpack);
        }
        final Unpack finalUnpackage = unpackage;
        Runnable runnable = new Runnable()
        {
            @Override
            public void run() {
                // onUnpack runs before onLaunchSuccess, and a throw from either, including from
                // onLaunchSuccess itself, ends in onLaunchFailed with ResponseError.
                try {
                    operation.onUnpack(minor, finalUnpackage);
                    completion.onLaunchSuccess(opId, minor, finalUnpackage);
                } catch (Throwable e) {
                    SLog.error(getErrorTag(Service.this) + "Error", "Service processResponse exception: " + e);
                    completion.onLaunchFailed(LaunchFailure.ResponseError, "处理Service请求时发生了异常");
                }
            }
        };
        // When isOperationAvailable is true the work runs on the decoder callback's thread;
        // otherwise it is posted to dispatcher.
        if (isOperationAvailable(operation)) {
            SLog.info(tag, "Service shouldRunInWork max:" + operation.getMax() + ",min:" + operation.getMin());
            runnable.run();
        } else {
            dispatcher.post(runnable);
        }

    }

    /**
     * These static bridges let the anonymous decoder handlers reach the private parsing and
     * dispatch methods.
     */
    public static int getTypeFromTag(Service s, String tag) {
        return s.parseServiceType(tag);
    }

    public static boolean isTagMatch(Service s, String tag) {
        return s.hasTagPrefix(tag);
    }

    private boolean hasTagPrefix(String svcTag) {
        return svcTag.startsWith(tag);
    }

    /**
     * Strips the tag prefix and parses the rest as a decimal int, e.g. tag plus "42" gives 42; a
     * remainder that is not an int makes Integer.parseInt throw NumberFormatException.
     */
    private int parseServiceType(String svcTag) {
        String value = svcTag.substring(tag.length());
        int type = Integer.parseInt(value);
        return type;
    }

    private void handleBroadcast(int svcType, int major, int minor, byte[] resData) {
        // This key must equal the one formatBroadcastKey produced at registration, or the packet
        // finds no listeners and is dropped.
        String bid = formatIds(svcType, major, minor);
        List<Broadcast> broadcasts;
        synchronized (broadcastMap) {
            List<Broadcast> bcs = broadcastMap.get(bid);
            // Listeners are copied under the lock and invoked outside it, so a handler may
            // register or unregister without changing the list being iterated.
            broadcasts = bcs == null ? null : new ArrayList<>(bcs);
        }
        if (broadcasts == null) {
            SLog.warn(tag, "handleBroadcast: ignore match, bcList is null, max=" + major + ",min=" + minor);
            return;
        }
        for (Broadcast b : broadcasts) {
            // Each listener gets its own Unpack object over the same bytes.
            b.handleUnpack(new Unpack(resData));
        }
    }

    /**
     * This getter and the four that follow all return the same tag, so log lines from the handlers
     * share one tag.
     */
    public static String getServiceTag(Service s) {
        return s.tag;
    }

    public static String getErrorTag(Service s) {
        return s.tag;
    }

    public static String getDecodeFailTag(Service s) {
        return s.tag;
    }

    public static String getSuccessTag(Service s) {
        return s.tag;
    }

    public static String getFailureTag(Service s) {
        return s.tag;
    }


    private String describeServiceTypes() {
        StringBuilder builder = new StringBuilder();
        // Takes the same instance lock as addServiceType, so the iteration cannot overlap a write
        // through that method.
        synchronized (this) {
            builder.append("ourServiceType: ");
            for (int type : serviceTypes) {
                builder.append(type);
                builder.append("; ");
            }
        }
        return builder.toString();
    }

    public static void dispatchResponse(Service s, int opId, int minor, final byte[] unpack) {
        s.handleJobResponse2(opId, minor, unpack);
    }

    public static void dispatchBroadcast(Service s, int svcType, int major, int minor, byte[] resData) {
        s.handleBroadcast(svcType, major, minor, resData);
    }

    /**
     * Timeouts and rejections need no handling in this class.
     */
    @Override
    public void onOperationTimeout(int opid, Operation operation) {
    }

    @Override
    public void onOperationRejected(int opid, Operation operation) {
    }

    //构建器初始化
    public void initServiceBuilder(ServiceParamsBuilder serviceParamsBuilder) {
        // A null builder is ignored and any earlier builder stays in effect.
        if (serviceParamsBuilder == null) {
            SLog.error(tag, "initServiceBuilder but builder == null");
            return;
        }
        this.serviceParamsBuilder = serviceParamsBuilder;
        // Mob keeps its own reference, so later changes through the builder are visible to the
        // encoder.
        Mob.setServiceParamsBuilder(serviceParamsBuilder);
        SLog.info(tag, "initServiceBuilder " + serviceParamsBuilder.toString());
    }

    public void addUriServiceType(int type) {
        SLog.info(tag, "addUriServiceType:" + type);
        // Without an initialized builder the type is only logged and then lost.
        if (serviceParamsBuilder != null) {
            serviceParamsBuilder.addUriHandlerSvcType(type);
        }
    }

    public void add64kServiceType(int type) {
        SLog.info(tag, "add64kSvcType:" + type);
        svc64kTypes.add(type);
    }

    public void add64kServiceTypeList(List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("list:{");
        // A null or empty list changes nothing but still logs "list:{}"; [1,2] logs "list:{1,2,}".
        if (list != null && !list.isEmpty()) {
            for (Integer number : list) {
                sb.append(number);
                sb.append(",");
            }
            svc64kTypes.addAll(list);
        }
        sb.append("}");
        SLog.info(tag, "add64kSvcTypeList:" + sb.toString());
    }

    public void removeUriServiceType(int type) {
        SLog.info(tag, "removeUriServiceType:" + type);
        if (serviceParamsBuilder != null) {
            serviceParamsBuilder.removeUriHandlerSvcType(type);
        }
    }

    public void setChannelStateListener(ServiceStateChangeListener listener) {
        SLog.info(tag, "setChannelStateListener:" + listener);
        this.stateChangeListener = listener;
    }

    /**
     * 订阅指定分组的服务数据
     */
    public void subscribe(long type, long groupOrUid, int[] appIds) {
        ArrayList<DigitGroupAndAppIds> list = new ArrayList<>();
        DigitGroupAndAppIds group = new DigitGroupAndAppIds(type, groupOrUid, appIds);
        list.add(group);
        Hydra.subscribe(list);
        // Kept for re-subscription in onLoggedIn; addRecoverSubscribe skips a group with equal
        // type, id and appIds.
        addRecoverSubscribe(group, groupAppIds);
        // 订阅的时候添加操作列表, 现在订阅的列表和操作列表一样
        for (int appId : appIds) {
            addServiceType(appId);
        }
    }

    /**
     * 订阅使用自定义解码的分组服务数据
     */
    public void subscribeCustom(long type, long groupOrUid, int[] appIds) {
        ArrayList<DigitGroupAndAppIds> list = new ArrayList<>();
        list.add(new DigitGroupAndAppIds(type, groupOrUid, appIds));
        Hydra.subscribeCustom(list);
        synchronized (extraGroupAppIds) {
            // Appended without a duplicate check, unlike subscribe, and unsubscribeCustom removes
            // through removeAll, which relies on DigitGroupAndAppIds equality.
            extraGroupAppIds.addAll(list);
        }
        for (int appId : appIds) {
            addServiceType(appId);
            // Added to both sets, so the custom decoder handles these types.
            addCustomServiceType(appId);
        }
    }

    /**
     * 取消订阅指定分组的服务数据
     */
    public void unsubscribe(long type, long groupOrUid, int[] appIds) {
        ArrayList<DigitGroupAndAppIds> list = new ArrayList<>();
        DigitGroupAndAppIds group = new DigitGroupAndAppIds(type, groupOrUid, appIds);
        list.add(group);
        Hydra.unsubscribe(list);
        // Service types stay registered, so messages of these types are still decoded after
        // unsubscribing.
        removeRecoverSubscribe(group, groupAppIds);
    }

    /**
     * 取消订阅使用自定义解码的分组服务数据
     */
    public void unsubscribeCustom(long type, long groupOrUid, int[] appIds) {
        ArrayList<DigitGroupAndAppIds> list = new ArrayList<>();
        list.add(new DigitGroupAndAppIds(type, groupOrUid, appIds));
        Hydra.unsubscribeCustom(list);
        synchronized (extraGroupAppIds) {
            extraGroupAppIds.removeAll(list);
        }
    }

    private void addRecoverSubscribe(DigitGroupAndAppIds group, ArrayList<DigitGroupAndAppIds> recoverList) {
        synchronized (recoverList) {
            //查是否已存在，存在不做添加处理
            boolean hasCache = false;
            int size = recoverList.size();
            for (int i = 0; i < size; i++) {
                DigitGroupAndAppIds existDigitGroupAndAppId = recoverList.get(i);
                if ((existDigitGroupAndAppId.getType() == group.getType())
                        && (existDigitGroupAndAppId.getId() == group.getId())
                        && isServiceTypesEqual(existDigitGroupAndAppId.getAppIds(), group.getAppIds())) {
                    hasCache = true;
                }
            }
            if (!hasCache) {
                recoverList.add(group);
                SLog.info(tag, "addRecoverSubscribe type = " + group.getType() + " ; groupId " + group.getId() + " ; types " + Arrays.toString(group.getAppIds()));
            }

            SLog.info(tag, "addRecoverSubscribe hasCache " + hasCache + " size = " + recoverList.size() + " recoverList " + recoverList);
            printRecoverList(recoverList);
        }

    }

    //只要有一个不同，则为false
    private boolean isServiceTypesEqual(int[] types1, int[] types2) {
        // Arrays.equals needs the same length and the same elements in the same order, so {1,2}
        // and {2,1} count as different and two null arrays count as equal.
        if (Arrays.equals(types1, types2)) {
            SLog.info(tag, "serviceTypes isEqual true");
            return true;
        } else {
            SLog.info(tag, "serviceTypes isEqual false");
            return false;
        }
    }

    private void removeRecoverSubscribe(DigitGroupAndAppIds group, ArrayList<DigitGroupAndAppIds> recoverList) {
        synchronized (recoverList) {
            Iterator<DigitGroupAndAppIds> iterator = recoverList.iterator();
            // Every matching entry is removed, not only the first, and the list is logged after
            // each removal.
            while (iterator.hasNext()) {
                DigitGroupAndAppIds existDigitGroupAndAppId = iterator.next();
                if ((existDigitGroupAndAppId.getType() == group.getType())
                        && (existDigitGroupAndAppId.getId() == group.getId())
                        && isServiceTypesEqual(existDigitGroupAndAppId.getAppIds(), group.getAppIds())) {
                    iterator.remove();
                    SLog.info(tag, "removeRecoverSubscribe hasRemove type = " + existDigitGroupAndAppId.getType() + " ; groupId " + existDigitGroupAndAppId.getId() + "types : " + Arrays.toString(existDigitGroupAndAppId.getAppIds()));

                    printRecoverList(recoverList);

                }
            }
        }
    }

    private void printRecoverList(ArrayList<DigitGroupAndAppIds> recoverList) {
        // Callers already hold this lock, and Java monitors are reentrant, so locking again does
        // not block.
        synchronized (recoverList) {
            int size = recoverList.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < size; i++) {
                DigitGroupAndAppIds digitGroupAndAppIds = recoverList.get(i);
                sb.append(" [ " + i + " ] ")
                        .append(" type " + digitGroupAndAppIds.getType() + "; groupId " + digitGroupAndAppIds.getId())
                        .append(" types " + Arrays.toString(digitGroupAndAppIds.getAppIds()));
                sb.append("\n");
            }

            SLog.info(tag, "printRecoverList " + sb);

        }
    }

    @Override
    public void onHydraStateChanged(Hydra.State state) {
        // The base class sees the state before the external listener does.
        super.onHydraStateChanged(state);
        if (null != stateChangeListener) {
            stateChangeListener.onStateChanged(state);
        }
    }

    /**
     * 打开或者关闭zLib压缩
     *
     * @param compressRequest 是否压缩
     */
    public void setZLibCompress(boolean compressRequest) {
        SLog.infoFormat(tag, "zLibCompress: compressRequest:%b", compressRequest);
        Mob.zLibCompress(compressRequest);
    }

    @Override
    public void onLoggedIn() {
        super.onLoggedIn();
        // 重新订阅需要恢复的分组
        final ArrayList<DigitGroupAndAppIds> groups;
        // Snapshots are taken under each list's lock, and Hydra is called outside it; the
        // subscribe calls are made even when a snapshot is empty.
        synchronized (groupAppIds) {
            groups = new ArrayList<>(groupAppIds);
        }
        final int size = groups.size();
        SLog.info(tag, "onServiceReady recover Subcrible size = " + size);
        Hydra.subscribe(groups);
        printRecoverList(groupAppIds);

        // 重新订阅需要恢复的自定义分组
        final ArrayList<DigitGroupAndAppIds> customGroups;
        synchronized (extraGroupAppIds) {
            customGroups = new ArrayList<>(extraGroupAppIds);
        }
        final int cSize = customGroups.size();
        SLog.info(tag, "onServiceReady recover custom Subcrible size = " + cSize);
        Hydra.subscribeCustom(customGroups);
        printRecoverList(extraGroupAppIds);
    }

    @Override
    public void sendOperation(final int opId, final Operation operation) {
        IChannel channel = operation.getChannel();
        // A missing channel yields sid 0, and topSid and subSid are parsed with
        // SafeTypeParser.parseLongSafe.
        long channelTopSid = channel == null ? 0 : SafeTypeParser.parseLongSafe(channel.getTopSid());
        long channelSubSid = channel == null ? 0 : SafeTypeParser.parseLongSafe(channel.getSubSid());
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("pushOperation: op: type= ").append(operation.getPackType().name()).append(" svc type =").append(operation.getFinalSvcType()).append(" max =").append(operation.getMax()).append(" min = ").append(operation.getMin());
        stringBuilder.append(" channel topSid = ").append(channelTopSid).append("channel subSid = ").append(channelSubSid);
        SLog.info(tag, stringBuilder.toString());
        Pack pack = new Pack();
        final long opSeq = operation.calcPackSize(pack);
        // A result of -10000 is treated as a packing failure: nothing is sent and the caller gets
        // an IllegalStateException.
        if (opSeq == -10000L) {
            SLog.error(tag, "pushOperation: pack error");
            throw new IllegalStateException("pushOperation: pack error");
        }
        final byte[] bytes;
        // UriOperations and operations with max and min both -1 send the raw pack with no tag, so
        // their replies cannot be matched by tag in onHydraMessage.
        if (operation instanceof UriOperation || (operation.getMax() == -1 && operation.getMin() == -1)) {
            bytes = pack.toBytes();
        } else {
            String svcTag = makeServiceTag(opId);
            bytes = Mob.encodeRequest(operation.getMax(), operation.getMin(), channelSubSid, svcTag, svc64kTypes.contains(operation.getFinalSvcType()), operation.getFinalSvcType(), pack.toBytes());
        }
        // The type is registered before sending so the reply is not dropped by the type check in
        // onHydraMessage.
        addServiceType(operation.getFinalSvcType());
        final String traceId = Hydra.makeTraceId("");
        final String regionName = getRegion();
        // The subSid is narrowed to int, so a value above the int range wraps, e.g. 4294967297
        // becomes 1.
        Hydra.SvcDataReq req = new Hydra.SvcDataReq(
                traceId,
                regionName,
                operation.getFinalSvcType(),
                (int) channelSubSid,
                bytes
        );
        Hydra.sendSvcData(req);
        // Paired with LineProtocolTest.onResponse in handleJobResponse2, both keyed by opId.
        LineProtocolTest.INSTANCE.onRequest(opId, opSeq, operation.getMax(), operation.getMin(), operation.getChannel());
        TimeCostUtil.INSTANCE.markSent(traceId, operation);
        StringBuilder sb = new StringBuilder();
        sb.append("sig1== pushOperation22: request has send op: seq = ").append(opSeq).append(" op: type= ").append(operation.getPackType().name()).append(" svc type =").append(operation.getFinalSvcType()).append(" max =").append(operation.getMax()).append(" min = ").append(operation.getMin());
        sb.append(" channel topSid = ").append(channelTopSid).append(" channel subSid = ").append(channelSubSid);
        sb.append(" region = ").append(regionName).append(" trace id = ").append(traceId);
        SLog.info(tag, sb.toString());
    }

}
