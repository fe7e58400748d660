package com.yy.lpfm2.clientproto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Live-room info messages; the beauty SDK only registers for the picture-audit unicast, whose serial and state
 * the matting component's "mine" list reads.
 */
public interface Lpfm2ClientLiveinfo {

    final class PictureAuditUnicast extends MessageNano {

        /** The audit's serial number, as the audit request answered it (field 2). */
        public String serial = "";

        /** The audit's state: 1 auditing, 3 passed, any other refused (field 3). */
        public int auditStatus;

        @Override
        public PictureAuditUnicast mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 18) {
                    serial = input.readString();
                } else if (tag == 24) {
                    auditStatus = input.readInt32();
                } else if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }
}
