/*
 * Packs outgoing requests as two Uint16 routing ids, a Uint16-keyed string header map and a
 * payload, and unpacks three response shapes back into handler callbacks. Header values come from
 * a static ServiceParamsBuilder and an optional business map, both set through static setters
 * before encoding; without a builder those fields become empty strings. The two header-map
 * decoders first offer the message to an optional FieldInterceptor, which can consume it before
 * any handler sees it. A 64k layout wraps the body with a compression flag and sizes, deflated or
 * inflated with zlib. Each public decode method catches exceptions and reports them through the
 * handler's onError instead of throwing.
 */
package tv.athena.live.streambase.services.core;

import androidx.annotation.Keep;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONObject;

import tv.athena.live.streambase.services.ServiceParamsBuilder;
import tv.athena.live.streambase.services.core.interceptor.FieldInterceptor;
import tv.athena.live.streambase.services.logutil.SLog;
import tv.athena.live.streambase.services.revenue.RevenueServiceParams;

/**
 * Encodes requests and decodes responses of the mob protocol.
 */
@Keep
public class Mob {
    private static final String TAG = "Mob";
    //业务层扩展头部Uint16字段
    private static HashMap<Uint16, String> businessUnit16Params = new HashMap<Uint16, String>();
    private static final String PlatformAndroid = "1";
    private static final Uint16 SubChannelIdKey = new Uint16(1);        // 子频道号
    private static final Uint16 PlatformKey = new Uint16(2);            // 客户端所在平台
    private static final Uint16 DeviceIDKey = new Uint16(3);            // 设备id
    private static final Uint16 AppDataKey = new Uint16(5);             // extrainfo
    private static final Uint16 VersionKey = new Uint16(6);             // 版本号
    private static final Uint16 DevModelKey = new Uint16(7);            // 设备型号
    private static final Uint16 AppIDKey = new Uint16(65012);
    private static final Uint16 RequestType = new Uint16(10);           // 请求类型
    private static final Uint16 HDID = new Uint16(65011);
    private static final Uint16 Trace_Key = new Uint16(25);             // trace_id
    private static final Uint16 HostVersion_Key = new Uint16(6666);
    private static final Uint16 HostName_Key = new Uint16(6667);
    private static final Uint16 HostId_Key = new Uint16(6668);

    /**
     * Read by each encodeRequest call with zLibCompress true. When it is false the 64k layout is
     * still used, but with flag 0 and the body uncompressed.
     */
    private static boolean sCompressRequest = false;

    /**
     * Supplies the device, version, app and host header values. It stays null until
     * setServiceParamsBuilder is called, and then the getters below return empty strings.
     */
    private static ServiceParamsBuilder mBuilder;

    /**
     * Consulted after the header map is decoded. If intercept returns true, the message is dropped
     * with no handler callback at all, not even onError.
     */
    private static FieldInterceptor mFieldInterceptor;

    /**
     * Used by decodeResponse and decodeCustomResponse. The cookie is the AppDataKey header value,
     * with an empty string turned into null.
     */
    public interface ResponseHandler {
        void onResponse(int serviceId, int categoryId, String cookie, byte[] data);

        void onError();
    }

    public interface ResponseUriHandler{
        void onUriResponse(int uri, byte[] data);
        void onError();
    }

    /**
     * Used by decodeResponseSeq. onSeqResponse gets only the parsed body, while onBroadcast and
     * onUnicast receive the whole original frame, header included.
     */
    public interface ResponseSeqHandler {
        void onUnicast(byte[] data, long uri);
        void onBroadcast(byte[] data, long uri);
        void onSeqResponse(int cmd, String seq, byte[] data);
        void onError();
    }

    /**
     * Stores the caller's map itself, not a copy, so later edits to it reach later requests. A
     * null map makes the next encodeRequest fail in initBusinessHeaderParams.
     */
    public static void setBusinessHeaderParams(HashMap<Uint16, String> params) {
        //设置上业务层扩展头部
        businessUnit16Params = params;
    }

