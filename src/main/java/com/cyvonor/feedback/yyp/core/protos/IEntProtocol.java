package com.cyvonor.feedback.yyp.core.protos;

import com.cyvonor.feedback.yyp.core.ByteString;
import com.cyvonor.feedback.yyp.core.Uint32;

/**
 * A protocol message that writes itself to and reads itself from a ByteString.
 */
public interface IEntProtocol {
    void toString(ByteString byteString);

    void unString(ByteString bytes);

    Uint32 getMinType();

    Uint32 getMaxType();
}
