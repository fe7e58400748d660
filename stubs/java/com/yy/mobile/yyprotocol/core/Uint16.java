// Stand-in for the YY protocol number type com.yy.mobile.yyprotocol.core.Uint16 (the maker's protocol library,
// not served): an integer of the protocol's width, read and written by com.duowan.basesdk.protocol.
package com.yy.mobile.yyprotocol.core;

public class Uint16 extends ProtocolNumber<Uint16> {
    public Uint16(long value) {
        super(value & 0xffffL);
    }

    public Uint16(int value) {
        this((long) (value & 0xffffffffL));
    }
}
