// Stand-in for the YY protocol number type com.yy.mobile.yyprotocol.core.Uint64 (the maker's protocol library,
// not served): an integer of the protocol's width, read and written by com.duowan.basesdk.protocol.
package com.yy.mobile.yyprotocol.core;

public class Uint64 extends ProtocolNumber<Uint64> {
    public Uint64(long value) {
        super(value);
    }

    public Uint64(int value) {
        this((long) (value));
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }
}
