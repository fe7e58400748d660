/*
 * Defines protobuf-nano message classes for a live beauty-config module: requests and responses
 * for getting and setting a beauty config and for uploading OvoResource entries, plus two Unitcast
 * messages and three shared building blocks (OvoResource, LiveBeautyConfig,
 * LiveBeautyConfigBaseResp) that the others embed as sub-messages. Every class follows the same
 * cycle: clear resets each field to its proto3 default, writeTo emits only non-default fields in
 * field-number order, computeSerializedSize adds up exactly those same fields, and mergeFrom reads
 * tags until the end of input. Adding a field means touching all four methods in step, because a
 * size that disagrees with the written bytes corrupts the length prefix of any enclosing message.
 */
package com.yy.lpfm2.livebeautyconfig.domain.pb.nano;

/**
 * Declares no methods of its own; it only encloses the static final message classes below, so
 * callers refer to them as Lpfm2ClientLivebeautyconfig.SomeMessage.
 */
public interface Lpfm2ClientLivebeautyconfig{
    /**
     * Request holding a repeated list of OvoResource sub-messages (field 1) and a session id
     * string (field 2).
     */
    public static final class UploadUseOvoResourceReq extends
            com.google.protobuf.nano.MessageNano {

        /**
         * These static constants are never serialized, since writeTo and computeSerializedSize
         * never read them. Every class in this file that declares MODULE_ID gives it the same
         * value. The CMD_ID values in use (1 to 6, 1000 and 1001) are all distinct, so the pair
         * tells these message types apart.
         */
        public static final int MODULE_ID = 2024;
        public static final int CMD_ID = 5;
        public static final int DEFAULT_TYPE = 0;
        /**
         * Holds the shared zero-length array. It is volatile so the double-checked locking in
         * emptyArray publishes the array to other threads only once it is fully built.
         */
        private static volatile UploadUseOvoResourceReq[] _emptyArray;
        public OvoResource[] resources;
        public java.lang.String sessionId;

        /**
         * Lazily builds one zero-length array per class and returns that same instance on every
         * call. Sharing it is harmless because a zero-length array has no slots to change.
         * OvoResource.emptyArray is what UploadUseOvoResourceReq.clear uses as the default for its
         * repeated field.
         */
        public static UploadUseOvoResourceReq[] emptyArray() {
            if (_emptyArray == null) {
                // The lock object comes from the nano library and is shared by all message
                // classes. The second null check inside the lock stops two racing threads from
                // each building an array.
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new UploadUseOvoResourceReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Every constructor delegates to clear, so a new instance starts with the same defaults as
         * a cleared one.
         */
        public UploadUseOvoResourceReq() {
            clear();
        }

        /**
         * Returns this so that calls can be chained. Strings become the empty string rather than
         * null, which the equals calls in writeTo and computeSerializedSize depend on.
         */
        public UploadUseOvoResourceReq clear() {
            resources = OvoResource.emptyArray();
            sessionId = "";
            // -1 marks the serialized size as not yet computed, so the next size request from the
            // nano base class runs computeSerializedSize again instead of reusing a value from
            // before the reset.
            cachedSize = -1;
            return this;
        }

        /**
         * Writes fields in ascending field-number order and skips any field that still holds its
         * default, so a freshly cleared message writes no bytes of its own.
         */
        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // The null check lets a caller assign null to resources; that writes the same bytes as
            // the empty default array.
            if (this.resources != null && this.resources.length > 0) {
                for (int i = 0; i < this.resources.length; i++) {
                    OvoResource element = this.resources[i];
                    // Null slots in the array are silently skipped, so an array {a, null, b}
                    // serializes as two elements and will read back as length 2.
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            // sessionId must be non-null here and in computeSerializedSize because equals is
            // called on it; an empty string is treated as absent and is not written.
            if (!this.sessionId.equals("")) {
                output.writeString(2, this.sessionId);
            }
            super.writeTo(output);
        }

        /**
         * Must count exactly the fields writeTo writes, under the same conditions. Example: with
         * one OvoResource whose type=1, version=2 and path="", plus sessionId "abc", the total is
         * 6 (resource) + 5 (string) = 11 bytes.
         */
        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.resources != null && this.resources.length > 0) {
                for (int i = 0; i < this.resources.length; i++) {
                    OvoResource element = this.resources[i];
                    if (element != null) {
                        // Each element costs a tag byte, a length varint and its own size. For an
                        // OvoResource with type=1, version=2 and an empty path, the inner size is
                        // 2+2=4, so computeMessageSize(1, it) = 1+1+4 = 6.
                        size += com.google.protobuf.nano.CodedOutputByteBufferNano
                                .computeMessageSize(1, element);
                    }
                }
            }
            // computeStringSize counts the tag, a length varint and the UTF-8 bytes. For "abc"
            // that is 1+1+3 = 5.
            if (!this.sessionId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, this.sessionId);
            }
            return size;
        }

        /**
         * Merges input into the current values rather than replacing them. Scalars and strings are
         * overwritten by the last value read, and repeated entries are appended to the existing
         * array. Call clear first to parse into an empty message.
         */
        @Override
        public UploadUseOvoResourceReq mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                // A tag is the field number shifted left three bits, ORed with the wire type.
                // Field 1 as a length-delimited message gives (1<<3)|2 = 10, and field 2 as a
                // string gives (2<<3)|2 = 18.
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 at the end of the input, which ends the parse normally.
                    case 0:
                        return this;
                    // Unrecognized tags are skipped and not kept, so re-serializing drops them. A
                    // false result from parseUnknownField, which the nano library returns for an
                    // end-group tag, stops parsing and returns the message as read so far.
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Handles a run of consecutive field-1 entries in a single step, growing the
                    // array once instead of once per element.
                    case 10: {
                        // Counts how many field-1 tags follow back to back, starting with the tag
                        // already read, then rewinds the input so the elements can be read for
                        // real.
                        int arrayLength = com.google.protobuf.nano.WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        // Existing entries are kept at the front. Example: 2 entries already
                        // present plus a run of 3 gives newArray of length 5, copies slots 0–1,
                        // and fills slots 2–4.
                        int i = this.resources == null ? 0 : this.resources.length;
                        OvoResource[] newArray =
                                new OvoResource[i + arrayLength];
                        if (i != 0) {
                            java.lang.System.arraycopy(this.resources, 0,
                                    newArray, 0, i);
                        }
                        // Every element except the last consumes the tag that follows it; that tag
                        // is known to be another 10 because the count covered only consecutive
                        // field-1 tags. In the example, i runs 2 and 3 here.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new OvoResource();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last element is read without consuming the next tag, so the outer
                        // loop's readTag picks up whatever follows the run. In the example this
                        // fills slot 4.
                        newArray[i] = new OvoResource();
                        input.readMessage(newArray[i]);
                        this.resources = newArray;
                        break;
                    }
                    case 18: {
                        this.sessionId = input.readString();
                        break;
                    }
                }
            }
        }

        /**
         * Uses the base class's text form when it produces one, and otherwise falls back to the
         * bare class name so the result is never null or empty.
         */
        @Override
        public String toString() {
            String str = super.toString();
            if (str == null || str.isEmpty()) {
                return "UploadUseOvoResourceReq";
            }
            return str;
        }
    }

    /**
     * Response carrying only an optional LiveBeautyConfigBaseResp (field 1).
     */
    public static final class UploadUseOvoResourceResp extends
            com.google.protobuf.nano.MessageNano {

        public static final int MODULE_ID = 2024;
        public static final int CMD_ID = 6;
        public static final int DEFAULT_TYPE = 0;
        private static volatile UploadUseOvoResourceResp[] _emptyArray;
        public LiveBeautyConfigBaseResp baseResp;

        public static UploadUseOvoResourceResp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new UploadUseOvoResourceResp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public UploadUseOvoResourceResp() {
            clear();
        }

        public UploadUseOvoResourceResp clear() {
            // A null sub-message means absent: writeTo skips it and the size omits it.
            baseResp = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // A present but cleared baseResp is still written as tag plus a zero length (2 bytes),
            // which differs from leaving it null.
            if (this.baseResp != null) {
                output.writeMessage(1, this.baseResp);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.baseResp != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(1, this.baseResp);
            }
            return size;
        }

        @Override
        public UploadUseOvoResourceResp mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // A sub-message is created only on first sight. A second field-1 entry merges
                    // into the same instance, so later scalar values inside it overwrite earlier
                    // ones.
                    case 10: {
                        if (this.baseResp == null) {
                            this.baseResp = new LiveBeautyConfigBaseResp();
                        }
                        input.readMessage(this.baseResp);
                        break;
                    }
                }
            }
        }

        @Override
        public String toString() {
            String str = super.toString();
            if (str == null || str.isEmpty()) {
                return "UploadUseOvoResourceResp";
            }
            return str;
        }
    }

    /**
     * Sub-message with an int32 type (field 1), an int32 version (field 2) and a path string
     * (field 3). It is used in the upload request's list and in OvoResourceUnitcast.
     */
    public static final class OvoResource extends
            com.google.protobuf.nano.MessageNano {

        private static volatile OvoResource[] _emptyArray;
        public int type;
        public int version;
        public java.lang.String path;

        public static OvoResource[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new OvoResource[0];
                    }
                }
            }
            return _emptyArray;
        }

        public OvoResource() {
            clear();
        }

        /**
         * Sets the defaults that writeTo treats as absent: 0, 0 and the empty string.
         */
        public OvoResource clear() {
            type = 0;
            version = 0;
            path = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // A zero type is not written, so a reader cannot tell an explicit 0 from a missing
            // value.
            if (this.type != 0) {
                output.writeInt32(1, this.type);
            }
            if (this.version != 0) {
                output.writeInt32(2, this.version);
            }
            if (!this.path.equals("")) {
                output.writeString(3, this.path);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // int32 is encoded as a plain varint: type=5 costs 1 tag byte plus 1 value byte = 2. A
            // negative value is sign-extended to 10 varint bytes, for 11 in total.
            if (this.type != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(1, this.type);
            }
            if (this.version != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(2, this.version);
            }
            if (!this.path.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(3, this.path);
            }
            return size;
        }

        @Override
        public OvoResource mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            // Expected tags follow the same formula: 8 = (1<<3)|0 for type as a varint, 16 =
            // (2<<3)|0 for version, and 26 = (3<<3)|2 for path as a length-delimited string.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // readInt32 reads a varint and keeps the low 32 bits, so the 10-byte form
                        // written for a negative value reads back as the same negative int.
                        this.type = input.readInt32();
                        break;
                    }
                    case 16: {
                        this.version = input.readInt32();
                        break;
                    }
                    case 26: {
                        this.path = input.readString();
                        break;
                    }
                }
            }
        }

        @Override
        public String toString() {
            String str = super.toString();
            if (str == null || str.isEmpty()) {
                return "OvoResource";
            }
            return str;
        }
    }

    /**
     * Message with three optional LiveBeautyConfig sub-messages, beforeConfig, afterConfig and
     * config, at fields 1, 2 and 3.
     */
    public static final class LiveBeautyConfigUnitcast extends
            com.google.protobuf.nano.MessageNano {

        public static final int MODULE_ID = 2024;
        public static final int CMD_ID = 1000;
        public static final int DEFAULT_TYPE = 0;
        private static volatile LiveBeautyConfigUnitcast[] _emptyArray;
        public LiveBeautyConfig beforeConfig;
        public LiveBeautyConfig afterConfig;
        public LiveBeautyConfig config;

        public static LiveBeautyConfigUnitcast[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LiveBeautyConfigUnitcast[0];
                    }
                }
            }
            return _emptyArray;
        }

        public LiveBeautyConfigUnitcast() {
            clear();
        }

        public LiveBeautyConfigUnitcast clear() {
            beforeConfig = null;
            afterConfig = null;
            config = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // Each of the three sub-messages is written independently, so any subset may be
            // present; only the null ones are omitted.
            if (this.beforeConfig != null) {
                output.writeMessage(1, this.beforeConfig);
            }
            if (this.afterConfig != null) {
                output.writeMessage(2, this.afterConfig);
            }
            if (this.config != null) {
                output.writeMessage(3, this.config);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            // Each present sub-message adds 1 tag byte, a length varint and its inner size. Three
            // cleared LiveBeautyConfig instances therefore give 3 × 2 = 6 bytes.
            int size = super.computeSerializedSize();
            if (this.beforeConfig != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(1, this.beforeConfig);
            }
            if (this.afterConfig != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(2, this.afterConfig);
            }
            if (this.config != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(3, this.config);
            }
            return size;
        }

        @Override
        public LiveBeautyConfigUnitcast mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tags 10, 18 and 26 correspond to fields 1, 2 and 3 as length-delimited
                    // messages. Each case reuses an existing instance if one is already set, so
                    // mergeFrom on a reused object merges into the old sub-messages rather than
                    // replacing them.
                    case 10: {
                        if (this.beforeConfig == null) {
                            this.beforeConfig = new LiveBeautyConfig();
                        }
                        input.readMessage(this.beforeConfig);
                        break;
                    }
                    case 18: {
                        if (this.afterConfig == null) {
                            this.afterConfig = new LiveBeautyConfig();
                        }
                        input.readMessage(this.afterConfig);
                        break;
                    }
                    case 26: {
                        if (this.config == null) {
                            this.config = new LiveBeautyConfig();
                        }
                        input.readMessage(this.config);
                        break;
                    }
                }
            }
        }

        @Override
        public String toString() {
            String str = super.toString();
            if (str == null || str.isEmpty()) {
                return "LiveBeautyConfigUnitcast";
            }
            return str;
        }
    }

    /**
     * Message pairing one optional OvoResource (field 1) with a data string (field 2).
     */
    public static final class OvoResourceUnitcast extends
            com.google.protobuf.nano.MessageNano {

        public static final int MODULE_ID = 2024;
        public static final int CMD_ID = 1001;
        public static final int DEFAULT_TYPE = 0;
        private static volatile OvoResourceUnitcast[] _emptyArray;
        public OvoResource resource;
        public java.lang.String data;

        public static OvoResourceUnitcast[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new OvoResourceUnitcast[0];
                    }
                }
            }
            return _emptyArray;
        }

        public OvoResourceUnitcast() {
            clear();
        }

        public OvoResourceUnitcast clear() {
            // resource goes back to null, meaning absent, while data becomes the empty string.
            // Both count as not present when writing.
            resource = null;
            data = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            if (this.resource != null) {
                output.writeMessage(1, this.resource);
            }
            // Like the other string fields, data must not be null when writing, and an empty value
            // is omitted.
            if (!this.data.equals("")) {
                output.writeString(2, this.data);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.resource != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(1, this.resource);
            }
            if (!this.data.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, this.data);
            }
            return size;
        }

        @Override
        public OvoResourceUnitcast mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // The resource is created on first sight and merged into afterwards; tag 18
                    // then overwrites data outright.
                    case 10: {
                        if (this.resource == null) {
                            this.resource = new OvoResource();
                        }
                        input.readMessage(this.resource);
                        break;
                    }
                    case 18: {
                        this.data = input.readString();
                        break;
                    }
                }
            }
        }

        @Override
        public String toString() {
            String str = super.toString();
            if (str == null || str.isEmpty()) {
                return "OvoResourceUnitcast";
            }
            return str;
        }
    }

    /**
     * Request with a uid and a roomId as int64 (fields 1 and 4) and appId, token, platform and
     * version as strings (fields 2, 3, 5 and 6).
     */
    public static final class GetLiveBeautyConfigReq extends
            com.google.protobuf.nano.MessageNano {

        public static final int MODULE_ID = 2024;
        public static final int CMD_ID = 1;
        public static final int DEFAULT_TYPE = 0;
        private static volatile GetLiveBeautyConfigReq[] _emptyArray;
        public long uid;
        public java.lang.String appId;
        public java.lang.String token;
        public long roomId;
        public java.lang.String platform;
        public java.lang.String version;

        public static GetLiveBeautyConfigReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new GetLiveBeautyConfigReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public GetLiveBeautyConfigReq() {
            clear();
        }

        public GetLiveBeautyConfigReq clear() {
            // Sets both longs to 0 and all four strings to the empty string, so a cleared request
            // serializes to zero bytes.
            uid = 0L;
            appId = "";
            token = "";
            roomId = 0L;
            platform = "";
            version = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // int64 values are written as varints. A uid of 300 takes 2 bytes after the tag, and
            // any negative value takes 10.
            if (this.uid != 0L) {
                output.writeInt64(1, this.uid);
            }
            if (!this.appId.equals("")) {
                output.writeString(2, this.appId);
            }
            if (!this.token.equals("")) {
                output.writeString(3, this.token);
            }
            if (this.roomId != 0L) {
                output.writeInt64(4, this.roomId);
            }
            if (!this.platform.equals("")) {
                output.writeString(5, this.platform);
            }
            if (!this.version.equals("")) {
                output.writeString(6, this.version);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Size example: uid=300 costs 1+2 = 3, and appId "ab" costs 1+1+2 = 4, for a total of
            // 7 when every other field is at its default.
            if (this.uid != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(1, this.uid);
            }
            if (!this.appId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, this.appId);
            }
            if (!this.token.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(3, this.token);
            }
            if (this.roomId != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(4, this.roomId);
            }
            if (!this.platform.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(5, this.platform);
            }
            if (!this.version.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(6, this.version);
            }
            return size;
        }

        @Override
        public GetLiveBeautyConfigReq mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tags for this class: 8 uid, 18 appId, 26 token, 32 roomId ((4<<3)|0), 42
                    // platform ((5<<3)|2) and 50 version ((6<<3)|2).
                    case 8: {
                        this.uid = input.readInt64();
                        break;
                    }
                    case 18: {
                        this.appId = input.readString();
                        break;
                    }
                    case 26: {
                        this.token = input.readString();
                        break;
                    }
                    case 32: {
                        this.roomId = input.readInt64();
                        break;
                    }
                    case 42: {
                        this.platform = input.readString();
                        break;
                    }
                    case 50: {
                        this.version = input.readString();
                        break;
                    }
                }
            }
        }

        @Override
        public String toString() {
            String str = super.toString();
            if (str == null || str.isEmpty()) {
                return "GetLiveBeautyConfigReq";
            }
            return str;
        }
    }

    /**
     * Response with baseResp (1), config (2), an int32 status (3), fallbackConfig (4), a boolean
     * enabled (5), an int32 count (6) and lastConfig (7). The last two are declared at the end of
     * the class body, which does not affect their handling.
     */
    public static final class GetLiveBeautyConfigResp extends
            com.google.protobuf.nano.MessageNano {

        public static final int MODULE_ID = 2024;
        public static final int CMD_ID = 2;
        public static final int DEFAULT_TYPE = 0;
        private static volatile GetLiveBeautyConfigResp[] _emptyArray;
        public LiveBeautyConfigBaseResp baseResp;
        public LiveBeautyConfig config;
        public int status;
        public LiveBeautyConfig fallbackConfig;
        public boolean enabled;

        public static GetLiveBeautyConfigResp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new GetLiveBeautyConfigResp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public GetLiveBeautyConfigResp() {
            clear();
        }

        /**
         * Also resets count and lastConfig even though they are declared further down; Java field
         * order does not matter for these assignments.
         */
        public GetLiveBeautyConfigResp clear() {
            baseResp = null;
            config = null;
            status = 0;
            fallbackConfig = null;
            enabled = false;
            count = 0;
            lastConfig = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // Fields are written in the order 1 through 7, so the sub-messages and scalars
            // interleave in the output by field number.
            if (this.baseResp != null) {
                output.writeMessage(1, this.baseResp);
            }
            if (this.config != null) {
                output.writeMessage(2, this.config);
            }
            if (this.status != 0) {
                output.writeInt32(3, this.status);
            }
            if (this.fallbackConfig != null) {
                output.writeMessage(4, this.fallbackConfig);
            }
            // enabled is written only when true; a false value is the default and never reaches
            // the wire.
            if (this.enabled) {
                output.writeBool(5, this.enabled);
            }
            if (this.count != 0) {
                output.writeInt32(6, this.count);
            }
            if (this.lastConfig != null) {
                output.writeMessage(7, this.lastConfig);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.baseResp != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(1, this.baseResp);
            }
            if (this.config != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(2, this.config);
            }
            if (this.status != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(3, this.status);
            }
            if (this.fallbackConfig != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(4, this.fallbackConfig);
            }
            // A true bool costs 1 tag byte plus 1 value byte, so computeBoolSize(5, true) = 2.
            if (this.enabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBoolSize(5, this.enabled);
            }
            // count follows the same int32 rule as status: nothing is added for zero, and a
            // negative value costs 11 bytes.
            if (this.count != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(6, this.count);
            }
            if (this.lastConfig != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(7, this.lastConfig);
            }
            return size;
        }

        @Override
        public GetLiveBeautyConfigResp mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tags for this class: 10, 18, 34 and 58 for the four sub-messages (fields 1,
                    // 2, 4 and 7), and 24, 40 and 48 for status, enabled and count as varints.
                    case 10: {
                        if (this.baseResp == null) {
                            this.baseResp = new LiveBeautyConfigBaseResp();
                        }
                        input.readMessage(this.baseResp);
                        break;
                    }
                    case 18: {
                        if (this.config == null) {
                            this.config = new LiveBeautyConfig();
                        }
                        input.readMessage(this.config);
                        break;
                    }
                    case 24: {
                        this.status = input.readInt32();
                        break;
                    }
                    case 34: {
                        if (this.fallbackConfig == null) {
                            this.fallbackConfig = new LiveBeautyConfig();
                        }
                        input.readMessage(this.fallbackConfig);
                        break;
                    }
                    case 40: {
                        // readBool treats any non-zero varint as true.
                        this.enabled = input.readBool();
                        break;
                    }
                    case 48: {
                        this.count = input.readInt32();
                        break;
                    }
                    // lastConfig is created on first sight and merged into afterwards, the same as
                    // config and fallbackConfig.
                    case 58: {
                        if (this.lastConfig == null) {
                            this.lastConfig = new LiveBeautyConfig();
                        }
                        input.readMessage(this.lastConfig);
                        break;
                    }
                }
            }
        }

        @Override
        public String toString() {
            String str = super.toString();
            if (str == null || str.isEmpty()) {
                return "GetLiveBeautyConfigResp";
            }
            return str;
        }

        /**
         * Field 6 of the response; it is reset in clear and handled in writeTo,
         * computeSerializedSize and mergeFrom even though it is declared here.
         */
        public int count;
        /**
         * Field 7 of the response, an optional LiveBeautyConfig where null means absent.
         */
        public LiveBeautyConfig lastConfig;
    }

    /**
     * Key/value sub-message with a string key (field 1) and an int64 value (field 2). It is
     * embedded by the Unitcast message, the get response and the set request.
     */
    public static final class LiveBeautyConfig extends
            com.google.protobuf.nano.MessageNano {

        private static volatile LiveBeautyConfig[] _emptyArray;
        public java.lang.String key;
        public long value;

        public static LiveBeautyConfig[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LiveBeautyConfig[0];
                    }
                }
            }
            return _emptyArray;
        }

        public LiveBeautyConfig() {
            clear();
        }

        public LiveBeautyConfig clear() {
            // The defaults are an empty key and 0, and writeTo treats both as absent.
            key = "";
            value = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // An empty key is omitted, and so is a zero value. A config whose only content is
            // value 0 therefore serializes to nothing.
            if (!this.key.equals("")) {
                output.writeString(1, this.key);
            }
            if (this.value != 0L) {
                output.writeInt64(2, this.value);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.key.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, this.key);
            }
            // Example: key "k" with value 1 costs (1+1+1) + (1+1) = 5 bytes.
            if (this.value != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(2, this.value);
            }
            return size;
        }

        @Override
        public LiveBeautyConfig mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is field 1 as a string, and tag 16 is (2<<3)|0 for the int64 varint.
                    case 10: {
                        this.key = input.readString();
                        break;
                    }
                    case 16: {
                        this.value = input.readInt64();
                        break;
                    }
                }
            }
        }

        @Override
        public String toString() {
            String str = super.toString();
            if (str == null || str.isEmpty()) {
                return "LiveBeautyConfig";
            }
            return str;
        }
    }

    /**
     * Request carrying config, newConfig and extraConfig as LiveBeautyConfig sub-messages (fields
     * 1, 3 and 7), plus key, userId and roomId strings (fields 2, 5 and 6) and an int32 mode
     * (field 4). Here roomId is a string, whereas GetLiveBeautyConfigReq stores its roomId as a
     * long.
     */
    public static final class SetLiveBeautyConfigReq extends
            com.google.protobuf.nano.MessageNano {

        public static final int MODULE_ID = 2024;
        public static final int CMD_ID = 3;
        public static final int DEFAULT_TYPE = 0;
        private static volatile SetLiveBeautyConfigReq[] _emptyArray;
        public LiveBeautyConfig config;
        public java.lang.String key;
        public LiveBeautyConfig newConfig;
        public int mode;
        public java.lang.String userId;
        public java.lang.String roomId;

        public static SetLiveBeautyConfigReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SetLiveBeautyConfigReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public SetLiveBeautyConfigReq() {
            clear();
        }

        /**
         * Also resets extraConfig, which is declared at the end of the class.
         */
        public SetLiveBeautyConfigReq clear() {
            config = null;
            key = "";
            newConfig = null;
            mode = 0;
            userId = "";
            roomId = "";
            extraConfig = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // The three sub-messages are independent, so setting newConfig does not clear or
            // replace config; each is written when non-null.
            if (this.config != null) {
                output.writeMessage(1, this.config);
            }
            if (!this.key.equals("")) {
                output.writeString(2, this.key);
            }
            if (this.newConfig != null) {
                output.writeMessage(3, this.newConfig);
            }
            // mode follows the int32 rule: 0 is omitted and a negative value costs 11 bytes.
            if (this.mode != 0) {
                output.writeInt32(4, this.mode);
            }
            if (!this.userId.equals("")) {
                output.writeString(5, this.userId);
            }
            if (!this.roomId.equals("")) {
                output.writeString(6, this.roomId);
            }
            if (this.extraConfig != null) {
                output.writeMessage(7, this.extraConfig);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            // Mirrors writeTo across all seven fields. Dropping the extraConfig branch from one
            // method but not the other would make the size disagree with the bytes written.
            int size = super.computeSerializedSize();
            if (this.config != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(1, this.config);
            }
            if (!this.key.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, this.key);
            }
            if (this.newConfig != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(3, this.newConfig);
            }
            if (this.mode != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(4, this.mode);
            }
            if (!this.userId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(5, this.userId);
            }
            if (!this.roomId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(6, this.roomId);
            }
            if (this.extraConfig != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(7, this.extraConfig);
            }
            return size;
        }

        @Override
        public SetLiveBeautyConfigReq mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tags for this class: 10, 26 and 58 for the sub-messages, 18, 42 and 50 for
                    // the strings, and 32 for mode.
                    case 10: {
                        if (this.config == null) {
                            this.config = new LiveBeautyConfig();
                        }
                        input.readMessage(this.config);
                        break;
                    }
                    case 18: {
                        this.key = input.readString();
                        break;
                    }
                    case 26: {
                        if (this.newConfig == null) {
                            this.newConfig = new LiveBeautyConfig();
                        }
                        input.readMessage(this.newConfig);
                        break;
                    }
                    case 32: {
                        this.mode = input.readInt32();
                        break;
                    }
                    case 42: {
                        this.userId = input.readString();
                        break;
                    }
                    case 50: {
                        this.roomId = input.readString();
                        break;
                    }
                    // Tag 58 = (7<<3)|2. extraConfig is created on first sight and merged into
                    // afterwards.
                    case 58: {
                        if (this.extraConfig == null) {
                            this.extraConfig = new LiveBeautyConfig();
                        }
                        input.readMessage(this.extraConfig);
                        break;
                    }
                }
            }
        }

        @Override
        public String toString() {
            String str = super.toString();
            if (str == null || str.isEmpty()) {
                return "SetLiveBeautyConfigReq";
            }
            return str;
        }

        /**
         * Field 7 of the set request; null means absent.
         */
        public LiveBeautyConfig extraConfig;
    }

    /**
     * Response carrying only an optional baseResp (field 1), handled the same way as
     * UploadUseOvoResourceResp.
     */
    public static final class SetLiveBeautyConfigResp extends
            com.google.protobuf.nano.MessageNano {

        public static final int MODULE_ID = 2024;
        public static final int CMD_ID = 4;
        public static final int DEFAULT_TYPE = 0;
        private static volatile SetLiveBeautyConfigResp[] _emptyArray;
        public LiveBeautyConfigBaseResp baseResp;

        public static SetLiveBeautyConfigResp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SetLiveBeautyConfigResp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public SetLiveBeautyConfigResp() {
            clear();
        }

        public SetLiveBeautyConfigResp clear() {
            baseResp = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // baseResp is the only field, so a response with a null baseResp serializes to zero
            // bytes.
            if (this.baseResp != null) {
                output.writeMessage(1, this.baseResp);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.baseResp != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(1, this.baseResp);
            }
            return size;
        }

        @Override
        public SetLiveBeautyConfigResp mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Repeated field-1 entries merge into one LiveBeautyConfigBaseResp instead of
                    // replacing it.
                    case 10: {
                        if (this.baseResp == null) {
                            this.baseResp = new LiveBeautyConfigBaseResp();
                        }
                        input.readMessage(this.baseResp);
                        break;
                    }
                }
            }
        }

        @Override
        public String toString() {
            String str = super.toString();
            if (str == null || str.isEmpty()) {
                return "SetLiveBeautyConfigResp";
            }
            return str;
        }
    }

    /**
     * Common result block embedded by all three responses that carry baseResp: an int32 code (1),
     * a message string (2) and an int64 timestamp (3).
     */
    public static final class LiveBeautyConfigBaseResp extends
            com.google.protobuf.nano.MessageNano {

        private static volatile LiveBeautyConfigBaseResp[] _emptyArray;
        public int code;
        public java.lang.String message;
        public long timestamp;

        public static LiveBeautyConfigBaseResp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (
                        com.google.protobuf.nano.InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new LiveBeautyConfigBaseResp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public LiveBeautyConfigBaseResp() {
            clear();
        }

        public LiveBeautyConfigBaseResp clear() {
            // A cleared result has code 0, an empty message and timestamp 0; when embedded, it
            // still produces the 2-byte empty sub-message.
            code = 0;
            message = "";
            timestamp = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output)
                throws java.io.IOException {
            // A code of 0 is never written, so a reader sees the same default whether it was sent
            // or not.
            if (this.code != 0) {
                output.writeInt32(1, this.code);
            }
            if (!this.message.equals("")) {
                output.writeString(2, this.message);
            }
            if (this.timestamp != 0L) {
                output.writeInt64(3, this.timestamp);
            }
            super.writeTo(output);
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.code != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(1, this.code);
            }
            if (!this.message.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, this.message);
            }
            // An int64 timestamp costs 1 tag byte plus its varint length. For example, a value
            // below 128 takes 1 byte, for 2 in total.
            if (this.timestamp != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(3, this.timestamp);
            }
            return size;
        }

        @Override
        public LiveBeautyConfigBaseResp mergeFrom(
                com.google.protobuf.nano.CodedInputByteBufferNano input)
                throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tags for this class: 8 code, 18 message and 24 timestamp ((3<<3)|0).
                    case 8: {
                        this.code = input.readInt32();
                        break;
                    }
                    case 18: {
                        this.message = input.readString();
                        break;
                    }
                    case 24: {
                        this.timestamp = input.readInt64();
                        break;
                    }
                }
            }
        }

        /**
         * Same fallback as the other classes: the base class text if it is non-empty, otherwise
         * the class name.
         */
        @Override
        public String toString() {
            String str = super.toString();
            if (str == null || str.isEmpty()) {
                return "LiveBeautyConfigBaseResp";
            }
            return str;
        }
    }
}
