package com.duowan.basesdk.protocol;

/**
 * A protocol value that reads itself from a packet; UnmarshalContainer fills maps and lists of these.
 */
public interface Marshallable {
    void unmarshall(Unpack p);
}
