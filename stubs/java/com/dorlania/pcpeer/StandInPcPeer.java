package com.dorlania.pcpeer;

import com.google.protobuf.nano.MessageNano;
import com.renvaza.stub.HydraLink;
import com.yy.miaoyan.auth.domain.pb.nano.Auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.athena.live.streambase.services.core.Pack;
import tv.athena.live.streambase.services.core.Uint16;
import tv.athena.live.streambase.services.core.Uint32;
import tv.athena.live.streambase.services.core.Unpack;
import tv.athena.live.streambase.services.core.UnmarshalContainer;
import tv.athena.live.streambase.services.core.MarshalContainer;

/**
 * Stand-in for the PC side of the signalling (the PC client and its server, service 1020), reached
 * in-process through the Hydra channel stand-in. It answers the app's requests (auth token, answer
 * mode, call answers, data, preview call and check) and sends the notices the PC sends: a call
 * invitation, its cancel or close, PC status, a preview call and (when told) its outcome, heartbeat timeout.
 */
public class StandInPcPeer implements HydraLink.Server {
    private static final int MAX = 1020;
    private static final Uint16 APP_DATA_KEY = new Uint16(5);

    /** The requests received: min id and request body, in order. */
    public final List<Map.Entry<Integer, byte[]>> requests = new ArrayList<>();
    private volatile int svcType;
    /** Whether the app's service type uses the large (64k) body form, learnt from its requests. */
    private volatile boolean largeForm;
    private volatile int mode = Auth.MODE_1;
    private volatile boolean previewPending;
    private volatile boolean refusePreview;
    private volatile boolean refuseToken;

    public static StandInPcPeer install() {
        StandInPcPeer peer = new StandInPcPeer();
        HydraLink.setServer(peer);
        return peer;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPreviewPending(boolean pending) {
        previewPending = pending;
    }

    public void setRefusePreview(boolean refuse) {
        refusePreview = refuse;
    }

    public void setRefuseToken(boolean refuse) {
        refuseToken = refuse;
    }

    /** The svc type the app talks on, learnt from its first request; 0 before. */
    public int getSvcType() {
        return svcType;
    }

    public synchronized List<Integer> requestIds() {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, byte[]> e : requests) {
            ids.add(e.getKey());
        }
        return ids;
    }

    public synchronized byte[] lastRequest(int min) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getKey() == min) {
                return requests.get(i).getValue();
            }
        }
        return null;
    }

    @Override
    public void onSvcData(int type, Map<String, String> headers, byte[] data) {
        svcType = type;
        Unpack unpack = new Unpack(data);
        int max = unpack.popUint16().intValue();
        int min = unpack.popUint16().intValue();
        HashMap<Uint16, String> params = new HashMap<>();
        UnmarshalContainer.unmarshalMapUint16String(unpack, params);
        boolean large = isLargeBody(unpack.toArray());
        largeForm = large;
        byte[] body;
        if (large) {
            unpack.popBytes();
            unpack.popUint32();
            unpack.popUint32();
            body = unpack.popBytes32();
        } else {
            body = unpack.popBytes();
        }
        synchronized (this) {
            requests.add(new java.util.AbstractMap.SimpleEntry<>(min, body));
        }
        if (max != MAX) {
            return;
        }
        MessageNano reply = answer(min, body);
        if (reply != null) {
            HydraLink.deliver(type, frame(max, min + 1, params.get(APP_DATA_KEY), MessageNano.toByteArray(reply), large), false);
        }
    }

    private MessageNano answer(int min, byte[] body) {
        switch (min) {
            case Auth.AuthTokenReq.CMD_ID: {
                Auth.AuthTokenResp rsp = new Auth.AuthTokenResp();
                rsp.code = refuseToken ? 1 : 0;
                rsp.token = refuseToken ? "" : "pc-token-" + System.nanoTime();
                rsp.expireTime = System.currentTimeMillis() / 1000 + 3600;
                return rsp;
            }
            case Auth.AppCallReq.CMD_ID:
                return new Auth.AppCallResp();
            case Auth.ModeQueryReq.CMD_ID: {
                Auth.ModeQueryResp rsp = new Auth.ModeQueryResp();
                rsp.mode = mode;
                return rsp;
            }
            case Auth.DataTransmissionReq.CMD_ID:
                return new Auth.DataTransmissionResp();
            case Auth.PreviewAppCallReq.CMD_ID:
                return new Auth.PreviewAppCallResp();
            case Auth.PreviewAppCheckReq.CMD_ID: {
                Auth.PreviewAppCheckResp rsp = new Auth.PreviewAppCheckResp();
                rsp.code = previewPending ? 0 : 1;
                return rsp;
            }
            default:
                return null;
        }
    }

    /** A body sent in the large form: a zero-length first body, then flag, size and a 32-bit-length body. */
    private static boolean isLargeBody(byte[] rest) {
        if (rest.length < 14 || rest[0] != 0 || rest[1] != 0) {
            return false;
        }
        Unpack u = new Unpack(rest);
        u.popUint16();
        u.popUint32();
        u.popUint32();
        return u.popUint32().longValue() == rest.length - 14;
    }

    private static byte[] frame(int max, int min, String cookie, byte[] body, boolean large) {
        Pack pack = new Pack();
        pack.push(new Uint16(max));
        pack.push(new Uint16(min));
        HashMap<Uint16, String> params = new HashMap<>();
        if (cookie != null) {
            params.put(APP_DATA_KEY, cookie);
        }
        MarshalContainer.marshalMapUint16String(pack, params);
        if (large) {
            pack.push(new byte[0]);
            pack.push(new Uint32(0));
            pack.push(new Uint32(body.length));
            pack.pushString32(body);
        } else {
            pack.push(body);
        }
        return pack.toBytes();
    }

    /** Sends a notice of service 1020 with this min id, as the PC's server pushes it. */
    public void notify(int min, MessageNano notice) {
        HydraLink.deliver(svcType, frame(MAX, min, null, MessageNano.toByteArray(notice), largeForm), true);
    }

    public void invite(String img, String wxVersion) {
        Auth.PcCallNotice notice = new Auth.PcCallNotice();
        notice.kind = 1;
        notice.title = img;
        notice.body = wxVersion;
        notify(Auth.PcCallNotice.CMD_ID, notice);
    }

    public void hangUp() {
        Auth.PcCallNotice notice = new Auth.PcCallNotice();
        notice.kind = 3;
        notify(Auth.PcCallNotice.CMD_ID, notice);
    }

    public void callPreview() {
        Auth.PreviewPcCallNotice notice = new Auth.PreviewPcCallNotice();
        notice.code = 1;
        notify(Auth.PreviewPcCallNotice.CMD_ID, notice);
    }

    /**
     * The PC's outcome of the app's preview call, sent once the PC has taken the app's stream (a
     * real PC does so well after it answered the call): success, or failure when set to refuse.
     */
    public void previewOutcome() {
        Auth.PreviewPcCallNotice notice = new Auth.PreviewPcCallNotice();
        notice.code = refusePreview ? 3 : 2;
        notify(Auth.PreviewPcCallNotice.CMD_ID, notice);
    }

    public void heartbeatTimeout() {
        notify(Auth.HeartbeatTimeoutNotice.CMD_ID, new Auth.HeartbeatTimeoutNotice());
    }
}
