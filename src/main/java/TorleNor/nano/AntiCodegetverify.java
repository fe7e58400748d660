/*
 * Defines protocol buffer nano message types, written with CodedOutputByteBufferNano and read with
 * CodedInputByteBufferNano. They come in request and response pairs: getting an SDK code,
 * verifying an SDK result, reporting, and the Hw forms of the get and verify exchanges. Every
 * class follows one pattern: clear() sets defaults and marks the cached size stale,
 * computeSerializedSize() predicts the exact bytes writeTo() emits, and mergeFrom() reads tags
 * until input ends. Fields left at zero, an empty string or empty bytes are not written, so after
 * parsing they cannot be told apart from fields never set.
 */
package TorleNor.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * The interface declares no methods of its own and serves only as a namespace, so callers refer to
 * the messages by qualified name, for example AntiCodegetverify.AntiGetSdkCodeReq.
 */
public interface AntiCodegetverify {
    /**
     * Request carrying appId as field 1, timestamp as field 2 and type as field 3; the field
     * numbers fixed in writeTo and mergeFrom are the wire contract, so renumbering breaks peers
     * that use the old numbers.
     */
    public static final class AntiGetSdkCodeReq extends MessageNano {
        /**
         * Volatile so that the double-checked lazy init in emptyArray() publishes the fully built
         * array to other threads without taking the lock on later reads.
         */
        private static volatile AntiGetSdkCodeReq[] _emptyArray;
        public String appId;
        public long timestamp;
        public int type;

        /**
         * Returns one shared zero-length array, created on first call under the library-wide
         * InternalNano.LAZY_INIT_LOCK; the inner null check stops two racing threads from each
         * creating their own instance.
         */
        public static AntiGetSdkCodeReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AntiGetSdkCodeReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * The constructor delegates to clear(), so a new instance and a cleared one start from
         * identical defaults.
         */
        public AntiGetSdkCodeReq() {
            clear();
        }

        /**
         * Resets every field to the value that writeTo treats as absent and returns this, so a
         * message can be reused for another mergeFrom without leftover data.
         */
        public AntiGetSdkCodeReq clear() {
            this.appId = "";
            this.timestamp = 0;
            this.type = 0;
            // A negative cached size tells MessageNano that the size must be recomputed; clear()
            // must reset it because the field values it was based on have just changed.
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Default values are skipped rather than written; an empty appId therefore produces no
            // bytes at all for field 1.
            if (!this.appId.equals("")) {
                output.writeString(1, this.appId);
            }
            if (this.timestamp != 0) {
                // The Java long is written as an unsigned varint, so a negative timestamp takes
                // the full ten bytes and reads back as the same long value.
                output.writeUInt64(2, this.timestamp);
            }
            if (this.type != 0) {
                output.writeUInt32(3, this.type);
            }
            // The base class call comes last, after the known fields have been written in
            // ascending field-number order.
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            // Each condition below must match the one in writeTo exactly; if they differ, the size
            // used for buffers and length prefixes no longer matches the bytes written.
            int size = super.computeSerializedSize();
            if (!this.appId.equals("")) {
                // For appId "abc" this adds 5: one tag byte, one length byte and three UTF-8
                // bytes.
                size += CodedOutputByteBufferNano.computeStringSize(1, this.appId);
            }
            if (this.timestamp != 0) {
                size += CodedOutputByteBufferNano.computeUInt64Size(2, this.timestamp);
            }
            if (this.type != 0) {
                // Returning early here is equivalent to adding and falling through; with type 1
                // the field adds 2 bytes, one for the tag and one for the varint.
                return size + CodedOutputByteBufferNano.computeUInt32Size(3, this.type);
            }
            return size;
        }