    /**
     * @param subCid   subChannel id
     * @param extra    Extra data
     * @param data     request payload
     * @return the packed request
     */
    public static byte[] encodeRequest(int svcUid,
                                       int clientMsgId,
                                       long subCid,
                                       String extra,
                                       boolean zLibCompress,
                                       int svcType,
                                       byte[] data) {
        // Layout: svcUid and clientMsgId as Uint16, then the header map, then either the raw
        // payload or the 64k block (Uint16 0, Uint32 compress flag, Uint32 original size, body via
        // pushString32).
        Pack pack = new Pack();
        pack.push(new Uint16(svcUid));
        pack.push(new Uint16(clientMsgId));

        // A new UUID plus timestamp for every call, so each request carries its own Trace_Key.
        String traceId = getTraceId();
        HashMap<Uint16, String> params = new HashMap<Uint16, String>();
        params.put(AppDataKey, extra);
        params.put(SubChannelIdKey, String.valueOf(subCid));
        params.put(PlatformKey, PlatformAndroid);
        params.put(RequestType, Mob.ProtoBuf);
        params.put(Trace_Key, traceId);
        params.put(DevModelKey, getDevModel());
        params.put(DeviceIDKey, getDeviceId());
        params.put(VersionKey, getVersion());
        params.put(AppIDKey, getAppId());
        params.put(HDID, getHidid());
        params.put(HostVersion_Key, getHostVersion());
        params.put(HostName_Key, getHostName());
        params.put(HostId_Key, getHostId());
        // Business entries go in last, so a business key equal to a built-in one, such as 5,
        // overrides that value.
        initBusinessHeaderParams(params);
        MarshalContainer.marshalMapUint16String(pack, params);
        // zLibCompress chooses the layout, while sCompressRequest separately decides whether the
        // body is actually deflated.
        if (zLibCompress) {
            pack.push(new Uint16(0));
            //ZLibCompress
            pack.push(new Uint32(sCompressRequest ? 1 : 0));
            //BeforeZipDataSize
            pack.push(new Uint32(data.length));
            long s = System.currentTimeMillis();
            int len = data.length;
            byte[] result = sCompressRequest ? compress(data) : data;
            long time = System.currentTimeMillis() - s;
            int alen = result.length;
            //AfterZipDataSize
            pack.pushString32(result);
            SLog.info(TAG, "encodeRequest64k >>>>> svcType: " + svcType + ", majorType: " + svcUid + ", minorType: " + clientMsgId + ", sCompressRequest: " + sCompressRequest
                   + ", beforeZipLength: " + len + ", afterZipLength: " + alen + ", compress cost: " + time + ", subCID: " + subCid + ", versionKey: " + getVersion()
                   + ", appIdKey: " + getAppId() + ", hostId:" + getHostId());
        } else {
            // Non-64k path: the payload follows the header map with no flag or size fields.
            pack.push(data);
            SLog.info(TAG, "encodeRequest , svcType=" + svcType + ", majorType: " + svcUid + ", minorType: " + clientMsgId + ", versionKey: " + getVersion() + ", appIdKey: " + getAppId() + ", hostId=" + getHostId());
        }

        byte[] packData = pack.toBytes();
        return packData;
    }

    /**
     * Copies every business entry into the request map, overwriting any built-in entry that has
     * the same key, and adds nothing when the business map is empty.
     */
    private static void initBusinessHeaderParams(HashMap<Uint16, String> params) {
        if (!businessUnit16Params.isEmpty()) {
            for (Map.Entry<Uint16, String> mapEnt : businessUnit16Params.entrySet()) {
                params.put(mapEnt.getKey(), mapEnt.getValue());
                SLog.info(TAG, "initBusinessHeaderParams " + mapEnt.getKey() + " - " + mapEnt.getValue());
            }
        }
    }

    /**
     * Reads a Uint32 length, a Uint32 uri and a Uint16 code (10 bytes), then passes every byte
     * after offset 10 to onUriResponse. The length and the code are only logged, never checked.
     */
    public static void decodeResponseUri(byte[] data, ResponseUriHandler handler){
        int len = 0, uri = 0;
        int resCode = 0;
        try {
            Unpack unpack = new Unpack(data);
            len = unpack.popUint32().intValue();
            uri = unpack.popUint32().intValue();
            resCode = unpack.popUint16().intValue();
            // For example, a 16-byte frame yields a 6-byte payload, while a frame of exactly 10
            // bytes has no payload and calls onError.
            if (data.length > 10) {
                byte[] payload = new byte[data.length - 10];
                System.arraycopy(data, 10, payload, 0, payload.length);
                handler.onUriResponse(uri, payload);
                SLog.info(TAG,
                        String.format(
                                "decodeResponseUri len=%d, uri=%d, resCode=%d, payload.length=%d",
                                len,
                                uri,
                                resCode,
                                payload.length
                        )
                );
            } else {
                handler.onError();
            }
        } catch (Throwable e) {
            SLog.warn(TAG, "[decodeResponseUri] throwable "+e);
            handler.onError();
        }
    }

