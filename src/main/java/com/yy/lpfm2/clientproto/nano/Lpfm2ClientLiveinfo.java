package com.yy.lpfm2.clientproto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Live-room info messages; the beauty SDK only registers for the picture-audit unicast and passes it on.
 */
public interface Lpfm2ClientLiveinfo {

    final class PictureAuditUnicast extends MessageNano {

        @Override
        public PictureAuditUnicast mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }
}