        @Override
        public AntiGetSdkCodeReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag packs the field number and wire type as (field << 3) | type.
                int tag = input.readTag();
                // readTag() yields 0 at the end of the input, which ends parsing with whatever
                // fields have been read so far.
                if (tag == 0) {
                    return this;
                }
                // Tag 10 is (1 << 3) | 2, field 1 length-delimited; 16 and 24 are fields 2 and 3
                // with varint wire type 0. A field seen twice keeps the last value, and fields
                // absent from the input keep their prior values, which is why clear() matters
                // before reuse.
                if (tag == 10) {
                    this.appId = input.readString();
                } else if (tag == 16) {
                    this.timestamp = input.readUInt64();
                } else if (tag == 24) {
                    this.type = input.readUInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        @Override
        public String toString() {
            String s = super.toString();
            // Falls back to the bare class name when the base class produces no text.
            if (s == null || s.isEmpty()) {
                return "AntiGetSdkCodeReq";
            }
            return s;
        }
    }

    /**
     * Response with code as a 64-bit unsigned field 1 and data as bytes field 2; the Hw response
     * declares its code as a 32-bit field instead.
     */
    public static final class AntiGetSdkCodeRsp extends MessageNano {
        private static volatile AntiGetSdkCodeRsp[] _emptyArray;
        public long code;
        public byte[] data;

        public static AntiGetSdkCodeRsp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AntiGetSdkCodeRsp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public AntiGetSdkCodeRsp() {
            clear();
        }

        public AntiGetSdkCodeRsp clear() {
            this.code = 0;
            // Sharing the library's EMPTY_BYTES constant avoids allocating a fresh empty array
            // each time a message is cleared.
            this.data = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.code != 0) {
                output.writeUInt64(1, this.code);
            }
            // Arrays.equals compares contents, so any zero-length array counts as empty and is
            // left off the wire, not only the shared EMPTY_BYTES instance.
            if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(2, this.data);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.code != 0) {
                size += CodedOutputByteBufferNano.computeUInt64Size(1, this.code);
            }
            // For 200 bytes of data the field adds 203: one tag byte, two length bytes because 200
            // exceeds 127, and the payload itself.
            if (Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + CodedOutputByteBufferNano.computeBytesSize(2, this.data);
        }

        @Override
        public AntiGetSdkCodeRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tag 8 is field 1 with varint wire type 0 and tag 18 is field 2 length-delimited;
                // readBytes replaces data outright instead of appending to it.
                if (tag == 8) {
                    this.code = input.readUInt64();
                } else if (tag == 18) {
                    this.data = input.readBytes();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        @Override
        public String toString() {
            String s = super.toString();
            if (s == null || s.isEmpty()) {
                return "AntiGetSdkCodeRsp";
            }
            return s;
        }
    }

    /**
     * Request with requestId, timestamp, type, signature, flags and extra on field numbers 1
     * through 6 in that order; the declaration order of the Java fields differs and has no effect
     * on the wire.
     */
    public static final class AntiVerifySdkResultReq extends MessageNano {
        private static volatile AntiVerifySdkResultReq[] _emptyArray;
        public int flags;
        public byte[] signature;
        public String requestId;
        public long timestamp;
        public int type;
        public byte[] extra;

        /**
         * Same lazily built shared empty array as in the other message classes, guarded by the
         * same global lock.
         */
        public static AntiVerifySdkResultReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AntiVerifySdkResultReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public AntiVerifySdkResultReq() {
            clear();
        }

