// Stand-in for the YY protocol number type com.yy.mobile.yyprotocol.core.Uint32 (the maker's protocol library,
// not served): an integer of the protocol's width, read and written by com.duowan.basesdk.protocol.
package com.yy.mobile.yyprotocol.core;

public class Uint32 extends ProtocolNumber<Uint32> {
    public Uint32(long value) {
        super(value & 0xffffffffL);
    }

    public Uint32(int value) {
        this((long) (value & 0xffffffffL));
    }
}