    /**
     * Parses a copy of data through the 10-byte header, then routes by uri. Broadcast and unicast
     * uris get the original array, and the revenue response uri continues parsing in
     * decodeResponseSeqData.
     */
    public static void decodeResponseSeq(byte[] data, ResponseSeqHandler handler){
        try {
            long size = 0, uri=0, code=0;
            byte[] payload=new byte[data.length];
            System.arraycopy(data,0,payload,0,data.length);
            Unpack unpack = new Unpack(payload);
            size = unpack.popUint32().longValue();
            uri = unpack.popUint32().longValue();
            code = unpack.popUint16().intValue();
            SLog.debug(TAG, "decodeResponseSeq size:" + size + " uri:" + uri +" code:" + code);
            // The response uri is checked first, so a uri also listed as broadcast or unicast is
            // treated as a response. A uri found in no list is only logged, and no callback fires.
            if (uri == RevenueServiceParams.responseUri){
                //解析type中response类型
                SLog.info(TAG, "decode type response uri:" + uri);
                decodeResponseSeqData(unpack, handler);
            }else if (RevenueServiceParams.getSeqHandlerBroUris().contains(uri)){
                //解析type中bro类型
                SLog.info(TAG, "decode type bro uri:" + uri);
                handler.onBroadcast(data, uri);
            }else if (RevenueServiceParams.getSeqHandlerUnicastUris().contains(uri)){
                //解析type中unicast类型
                SLog.info(TAG, "decode type unicast uri:" + uri);
                handler.onUnicast(data, uri);
            } else {
                SLog.info(TAG, "decode type not renvene Protocol uri:" + uri);
            }
        } catch (Exception e) {
            SLog.warn(TAG, "decode type error Exception " + e);
            handler.onError();
        }
    }

    /**
     * Continues after the frame header: Uint16 result, Uint8 version, Uint16 appid and Uint16 cmd,
     * then a body read with popBytes32 whose bytes are UTF-8 JSON. Only cmd and the body reach the
     * handler.
     */
    private static void decodeResponseSeqData(Unpack unpack, ResponseSeqHandler handler){
        try {
            //header
            int result = unpack.popUint16().intValue();
            int version = unpack.popUint8().intValue();
            int appid = unpack.popUint16().intValue();
            int cmd = unpack.popUint16().intValue();
            //body
            byte[] respBody = unpack.popBytes32();
            SLog.debug(TAG, "decodeResponseSeqData-----result:" + result + "--version:" + version + "--appId:" + appid + "--cmd:" + cmd );
            // The JSON is read from a copy, so the respBody handed to onSeqResponse is a separate
            // array.
            byte[] typeByte=new byte[respBody.length];
            System.arraycopy(respBody,0,typeByte,0, respBody.length);
            ByteBuffer byteBuffer = ByteBuffer.wrap(typeByte);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            String BodyJson = popStingWithOutLength(byteBuffer);
            JSONObject json = new JSONObject(BodyJson);
            // optString yields an empty string when seq is missing, so onSeqResponse still fires.
            // Malformed JSON throws instead and ends in onError.
            String seq = json.optString("seq");
            SLog.debug(TAG, "decodeResponseSeqData seq:" + seq);

            handler.onSeqResponse(cmd, seq, respBody);
        } catch (Exception e) {
            SLog.warn(TAG, "[decodeResponseSeqData] Exception "+e);
            handler.onError();
        }
    }

    /**
     * Consumes every byte from the buffer's position to its limit and decodes them as UTF-8. No
     * length prefix is read, so the buffer's byte order has no effect.
     */
    public static String popStingWithOutLength(ByteBuffer buffer) throws Exception {
        int length = buffer.remaining();
        byte[] bytes = new byte[length];
        if (buffer.capacity() - buffer.position() < length) {
            throw new Exception("cause stack overflow exception when unmarshall the pack");
        }
        buffer.get(bytes);
        return new String(bytes, "UTF-8");
    }


