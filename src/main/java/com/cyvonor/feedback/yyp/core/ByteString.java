/*
 * Holds one byte array by reference: the constructor, getter and setter never copy it.
 */
package com.cyvonor.feedback.yyp.core;

/**
 * The bytes of one protocol message.
 */
public class ByteString {
    private byte[] bytes;

    public ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
