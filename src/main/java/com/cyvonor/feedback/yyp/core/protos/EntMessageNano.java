/*
 * Adapts nano protobuf messages to IEntProtocol, using a ByteString as the carrier for the encoded
 * bytes. toString serializes the whole message into the carrier, and unString parses the carrier's
 * bytes back into this message. Neither method reports a type range.
 */
package com.cyvonor.feedback.yyp.core.protos;

import com.cyvonor.feedback.yyp.core.ByteString;
import com.cyvonor.feedback.yyp.core.Uint32;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

import tv.athena.klog.api.KLog;

public abstract class EntMessageNano extends MessageNano implements IEntProtocol {
    private static final String TAG = "EntMessageNano";

    @Override
    public void toString(ByteString byteString) {
        byteString.setBytes(toByteArray(this));
    }

    @Override
    public void unString(ByteString bytes) {
        try {
            // mergeFrom merges into the current field values rather than clearing them first. If
            // parsing fails, the error is only logged, and fields read before the failure stay
            // set.
            mergeFrom(CodedInputByteBufferNano.newInstance(bytes.getBytes()));
        } catch (IOException exception) {
            KLog.e(TAG, "Decode message error: ", exception);
        }
    }

    @Override
    public Uint32 getMinType() {
        return null;
    }

    @Override
    public Uint32 getMaxType() {
        return null;
    }
}
