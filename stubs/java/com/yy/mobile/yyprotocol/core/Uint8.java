// Stand-in for the YY protocol number type com.yy.mobile.yyprotocol.core.Uint8 (the maker's protocol library,
// not served): an integer of the protocol's width, read and written by com.duowan.basesdk.protocol.
package com.yy.mobile.yyprotocol.core;

public class Uint8 extends ProtocolNumber<Uint8> {
    public Uint8(long value) {
        super(value & 0xffL);
    }

    public Uint8(int value) {
        this((long) (value & 0xffffffffL));
    }
}
