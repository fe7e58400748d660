// Stand-in for the phone maker's push service SDK (outside service, not on this device): Huawei push's message, its
// fields read from the bundle the system hands the message service ("data" is the app's pass-through content).
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle fields;

    public RemoteMessage(Bundle fields) {
        this.fields = fields == null ? new Bundle() : fields;
    }

    public String getCollapseKey() {
        return fields.getString("collapse_key");
    }

    public String getData() {
        return fields.getString("data");
    }

    public String getFrom() {
        return fields.getString("from");
    }

    public String getTo() {
        return fields.getString("to");
    }

    public String getMessageId() {
        return fields.getString("message_id");
    }

    public String getMessageType() {
        return fields.getString("message_type");
    }

    public long getSentTime() {
        return fields.getLong("sent_time");
    }

    public int getTtl() {
        return fields.getInt("ttl");
    }

    public int getSendMode() {
        return fields.getInt("send_mode");
    }

    public int getReceiptMode() {
        return fields.getInt("receipt_mode");
    }

    public int getOriginalUrgency() {
        return fields.getInt("original_urgency");
    }

    public int getUrgency() {
        return fields.getInt("urgency");
    }

    public String getToken() {
        return fields.getString("device_token");
    }
}
