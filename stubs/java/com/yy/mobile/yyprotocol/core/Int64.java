// Stand-in for the YY protocol number type com.yy.mobile.yyprotocol.core.Int64 (the maker's protocol library,
// not served): an integer of the protocol's width, read and written by com.duowan.basesdk.protocol.
package com.yy.mobile.yyprotocol.core;

public class Int64 extends ProtocolNumber<Int64> {
    public Int64(long value) {
        super(value);
    }

    public Int64(int value) {
        this((long) (value));
    }
}
