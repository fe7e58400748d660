/*
 * Declares two messages with no fields; each mergeFrom loop reads tags and skips every field it
 * meets.
 */
package com.yy.lpfm2.smart.book.domain.pb.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Smart-book messages: the low-quality report of intelligent face shaping and its answer.
 */
public interface Lpfm2ClientSmartbook {

    final class LowQualityReq extends MessageNano {

        @Override
        public LowQualityReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Tag 0 marks the end of input, and parseUnknownField returns false at an
                // end-group tag. Either one stops the read; every other field is skipped.
                if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    final class LowQualityRsp extends MessageNano {

        @Override
        public LowQualityRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Same loop as LowQualityReq, so the answer's fields are read past and stored
                // nowhere.
                if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }
}