        /**
         * Clears both byte arrays back to EMPTY_BYTES so that signature and extra are omitted from
         * output until they are assigned.
         */
        public AntiVerifySdkResultReq clear() {
            this.requestId = "";
            this.timestamp = 0;
            this.type = 0;
            this.signature = WireFormatNano.EMPTY_BYTES;
            this.flags = 0;
            this.extra = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.requestId.equals("")) {
                output.writeString(1, this.requestId);
            }
            if (this.timestamp != 0) {
                output.writeUInt64(2, this.timestamp);
            }
            // type and flags are Java ints written as unsigned 32-bit varints; a negative int is
            // encoded in five bytes rather than rejected.
            if (this.type != 0) {
                output.writeUInt32(3, this.type);
            }
            // signature is field 4 and is written only when it holds at least one byte.
            if (!Arrays.equals(this.signature, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(4, this.signature);
            }
            if (this.flags != 0) {
                output.writeUInt32(5, this.flags);
            }
            if (!Arrays.equals(this.extra, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(6, this.extra);
            }
            // Output follows field-number order 1 to 6, independent of the order in which the Java
            // fields are declared.
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            // Must mirror writeTo field for field; extra is tested last with the inverted check so
            // it can return early.
            int size = super.computeSerializedSize();
            if (!this.requestId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.requestId);
            }
            if (this.timestamp != 0) {
                size += CodedOutputByteBufferNano.computeUInt64Size(2, this.timestamp);
            }
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(3, this.type);
            }
            if (!Arrays.equals(this.signature, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(4, this.signature);
            }
            if (this.flags != 0) {
                // flags of 1 adds 2 bytes; flags of -1 adds 6, one tag byte plus five varint
                // bytes.
                size += CodedOutputByteBufferNano.computeUInt32Size(5, this.flags);
            }
            if (Arrays.equals(this.extra, WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + CodedOutputByteBufferNano.computeBytesSize(6, this.extra);
        }

        @Override
        public AntiVerifySdkResultReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tags 34 and 50 are fields 4 and 6 with wire type 2, and 40 is field 5 as a
                // varint; type is read from tag 24 as field 3.
                if (tag == 10) {
                    this.requestId = input.readString();
                } else if (tag == 16) {
                    this.timestamp = input.readUInt64();
                } else if (tag == 24) {
                    this.type = input.readUInt32();
                } else if (tag == 34) {
                    this.signature = input.readBytes();
                } else if (tag == 40) {
                    // readUInt32 returns a Java int, so an unsigned value above 2147483647 arrives
                    // as a negative number.
                    this.flags = input.readUInt32();
                } else if (tag == 50) {
                    this.extra = input.readBytes();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        @Override
        public String toString() {
            String s = super.toString();
            if (s == null || s.isEmpty()) {
                return "AntiVerifySdkResultReq";
            }
            return s;
        }
    }

    /**
     * Response with a single result field 1; a result of 0 writes nothing, so an empty input
     * parses to result 0.
     */
    public static final class AntiVerifySdkResultRsp extends MessageNano {
        private static volatile AntiVerifySdkResultRsp[] _emptyArray;
        public int result;

        public static AntiVerifySdkResultRsp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AntiVerifySdkResultRsp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public AntiVerifySdkResultRsp() {
            clear();
        }

        /**
         * Only one data field to reset, plus the cached size.
         */
        public AntiVerifySdkResultRsp clear() {
            this.result = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // When result is 0 the message serializes to no bytes apart from whatever the base
            // class writes.
            if (this.result != 0) {
                output.writeUInt32(1, this.result);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.result != 0) {
                // A result of 1 makes the message 2 bytes on top of the base size: one tag byte
                // and one varint byte.
                return size + CodedOutputByteBufferNano.computeUInt32Size(1, this.result);
            }
            return size;
        }

        @Override
        public AntiVerifySdkResultRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tag 8 is field 1 as a varint; any other tag is skipped.
                if (tag == 8) {
                    this.result = input.readUInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        @Override
        public String toString() {
            String s = super.toString();
            if (s == null || s.isEmpty()) {
                return "AntiVerifySdkResultRsp";
            }
            return s;
        }
    }

    /**
     * Report request with reportId and content as strings on fields 1 and 4, timestamp, type and
     * level as varints on fields 2, 3 and 5, and payload as bytes on field 6.
     */
    public static final class AntiReportReq extends MessageNano {
        private static volatile AntiReportReq[] _emptyArray;
        public String content;
        public int level;
        public byte[] payload;
        public String reportId;
        public long timestamp;
        public int type;

        public static AntiReportReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AntiReportReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public AntiReportReq() {
            clear();
        }

        /**
         * Both string fields reset to "" and payload to EMPTY_BYTES, matching the conditions
         * writeTo uses to decide what to omit.
         */
        public AntiReportReq clear() {
            this.reportId = "";
            this.timestamp = 0;
            this.type = 0;
            this.content = "";
            this.level = 0;
            this.payload = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields go out in ascending field-number order; content, field 4, is written between
            // type and level.
            if (!this.reportId.equals("")) {
                output.writeString(1, this.reportId);
            }
            if (this.timestamp != 0) {
                output.writeUInt64(2, this.timestamp);
            }
            if (this.type != 0) {
                output.writeUInt32(3, this.type);
            }
            // An empty content string is omitted, so the receiver cannot tell "" from a report
            // that never set content.
            if (!this.content.equals("")) {
                output.writeString(4, this.content);
            }
            if (this.level != 0) {
                output.writeUInt32(5, this.level);
            }
            if (!Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(6, this.payload);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // The string sizes count UTF-8 bytes, not Java chars, so non-ASCII content can add
            // more than one byte per character.
            if (!this.reportId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.reportId);
            }
            if (this.timestamp != 0) {
                size += CodedOutputByteBufferNano.computeUInt64Size(2, this.timestamp);
            }
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(3, this.type);
            }
            if (!this.content.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.content);
            }
            if (this.level != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(5, this.level);
            }
            // payload is tested last and the method returns without adding its size when it is
            // empty.
            if (Arrays.equals(this.payload, WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + CodedOutputByteBufferNano.computeBytesSize(6, this.payload);
        }

        @Override
        public AntiReportReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tags 10 and 34 are read as strings and tag 50 as bytes, matching the wire types
                // writeTo uses for fields 1, 4 and 6.
                if (tag == 10) {
                    this.reportId = input.readString();
                } else if (tag == 16) {
                    this.timestamp = input.readUInt64();
                } else if (tag == 24) {
                    this.type = input.readUInt32();
                } else if (tag == 34) {
                    this.content = input.readString();
                } else if (tag == 40) {
                    this.level = input.readUInt32();
                } else if (tag == 50) {
                    this.payload = input.readBytes();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        @Override
        public String toString() {
            String s = super.toString();
            if (s == null || s.isEmpty()) {
                return "AntiReportReq";
            }
            return s;
        }
    }

    /**
     * Response with a single result field 1, encoded like the one in the SDK result response.
     */
    public static final class AntiReportRsp extends MessageNano {
        private static volatile AntiReportRsp[] _emptyArray;
        public int result;

        public static AntiReportRsp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AntiReportRsp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public AntiReportRsp() {
            clear();
        }

        /**
         * Resets result and marks the cached size stale.
         */
        public AntiReportRsp clear() {
            this.result = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Omits result when it is 0.
            if (this.result != 0) {
                output.writeUInt32(1, this.result);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.result != 0) {
                // Adds the field only when it is nonzero; otherwise the size stays at the base
                // value.
                return size + CodedOutputByteBufferNano.computeUInt32Size(1, this.result);
            }
            return size;
        }

        @Override
        public AntiReportRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tag 8 fills result; any other tag is skipped through parseUnknownField.
                if (tag == 8) {
                    this.result = input.readUInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        @Override
        public String toString() {
            String s = super.toString();
            if (s == null || s.isEmpty()) {
                return "AntiReportRsp";
            }
            return s;
        }
    }

    /**
     * Hw request with appId, packageName and nonce as strings on fields 1, 2 and 5, and type and
     * version as varints on fields 3 and 4.
     */
    public static final class AntiGetHdidSdkCodeReqHw extends MessageNano {
        private static volatile AntiGetHdidSdkCodeReqHw[] _emptyArray;
        public String appId;
        public String nonce;
        public String packageName;
        public int type;
        public int version;

        /**
         * Lazily builds the shared zero-length array for this type under the common lock.
         */
        public static AntiGetHdidSdkCodeReqHw[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AntiGetHdidSdkCodeReqHw[0];
                    }
                }
            }
            return _emptyArray;
        }

        public AntiGetHdidSdkCodeReqHw() {
            clear();
        }

        /**
         * All three string fields reset to "", which writeTo treats as absent.
         */
        public AntiGetHdidSdkCodeReqHw clear() {
            this.appId = "";
            this.packageName = "";
            this.type = 0;
            this.version = 0;
            this.nonce = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.appId.equals("")) {
                output.writeString(1, this.appId);
            }
            if (!this.packageName.equals("")) {
                output.writeString(2, this.packageName);
            }
            if (this.type != 0) {
                output.writeUInt32(3, this.type);
            }
            // version is field 4 and is left out when it is 0.
            if (this.version != 0) {
                output.writeUInt32(4, this.version);
            }
            // nonce is field 5 and is written last, after version.
            if (!this.nonce.equals("")) {
                output.writeString(5, this.nonce);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.appId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.appId);
            }
            if (!this.packageName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.packageName);
            }
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(3, this.type);
            }
            if (this.version != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(4, this.version);
            }
            // nonce is the final field, so an empty nonce returns the size gathered so far.
            if (this.nonce.equals("")) {
                return size;
            }
            return size + CodedOutputByteBufferNano.computeStringSize(5, this.nonce);
        }