    /**
     * Same header handling as decodeResponse, then a body read with popBytes. If bytes remain
     * after that body, a second body read with popBytes32 replaces it, and the first body is kept
     * only for its size in the log. Nothing is decompressed here.
     */
    public static void decodeCustomResponse(byte[] data, int svcType, ResponseHandler handler) {
        //decode header
        int serviceId = 0;
        int categoryId = 0;
        try {
            Unpack unpack = new Unpack(data);
            serviceId = unpack.popUint16().intValue();
            categoryId = unpack.popUint16().intValue();
            HashMap<Uint16, String> params = new HashMap<Uint16, String>();
            UnmarshalContainer.unmarshalMapUint16String(unpack, params);

            //内部服务拦截器
            if (mFieldInterceptor != null && mFieldInterceptor.intercept(svcType, serviceId, categoryId, params)) {
                return;
            }

            // AppDataKey is the key encodeRequest fills with extra. Handlers get null both when it
            // is missing and when it is empty.
            String cookie = params.get(AppDataKey);
            if (cookie != null && cookie.isEmpty()) {
                cookie = null;
            }
            //decode body
            byte[] oldData = unpack.popBytes();
            // Stays the first body unless more data follows it.
            byte[] pbData = oldData;
            //64k Response data
            int upos = unpack.getPosition();
            int ulimit = unpack.getLimit();
            SLog.info(TAG, "decodeCustomResponse position " + upos + " limit " + ulimit);
            // Only remaining bytes decide. For example, position 40 with limit 120 leaves 80
            // bytes, so the second body is read.
            if (upos != ulimit && upos < ulimit) {
                pbData = unpack.popBytes32();
            }

            //protobuf body
            int pLen = pbData.length;
            long s = System.currentTimeMillis();
            SLog.info(TAG, "decodeCustomResponse <<<<< svcType:" + svcType + ", majorType:" + serviceId + ", minorType:" + categoryId + ", realLength:" + pLen + ", deCompress cost:" + (System.currentTimeMillis() - s) + ", afterUnZipLength:" + pbData.length + "，oldData size:" + oldData.length);

            handler.onResponse(serviceId, categoryId, cookie, pbData);
        } catch (Exception e) {
            SLog.error(TAG, "decodeCustomResponse >>> byte length:" + data.length + ",max" + serviceId + ", min = " + categoryId + ",svcType:" + svcType + ",error", e);
            handler.onError();
        }
    }

    /**
     * is64kData must match the incoming layout. True expects a bytes field, a Uint32 flag, a
     * Uint32 original size and a popBytes32 body; false expects a single bytes field.
     */
    public static void decodeResponse(byte[] data, boolean is64kData, int svcType, ResponseHandler handler) {
        //decode header
        int serviceId = 0;
        int categoryId = 0;
        try {
            Unpack unpack = new Unpack(data);
            serviceId = unpack.popUint16().intValue();
            categoryId = unpack.popUint16().intValue();
            HashMap<Uint16, String> params = new HashMap<Uint16, String>();
            UnmarshalContainer.unmarshalMapUint16String(unpack, params);

            //内部服务拦截器
            if (mFieldInterceptor != null && mFieldInterceptor.intercept(svcType, serviceId, categoryId, params)) {
                return;
            }

            String cookie = params.get(AppDataKey);
            if (cookie != null && cookie.isEmpty()) {
                cookie = null;
            }
            //decode body
            byte[] pbData = null;
            if (is64kData) {
                byte[] oldData = unpack.popBytes();
                // Only a flag of exactly 1 triggers inflation. The original size is read but only
                // logged, never compared with the inflated length.
                boolean compress = unpack.popUint32().longValue() == 1;
                Uint32 beforeLength = unpack.popUint32();
                pbData = unpack.popBytes32();
                //protobuf body
                int pLen = pbData.length;
                long s = System.currentTimeMillis();
                int bLen = pLen;
                if (compress) {
                    // deCompress throws on corrupt or truncated input, and that lands in onError
                    // below.
                    pbData = deCompress(pbData);
                    bLen = pbData.length;
                }
                long time = System.currentTimeMillis() - s;
                SLog.info(TAG, "decodeResponse64k <<<<< svcType:" + svcType + ", majorType:" + serviceId + ", minorType:" + categoryId + ", zLibCompress:" + compress + ", beforeUnZipLength:" + beforeLength + ", realLength:" + pLen + ", deCompress cost:" + time + ", afterUnZipLength:" + bLen + "，oldData size:" + oldData.length);
            } else {
                // An empty or missing body is only logged, and the handler is still called with
                // it.
                pbData = unpack.popBytes();
                if (pbData == null || pbData.length == 0) {
                    SLog.warn(TAG, "decodeResponse receive empty payload?");
                }
            }
            handler.onResponse(serviceId, categoryId, cookie, pbData);
        } catch (Exception e) {
            SLog.error(TAG, "decodeResponse >>> byte length:" + data.length + ",max.min=" + serviceId + "." + categoryId + ",is64kData:" + is64kData + ",svcType:" + svcType + ",error", e);
            handler.onError();
        }
    }


