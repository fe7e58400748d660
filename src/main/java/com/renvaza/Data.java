package com.renvaza;

/**
 * The body of a Hydra message: its bytes and their type.
 */
public class Data {
    private final String dataType;
    private final byte[] data;

    public Data(byte[] data) {
        this("", data);
    }

    public Data(String dataType, byte[] data) {
        this.dataType = dataType;
        this.data = data;
    }

    public String getDataType() {
        return dataType;
    }

    public byte[] getData() {
        return data;
    }
}