        @Override
        public AntiGetHdidSdkCodeReqHw mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tag 18 is field 2 length-delimited for packageName, tag 32 is field 4 as a
                // varint for version, and tag 42 is field 5 length-delimited for nonce.
                if (tag == 10) {
                    this.appId = input.readString();
                } else if (tag == 18) {
                    this.packageName = input.readString();
                } else if (tag == 24) {
                    this.type = input.readUInt32();
                } else if (tag == 32) {
                    this.version = input.readUInt32();
                } else if (tag == 42) {
                    this.nonce = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        @Override
        public String toString() {
            String s = super.toString();
            if (s == null || s.isEmpty()) {
                return "AntiGetHdidSdkCodeReqHw";
            }
            return s;
        }
    }

    /**
     * Hw response whose code is a 32-bit unsigned field 1 held in an int, with data as bytes field
     * 2.
     */
    public static final class AntiGetHdidSdkCodeRspHw extends MessageNano {
        private static volatile AntiGetHdidSdkCodeRspHw[] _emptyArray;
        public int code;
        public byte[] data;

        public static AntiGetHdidSdkCodeRspHw[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AntiGetHdidSdkCodeRspHw[0];
                    }
                }
            }
            return _emptyArray;
        }

        public AntiGetHdidSdkCodeRspHw() {
            clear();
        }

        /**
         * Resets code and data to the defaults that writeTo omits.
         */
        public AntiGetHdidSdkCodeRspHw clear() {
            this.code = 0;
            this.data = WireFormatNano.EMPTY_BYTES;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Written with writeUInt32, so a negative code takes five varint bytes.
            if (this.code != 0) {
                output.writeUInt32(1, this.code);
            }
            if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(2, this.data);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.code != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(1, this.code);
            }
            // An empty data array adds nothing; otherwise the tag, the length varint and the bytes
            // are counted.
            if (Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
                return size;
            }
            return size + CodedOutputByteBufferNano.computeBytesSize(2, this.data);
        }

        @Override
        public AntiGetHdidSdkCodeRspHw mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tag 8 reads code with readUInt32, so values above the signed int range read back
                // negative.
                if (tag == 8) {
                    this.code = input.readUInt32();
                } else if (tag == 18) {
                    this.data = input.readBytes();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        @Override
        public String toString() {
            String s = super.toString();
            if (s == null || s.isEmpty()) {
                return "AntiGetHdidSdkCodeRspHw";
            }
            return s;
        }
    }

    /**
     * Hw verify request with hdid, sign and message as strings on fields 1, 2 and 6, type and
     * status as varints on fields 3 and 5, and data as bytes on field 4.
     */
    public static final class AntiVerifyHdidSdkResultReqHw extends MessageNano {
        private static volatile AntiVerifyHdidSdkResultReqHw[] _emptyArray;
        public byte[] data;
        public String hdid;
        public String message;
        public String sign;
        public int status;
        public int type;

        public static AntiVerifyHdidSdkResultReqHw[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AntiVerifyHdidSdkResultReqHw[0];
                    }
                }
            }
            return _emptyArray;
        }

        public AntiVerifyHdidSdkResultReqHw() {
            clear();
        }

        /**
         * Resets the strings to "", data to EMPTY_BYTES and the ints to 0, so a cleared message
         * serializes to no field bytes.
         */
        public AntiVerifyHdidSdkResultReqHw clear() {
            this.hdid = "";
            this.sign = "";
            this.type = 0;
            this.data = WireFormatNano.EMPTY_BYTES;
            this.status = 0;
            this.message = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.hdid.equals("")) {
                output.writeString(1, this.hdid);
            }
            if (!this.sign.equals("")) {
                output.writeString(2, this.sign);
            }
            if (this.type != 0) {
                output.writeUInt32(3, this.type);
            }
            // data is field 4 and is omitted when it has no bytes.
            if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(4, this.data);
            }
            if (this.status != 0) {
                output.writeUInt32(5, this.status);
            }
            // message is the last field written, as field 6.
            if (!this.message.equals("")) {
                output.writeString(6, this.message);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.hdid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.hdid);
            }
            if (!this.sign.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.sign);
            }
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(3, this.type);
            }
            if (!Arrays.equals(this.data, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(4, this.data);
            }
            if (this.status != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(5, this.status);
            }
            // Tests message with the inverted check so it can return early when it is empty.
            if (this.message.equals("")) {
                return size;
            }
            return size + CodedOutputByteBufferNano.computeStringSize(6, this.message);
        }

        @Override
        public AntiVerifyHdidSdkResultReqHw mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tags 10, 18 and 50 are length-delimited fields 1, 2 and 6 read as strings, 34 is
                // field 4 read as bytes, and 24 and 40 are varint fields 3 and 5.
                if (tag == 10) {
                    this.hdid = input.readString();
                } else if (tag == 18) {
                    this.sign = input.readString();
                } else if (tag == 24) {
                    this.type = input.readUInt32();
                } else if (tag == 34) {
                    this.data = input.readBytes();
                } else if (tag == 40) {
                    this.status = input.readUInt32();
                } else if (tag == 50) {
                    this.message = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        @Override
        public String toString() {
            String s = super.toString();
            if (s == null || s.isEmpty()) {
                return "AntiVerifyHdidSdkResultReqHw";
            }
            return s;
        }
    }

    /**
     * Hw verify response with a single result field 1.
     */
    public static final class AntiVerifyHdidSdkResultRspHw extends MessageNano {
        private static volatile AntiVerifyHdidSdkResultRspHw[] _emptyArray;
        public int result;

        public static AntiVerifyHdidSdkResultRspHw[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new AntiVerifyHdidSdkResultRspHw[0];
                    }
                }
            }
            return _emptyArray;
        }

        public AntiVerifyHdidSdkResultRspHw() {
            clear();
        }

        /**
         * Resets result and marks the cached size stale.
         */
        public AntiVerifyHdidSdkResultRspHw clear() {
            this.result = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Omits result when it is 0, so an empty input parses back to a result of 0.
            if (this.result != 0) {
                output.writeUInt32(1, this.result);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.result != 0) {
                // A nonzero result adds one tag byte plus one to five varint bytes.
                return size + CodedOutputByteBufferNano.computeUInt32Size(1, this.result);
            }
            return size;
        }

        @Override
        public AntiVerifyHdidSdkResultRspHw mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tag 8 fills result; any other tag is skipped.
                if (tag == 8) {
                    this.result = input.readUInt32();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        @Override
        public String toString() {
            // Falls back to the class name when the base class yields null or an empty string.
            String s = super.toString();
            if (s == null || s.isEmpty()) {
                return "AntiVerifyHdidSdkResultRspHw";
            }
            return s;
        }
    }
}