    /**
     * Deflates the whole input at default settings, draining the Deflater into a 1 KB buffer until
     * it reports finished. If the loop throws, the error is logged and the input array is returned
     * as it was.
     */
    private static byte[] compress(byte[] data) {
        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(data);
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }
            data = bos.toByteArray();
        } catch (Throwable e) {
            SLog.error(TAG, "compress write error:", e);
        } finally {
            try {
                bos.close();
            } catch (Throwable t) {
                SLog.error(TAG, "compress close error:", t);
            }
        }
        compresser.end();
        return data;
    }

    /**
     * Inflates zlib data. Any failure, including incomplete input, is thrown as an unchecked
     * exception.
     */
    private static byte[] deCompress(byte[] data) {
        // Inflates into a 1 KB buffer until the stream ends. A zero-byte inflate while more input
        // or a dictionary is needed means the stream can never finish, so it throws rather than
        // looping.
        Inflater decompresser = new Inflater();
        decompresser.reset();
        decompresser.setInput(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try {
            byte[] buf = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buf);
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("incomplete zlib data");
                }
                bos.write(buf, 0, i);
            }
            data = bos.toByteArray();
        } catch (Throwable e) {
            SLog.error(TAG, "compress write error:", e);
            throw new RuntimeException(e);
        } finally {
            try {
                bos.close();
            } catch (Throwable t) {
                SLog.error(TAG, "compress close error:", t);
            }
            // Sits in finally so the Inflater's native resources are released on both success and
            // failure.
            decompresser.end();
        }
        return data;
    }

    /**
     * Should be set before encodeRequest; otherwise the device, version, app and host headers are
     * sent as empty strings.
     */
    public static void setServiceParamsBuilder(ServiceParamsBuilder builder) {
        SLog.info(TAG, "setServiceParamsBuilder " + builder);
        mBuilder = builder;
    }

    /**
     * Passing null turns interception off for later decodes.
     */
    public static void setFieldInterceptor(FieldInterceptor interceptor) {
        SLog.info(TAG, "setFieldInterceptor " + interceptor);
        mFieldInterceptor = interceptor;
    }

    private static String getDeviceId() {
        if (mBuilder == null) {
            return "";
        } else {
            String deviceId = mBuilder.getDeviceId();
            return deviceId == null ? "" : deviceId;
        }
    }

    /**
     * Returns the builder's value as is, possibly null, unlike getDeviceId and getDevModel, which
     * map null to an empty string.
     */
    private static String getHostId() {
        if (mBuilder == null) {
            SLog.warn(TAG, "getAppId but mBuilder == null");
            return "";
        } else {
            return mBuilder.getHostId();
        }
    }

    private static String getAppId() {
        if (mBuilder == null) {
            SLog.warn(TAG, "getAppId but mBuilder == null");
            return "";
        } else {
            return mBuilder.getAppId();
        }
    }

    private static String getHostVersion() {
        if (mBuilder == null) {
            SLog.warn(TAG, "getHostVersion but mBuilder == null");
            return "";
        } else {
            return mBuilder.getHostVersion();
        }
    }

    private static String getHidid() {
        if (mBuilder == null) {
            SLog.warn(TAG, "getHidid but mBuilder == null");
            return "";
        } else {
            return mBuilder.getHidid();
        }
    }

    private static String getHostName() {
        if (mBuilder == null) {
            SLog.warn(TAG, "getHostName but mBuilder == null");
            return "";
        } else {
            return mBuilder.getHostName();
        }
    }

    private static String getVersion() {
        if (mBuilder == null) {
            SLog.warn(TAG, "getVersion but mBuilder == null");
            return "";
        } else {
            return mBuilder.getAppVersion();
        }
    }

    private static String getDevModel() {
        if (mBuilder == null) {
            return "";
        } else {
            String dev = mBuilder.getDevModel();
            return dev == null ? "" : dev;
        }
    }

    /**
     * Only changes whether later encodeRequest calls with zLibCompress true deflate the body.
     */
    public static void zLibCompress(boolean compress) {
        sCompressRequest = compress;
    }

    private static final String ProtoBuf = "protobuf";

    /**
     * Joins a random UUID and the current epoch milliseconds with a hyphen, so two calls in the
     * same millisecond still differ by the UUID.
     */
    public static String getTraceId() {
        return UUID.randomUUID() + "-" + System.currentTimeMillis();
    }
}
