/*
 * Protobuf-nano message classes for four request/response pairs, plus two nested parts:
 * NoticeResource items carried by the notice query response, and OvoBaseResp, the status block
 * that every response holds in field 1. Each class follows the same cycle. The constructor calls
 * clear() to set defaults. writeTo and computeSerializedSize walk the fields in field-number order
 * using the same skip-if-default tests. mergeFrom reads tags until the input ends, overwriting
 * scalar fields, merging a repeated baseResp into the existing object and appending repeated items
 * to the current array. Every pair shares one URI value, and each response's TYPE is one above its
 * request's.
 */
package com.yy.ovo.web.bo.pb.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Acts only as a container: types declared inside an interface are implicitly public and static,
 * so each nested class is a standalone message type reached as Lpfm2Ovo.Name.
 */
public interface Lpfm2Ovo {
    /**
     * Single notice entry that appears in this file only as the repeated field 2 of
     * QueryNoticeResourceResp; it has no URI or TYPE of its own.
     */
    final class NoticeResource extends MessageNano {
        /**
         * Shared zero-length array built lazily by emptyArray(); volatile so that the unlocked
         * first read in the double-checked lock sees a fully published array.
         */
        private static volatile NoticeResource[] _emptyArray;
        /**
         * Field numbers do not follow declaration order: resourceId 1, title 2, url 3, iconUrl 4,
         * updateTime 5, priority 6, description 7. writeTo, mergeFrom and computeSerializedSize
         * all use these numbers.
         */
        public int resourceId;
        public long updateTime;
        public String title;
        public String description;
        public String url;
        public String iconUrl;
        public int priority;

        /**
         * Returns one cached empty array per class. The outer null check skips
         * InternalNano.LAZY_INIT_LOCK once the array exists, and the inner check stops two racing
         * threads from each creating their own.
         */
        public static NoticeResource[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new NoticeResource[0];
                    }
                }
            }
            return _emptyArray;
        }

        public NoticeResource() {
            clear();
        }

        /**
         * Restores every field to its proto default and is called by the constructor. Strings
         * become "" rather than null, and writeTo and computeSerializedSize rely on that because
         * they call equals on each string; assigning null to a string field makes those calls
         * throw NullPointerException.
         */
        public NoticeResource clear() {
            resourceId = 0;
            title = "";
            url = "";
            iconUrl = "";
            updateTime = 0L;
            priority = 0;
            description = "";
            // -1 marks the cached size as stale, so the next size lookup through MessageNano
            // recomputes it instead of reusing a value measured before the reset.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Defaults are skipped. A zero resourceId emits nothing, while resourceId 5 emits the
            // tag byte 8 (field 1, varint) followed by the varint 5. A reader still sees 0 for an
            // absent field because its own clear() set it.
            if (resourceId != 0) {
                output.writeInt32(1, resourceId);
            }
            // An empty title counts as absent and produces no bytes, so the receiver cannot tell
            // an empty title from a missing one.
            if (!this.title.equals("")) {
                output.writeString(2, this.title);
            }
            if (!this.url.equals("")) {
                output.writeString(3, this.url);
            }
            if (!this.iconUrl.equals("")) {
                output.writeString(4, this.iconUrl);
            }
            // updateTime goes out as a 64-bit varint under field 5; computeSerializedSize uses
            // computeInt64Size under the same condition so the two totals agree.
            if (updateTime != 0L) {
                output.writeInt64(5, updateTime);
            }
            // Negative priorities are still written, and as int32 varints each one takes ten bytes
            // because the value is sign-extended to 64 bits.
            if (priority != 0) {
                output.writeInt32(6, priority);
            }
            if (!this.description.equals("")) {
                output.writeString(7,this.description);
            }
            super.writeTo(output);
        }

        @Override
        public NoticeResource mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            // Each tag packs field number and wire type as (field << 3) | type, so 8 is field 1 as
            // a varint and 18 is field 2 length-delimited. readTag returns 0 at end of input,
            // which ends the loop and returns the merged message.
            while ((tag = input.readTag()) != 0) {
                switch(tag) {
                    case 0:
                        return this;
                    case 8:
                        // Scalar and string fields are overwritten, so when a field occurs twice
                        // in the input the later value wins.
                        this.resourceId = input.readInt32();
                        // continue and break behave the same here, because the loop body does
                        // nothing after the switch.
                        continue;
                    case 18:
                        this.title = input.readString();
                        continue;
                    case 26:
                        this.url = input.readString();
                        continue;
                    case 34:
                        this.iconUrl = input.readString();
                        continue;
                    case 40:
                        // Tag 40 is field 5 with varint wire type, matching the writeInt64 call in
                        // writeTo.
                        this.updateTime =  input.readInt64();
                        continue;
                    case 48:
                        this.priority = input.readInt32();
                        continue;
                    case 58:
                        this.description = input.readString();
                        continue;
                    default:
                        // Unrecognized tags are skipped and their data is dropped, not kept.
                        // parseUnknownField returns false only for a tag that ends a group, which
                        // stops parsing and returns what has been read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        } else {
                            break;
                        }
                }
            }
            return this;
        }

        @Override
        public int computeSerializedSize() {
            // Mirrors writeTo field by field with identical tests. If the two ever differ, an
            // enclosing writeMessage writes a length prefix that does not match the bytes that
            // follow it.
            int size = super.computeSerializedSize();
            if (resourceId != 0) {
                // computeInt32Size counts the tag and the varint together. For example, field 1
                // with value 300 needs 1 tag byte plus 2 value bytes, giving 3.
                size += CodedOutputByteBufferNano.computeInt32Size(1, resourceId);
            }

            // Size of a string field is tag byte, varint length, then UTF-8 bytes: title "hi" adds
            // 1 + 1 + 2 = 4.
            if (!this.title.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.title);
            }
            if (!this.url.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.url);
            }
            if (!this.iconUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.iconUrl);
            }
            if (updateTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(5, updateTime);
            }
            if (priority != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, priority);
            }
            if (!this.description.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.description);
            }
            return size;
        }

        @Override
        public String toString() {
            String theString = super.toString();
            // Falls back to the bare type name when the base class renders null or empty, so the
            // result is never an empty string.
            return (theString == null || theString.isEmpty()) ? "NoticeResource" : theString;
        }
    }

    /**
     * Reply to QueryNoticeResourceReq (TYPE 8 versus 7). It carries a status block, the
     * NoticeResource list, a cursor string, a message and three paging counters.
     */
    final class QueryNoticeResourceResp extends MessageNano {
        /**
         * URI is the same constant for every request and response in this file. TYPE tells them
         * apart: requests use odd numbers and each response is one above its request.
         */
        public static final int URI = 0x7F0;
        public static final int TYPE = 0x8;
        private static volatile QueryNoticeResourceResp[] _emptyArray;

        /**
         * Equals the default of OvoBaseResp.code, and a zero code is not written, so a status with
         * this value puts no code field on the wire.
         */
        public static final int CODE_OK = 0;

        /**
         * Null means no status was set or received. mergeFrom creates it on the first field-1
         * record and reuses it afterwards.
         */
        public OvoBaseResp baseResp;

        /**
         * Never null after clear(), which installs the shared empty array. mergeFrom replaces the
         * array with a larger copy instead of writing into it, so the shared instance stays empty.
         */
        public NoticeResource[] resources;

        public String cursor;

        public String message;

        /**
         * Paging counters are varints under fields 5, 6 and 7; a zero value is indistinguishable
         * from absent.
         */
        public int total;
        public int pageSize;
        public int pageNum;
        public static QueryNoticeResourceResp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new QueryNoticeResourceResp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public QueryNoticeResourceResp() {
            clear();
        }

        /**
         * Resets to defaults. baseResp goes back to null rather than to an empty OvoBaseResp, so
         * writeTo then omits field 1 entirely.
         */
        public QueryNoticeResourceResp clear() {
            baseResp = null;
            resources = NoticeResource.emptyArray();
            cursor = "";
            message = "";
            total = 0;
            pageSize = 0;
            pageNum = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {

            if (this.baseResp != null) {
                output.writeMessage(1, this.baseResp);
            }

            // Each non-null element is written as its own length-delimited field-2 record. Null
            // slots are skipped, so the number of records can be lower than resources.length.
            if (this.resources != null && this.resources.length > 0) {
                for (int i=0; i < this.resources.length; i++) {
                    NoticeResource confItem = this.resources[i];
                    if (confItem != null) {
                        output.writeMessage(2, confItem);
                    }
                }
            }

            // cursor and message follow the same rule as other strings: empty means not written.
            if (!this.cursor.equals("")) {
                output.writeString(3, this.cursor);
            }

            if (!this.message.equals("")) {
                output.writeString(4, this.message);
            }

            if (this.total != 0) {
                output.writeInt32(5, this.total);
            }
            if (this.pageSize != 0) {
                output.writeInt32(6, this.pageSize);
            }
            if (this.pageNum != 0) {
                output.writeInt32(7, this.pageNum);
            }

            super.writeTo(output);
        }

        @Override
        public QueryNoticeResourceResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch(tag) {
                    case 0:
                        return this;
                    case 10: {
                        // A second field-1 record merges into the existing status rather than
                        // replacing it, so only the fields present in the new bytes are
                        // overwritten.
                        if (baseResp == null) {
                            baseResp = new OvoBaseResp();
                        }
                        input.readMessage(baseResp);
                        break;
                    }

                    case 18: {
                        // Counts how many field-18 records follow back to back, starting with the
                        // current one, then rewinds so they can be read here. With 2 existing
                        // items and 3 consecutive records, the new array holds 5.
                        int repeatFieldLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int len = this.resources == null ? 0 : this.resources.length;
                        int resourceLength = repeatFieldLength + len;
                        NoticeResource[] newConfList = new NoticeResource[resourceLength];
                        if (len != 0) {
                            // Existing items keep their positions, and new records are appended
                            // after them.
                            System.arraycopy(this.resources, 0, newConfList, 0, len);
                        }

                        // Fills every new slot except the last, consuming the next tag after each
                        // item; the count guarantees that tag is another 18. In the example,
                        // indices 2 and 3 are filled here.
                        for(int i = len; i < newConfList.length - 1; ++i) {
                            newConfList[i] = new NoticeResource();
                            input.readMessage(newConfList[i]);
                            input.readTag();
                        }

                        // The last item is read without consuming a following tag, because that
                        // tag belongs to the next pass of the outer loop; in the example this is
                        // index 4.
                        newConfList[newConfList.length - 1] = new NoticeResource();
                        input.readMessage(newConfList[newConfList.length - 1]);
                        // Assigned only after every item has parsed, so an IOException partway
                        // through leaves the previous array in place.
                        this.resources = newConfList;
                        break;
                    }

                    case 26:
                        this.cursor = input.readString();
                        break;
                    case 34:
                        this.message = input.readString();
                        break;
                    case 40:
                        this.total = input.readInt32();
                        break;
                    case 48:
                        this.pageSize = input.readInt32();
                        break;
                    case 56:
                        this.pageNum = input.readInt32();
                        break;
                    default:
                        // Unknown fields are skipped, including records with a known number but an
                        // unexpected wire type, since the switch matches the whole tag.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        @Override
        public int computeSerializedSize() {
            // Sizes follow writeTo exactly: each non-null item adds its own tag, length prefix and
            // body through computeMessageSize.
            int size = super.computeSerializedSize();
            if (this.baseResp != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.baseResp);
            }
            if (this.resources != null && this.resources.length > 0) {
                for (int i=0; i < this.resources.length; i++) {
                    NoticeResource confItem = this.resources[i];
                    if (confItem != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, confItem);
                    }
                }
            }

            if (!this.cursor.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.cursor);
            }
            if (!this.message.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.message);
            }
            if (this.total != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.total);
            }
            if (this.pageSize != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(6, this.pageSize);
            }
            if (this.pageNum != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, this.pageNum);
            }

            return size;
        }

        @Override
        public String toString() {
            String theString = super.toString();
            return (theString == null || theString.isEmpty()) ? "QueryNoticeResourceResp" : theString;
        }
    }

    /**
     * Request paired with QueryNoticeResourceResp; it carries only two strings.
     */
    final class QueryNoticeResourceReq extends MessageNano {
        public static final int URI = 0x7F0;
        public static final int TYPE = 0x7;
        private static volatile QueryNoticeResourceReq[] _emptyArray;

        public static final int CODE_OK = 0;

        /**
         * userId is field 1 (tag 10) and platform is field 2 (tag 18). Both are plain strings, and
         * empty means absent.
         */
        public String userId;
        public String platform;

        public static QueryNoticeResourceReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new QueryNoticeResourceReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public QueryNoticeResourceReq() {
            clear();
        }

        /**
         * Also called by the constructor, so both strings start as "" and writeTo can call equals
         * on them.
         */
        public QueryNoticeResourceReq clear() {
            userId = "";
            platform = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.userId.equals("")) {
                output.writeString(1, this.userId);
            }
            if (!this.platform.equals("")) {
                output.writeString(2, this.platform);
            }
            super.writeTo(output);
        }

        @Override
        public QueryNoticeResourceReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            // Loops until readTag returns 0; a repeated occurrence of either field overwrites the
            // earlier value.
            while ((tag = input.readTag()) != 0) {
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        this.userId = input.readString();
                        break;
                    case 18:
                        this.platform = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        @Override
        public int computeSerializedSize() {
            // Each non-empty string adds one tag byte, a varint length and its UTF-8 bytes; a
            // userId of "abc" adds 1 + 1 + 3 = 5.
            int size = super.computeSerializedSize();
            if (!this.userId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.userId);
            }
            if (!this.platform.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.platform);
            }

            return size;
        }

        @Override
        public String toString() {
            String theString = super.toString();
            return (theString == null || theString.isEmpty()) ? "QueryNoticeResourceReq" : theString;
        }
    }

    /**
     * Response with TYPE 6, one above MultiTypeReq. Besides the status, it carries a single
     * payload string under field 2.
     */
    final class MultiTypeResp extends MessageNano {
        public static final int URI = 0x7F0;
        public static final int TYPE = 0x6;
        private static volatile MultiTypeResp[] _emptyArray;

        public static final int CODE_OK = 0;

        public OvoBaseResp baseResp;

        public String payload;

        public static MultiTypeResp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new MultiTypeResp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public MultiTypeResp() {
            clear();
        }

        public MultiTypeResp clear() {
            baseResp = null;
            payload = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // writeMessage prefixes baseResp with the size from OvoBaseResp.computeSerializedSize,
            // so this output parses only if the nested size is right.
            if (this.baseResp != null) {
                output.writeMessage(1, this.baseResp);
            }
            if (!this.payload.equals("")) {
                output.writeString(2, this.payload);
            }
            super.writeTo(output);
        }

        @Override
        public MultiTypeResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch(tag) {
                    case 0:
                        return this;
                    // The status object is created lazily and then merged into, so a second
                    // field-1 record adds to the first rather than replacing it.
                    case 10:
                        if (this.baseResp == null) {
                            this.baseResp = new OvoBaseResp();
                        }
                        input.readMessage(this.baseResp);
                        break;
                    case 18:
                        // A later payload record overwrites an earlier one.
                        this.payload = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        @Override
        public int computeSerializedSize() {
            // Uses the same skip rules as writeTo: a null status and an empty payload both add
            // zero bytes.
            int size = super.computeSerializedSize();
            if (this.baseResp != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.baseResp);
            }
            if (!this.payload.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.payload);
            }
            return size;
        }

        @Override
        public String toString() {
            String theString = super.toString();
            return (theString == null || theString.isEmpty()) ? "MultiTypeResp" : theString;
        }
    }

    /**
     * Largest request in this file: two repeated string lists (fields 1 and 12) and fourteen
     * singular fields up to field 16. Its TYPE 5 pairs with MultiTypeResp.
     */
    final class MultiTypeReq extends MessageNano {
        public static final int URI = 0x7F0;
        public static final int TYPE = 0x5;
        private static volatile MultiTypeReq[] _emptyArray;

        public static final int CODE_OK = 0;

        /**
         * Repeated field 1. Each element is a separate record on the wire, since strings cannot be
         * packed.
         */
        public String[] tags;
        public String sessionId;
        public String deviceId;
        public String imei;
        public String os;
        public String osVersion;
        public String appVersion;
        public String channel;
        public String model;
        public String brand;
        public String network;
        /**
         * Repeated field 12, handled the same way as tags.
         */
        public String[] adTypes;
        public String extra;
        /**
         * count is field 14 (tag 112) and scene is field 15 (tag 122). trace is field 16, whose
         * tag 130 exceeds 127 and so needs two varint bytes.
         */
        public int count;
        public String scene;
        public String trace;

        public static MultiTypeReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new MultiTypeReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public MultiTypeReq() {
            clear();
        }

        /**
         * The repeated lists reset to WireFormatNano.EMPTY_STRING_ARRAY, a shared empty array.
         * Parsing appends by copying into a new array, so that shared instance is not written to.
         */
        public MultiTypeReq clear() {
            tags = WireFormatNano.EMPTY_STRING_ARRAY;
            sessionId = "";
            deviceId = "";
            imei = "";
            os = "";
            osVersion = "";
            appVersion = "";
            channel = "";
            model = "";
            brand = "";
            network = "";
            adTypes = WireFormatNano.EMPTY_STRING_ARRAY;
            extra = "";
            count = 0;
            scene = "";
            trace = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Unlike singular strings, an empty element is still written, because only null
            // elements are skipped; {"", "x"} produces two field-1 records.
            if (this.tags != null && this.tags.length > 0) {
                for (int i = 0; i < this.tags.length; i++){
                    if (this.tags[i] != null) {
                        output.writeString(1, this.tags[i]);
                    }
                }
            }
            // Singular strings from here to field 11 are written only when non-empty, in
            // field-number order.
            if (!this.sessionId.equals("")) {
                output.writeString(2, this.sessionId);
            }
            if (!this.deviceId.equals("")) {
                output.writeString(3, this.deviceId);
            }
            if (!this.imei.equals("")) {
                output.writeString(4, this.imei);
            }
            if (!this.os.equals("")) {
                output.writeString(5, this.os);
            }
            if (!this.osVersion.equals("")) {
                output.writeString(6, this.osVersion);
            }
            if (!this.appVersion.equals("")) {
                output.writeString(7, this.appVersion);
            }
            if (!this.channel.equals("")) {
                output.writeString(8, this.channel);
            }
            if (!this.model.equals("")) {
                output.writeString(9, this.model);
            }
            if (!this.brand.equals("")) {
                output.writeString(10, this.brand);
            }
            if (!this.network.equals("")) {
                output.writeString(11, this.network);
            }
            // Same rule as tags, under field 12: nulls are skipped and empty strings are kept.
            if (this.adTypes != null && this.adTypes.length > 0) {
                for (int i = 0; i < this.adTypes.length; i++){
                    if (this.adTypes[i] != null) {
                        output.writeString(12, this.adTypes[i]);
                    }
                }
            }
            if (!this.extra.equals("")) {
                output.writeString(13, this.extra);
            }
            if (this.count != 0) {
                // count 0 is omitted; negative counts cost ten bytes as sign-extended int32
                // varints.
                output.writeInt32(14, this.count);
            }
            if (!this.scene.equals("")) {
                output.writeString(15, this.scene);
            }
            if (!this.trace.equals("")) {
                output.writeString(16, this.trace);
            }
            super.writeTo(output);
        }

        @Override
        public MultiTypeReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        // Same append scheme as QueryNoticeResourceResp.resources: count
                        // consecutive tag-10 records, copy the existing strings, read all but the
                        // last with a following readTag, then read the last alone.
                        int repeatFieldLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int len = this.tags == null ? 0 : this.tags.length;
                        int strLength = repeatFieldLength + len;
                        String[] newStrList = new String[strLength];
                        if (len != 0) {
                            System.arraycopy(this.tags, 0, newStrList, 0, len);
                        }

                        for(int i = len; i < newStrList.length - 1; ++i) {
                            newStrList[i] = input.readString();
                            // Consumes the next tag, known from the count to be 10, so the next
                            // readString starts at the value.
                            input.readTag();
                        }

                        // This final read leaves the following tag for the outer loop.
                        newStrList[newStrList.length - 1] = input.readString();
                        this.tags = newStrList;
                        break;
                    case 18:
                        this.sessionId = input.readString();
                        break;
                    case 26:
                        this.deviceId = input.readString();
                        break;
                    case 34:
                        this.imei = input.readString();
                        break;
                    case 42:
                        this.os = input.readString();
                        break;
                    case 50:
                        this.osVersion = input.readString();
                        break;
                    case 58:
                        this.appVersion = input.readString();
                        break;
                    case 66:
                        this.channel = input.readString();
                        break;
                    case 74:
                        this.model = input.readString();
                        break;
                    case 82:
                        this.brand = input.readString();
                        break;
                    case 90:
                        this.network = input.readString();
                        break;
                    case 98:
                        // Field 12 list: the same steps with tag 98, appending to any adTypes
                        // already present.
                        int repeatFieldLength1 = WireFormatNano.getRepeatedFieldArrayLength(input, 98);
                        int len2 = this.adTypes == null ? 0 : this.adTypes.length;
                        int resourceLength = repeatFieldLength1 + len2;
                        String[] newList = new String[resourceLength];
                        if (len2 != 0) {
                            System.arraycopy(this.adTypes, 0, newList, 0, len2);
                        }

                        for(int i = len2; i < newList.length - 1; ++i) {
                            newList[i] = input.readString();
                            input.readTag();
                        }
                        newList[newList.length - 1] = input.readString();
                        this.adTypes = newList;
                        break;
                    case 106:
                        this.extra = input.readString();
                        break;
                    case 112:
                        this.count = input.readInt32();
                        break;
                    case 122:
                        this.scene = input.readString();
                        break;
                    // Tag 130 is field 16 with a length-delimited value. readTag returns the whole
                    // decoded varint, so the two wire bytes match this case directly.
                    case 130:
                        this.trace = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Sizes each non-null element without its tag, then adds the tags separately. For
            // {"a", null, "bc"}, dataSize is 2 + 3 = 5 and dataCount is 2, giving 7.
            if (this.tags != null && this.tags.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.tags.length; i++){
                    // Nulls are skipped here exactly as writeTo skips them, keeping the tag-byte
                    // count equal to the records written.
                    if (this.tags[i] != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(this.tags[i]);
                    }
                }
                size += dataSize;
                // one tag byte per element
                size += dataCount;
            }
            if (!this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.sessionId);
            }
            if (!this.deviceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.deviceId);
            }
            if (!this.imei.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.imei);
            }
            if (!this.os.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.os);
            }
            if (!this.osVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.osVersion);
            }
            if (!this.appVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.appVersion);
            }
            if (!this.channel.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.channel);
            }
            if (!this.model.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.model);
            }
            if (!this.brand.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.brand);
            }
            if (!this.network.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.network);
            }
            // Tag 98 for field 12 also fits in one byte, so the same per-element count holds.
            if (this.adTypes != null && this.adTypes.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.adTypes.length; i++){
                    if (this.adTypes[i] != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(this.adTypes[i]);
                    }
                }
                size += dataSize;
                // one tag byte per element
                size += dataCount;
            }

            if (!this.extra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(13, this.extra);
            }
            // count uses int32 varint sizing; a negative value counts as ten bytes, matching what
            // writeInt32 emits.
            if (this.count != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(14, this.count);
            }
            if (!this.scene.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(15, this.scene);
            }
            // computeStringSize(16, ...) includes the two-byte tag for field 16, unlike fields 1
            // to 15.
            if (!this.trace.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(16, this.trace);
            }

            return size;
        }

        @Override
        public String toString() {
            String theString = super.toString();
            return (theString == null || theString.isEmpty()) ? "MultiTypeReq" : theString;
        }
    }

    /**
     * Response with TYPE 4, paired with SelectBidReq. It has the same layout as SelectCommonResp,
     * except that its string field is named bidResult.
     */
    final class SelectBidResp extends MessageNano {
        public static final int URI = 0x7F0;
        public static final int TYPE = 0x4;
        private static volatile SelectBidResp[] _emptyArray;

        public static final int CODE_OK = 0;

        public OvoBaseResp baseResp;

        public String bidResult;


        public static SelectBidResp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SelectBidResp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public SelectBidResp() {
            clear();
        }

        public SelectBidResp clear() {
            baseResp = null;
            bidResult = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.baseResp != null) {
                output.writeMessage(1, this.baseResp);
            }
            if (!this.bidResult.equals("")) {
                output.writeString(2, this.bidResult);
            }
            super.writeTo(output);
        }

        /**
         * Tag 10 builds or merges the status, tag 18 overwrites bidResult, and anything else is
         * skipped.
         */
        @Override
        public SelectBidResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.baseResp == null) {
                            this.baseResp = new OvoBaseResp();
                        }
                        input.readMessage(this.baseResp);
                        break;
                    case 18:
                        this.bidResult = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        @Override
        public int computeSerializedSize() {
            // A null status and an empty bidResult add nothing, so a freshly cleared message adds
            // nothing beyond the base-class size.
            int size = super.computeSerializedSize();
            if (this.baseResp != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.baseResp);
            }
            if (!this.bidResult.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.bidResult);
            }
            return size;
        }

        @Override
        public String toString() {
            String theString = super.toString();
            return (theString == null || theString.isEmpty()) ? "SelectBidResp" : theString;
        }
    }

    /**
     * Request with TYPE 3 and fifteen fields numbered 1 to 15. It is laid out like SelectCommonReq
     * but without adType, so count, extra and trace sit one field number lower.
     */
    final class SelectBidReq extends MessageNano {
        public static final int URI = 0x7F0;
        public static final int TYPE = 0x3;
        private static volatile SelectBidReq[] _emptyArray;

        public static final int CODE_OK = 0;

        public String slotId;
        public String appId;
        public String userId;
        public String deviceId;
        public String os;
        public String osVersion;
        public String appVersion;
        public String channel;
        public String model;
        public String brand;
        public String network;
        /**
         * adId is field 12 (tag 98). count is field 13 (tag 104), extra field 14 (tag 114) and
         * trace field 15 (tag 122); all of these tags fit in one byte.
         */
        public String adId;
        public int count;
        public String extra;
        public String trace;

        public static SelectBidReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SelectBidReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public SelectBidReq() {
            clear();
        }

        /**
         * Every string becomes "" and count becomes 0, so a cleared request writes no bytes of its
         * own.
         */
        public SelectBidReq clear() {
            slotId = "";
            appId = "";
            userId = "";
            deviceId = "";
            os = "";
            osVersion = "";
            appVersion = "";
            channel = "";
            model = "";
            brand = "";
            network = "";
            adId = "";
            count = 0;
            extra = "";
            trace = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields go out in number order, each only when non-default; an empty slotId is simply
            // absent.
            if (!this.slotId.equals("")) {
                output.writeString(1, this.slotId);
            }
            if (!this.appId.equals("")) {
                output.writeString(2, this.appId);
            }
            if (!this.userId.equals("")) {
                output.writeString(3, this.userId);
            }
            if (!this.deviceId.equals("")) {
                output.writeString(4, this.deviceId);
            }
            if (!this.os.equals("")) {
                output.writeString(5, this.os);
            }
            if (!this.osVersion.equals("")) {
                output.writeString(6, this.osVersion);
            }
            if (!this.appVersion.equals("")) {
                output.writeString(7, this.appVersion);
            }
            if (!this.channel.equals("")) {
                output.writeString(8, this.channel);
            }
            if (!this.model.equals("")) {
                output.writeString(9, this.model);
            }
            if (!this.brand.equals("")) {
                output.writeString(10, this.brand);
            }
            if (!this.network.equals("")) {
                output.writeString(11, this.network);
            }
            if (!this.adId.equals("")) {
                output.writeString(12, this.adId);
            }
            if (this.count != 0) {
                output.writeInt32(13, this.count);
            }
            if (!this.extra.equals("")) {
                output.writeString(14, this.extra);
            }
            if (!this.trace.equals("")) {
                output.writeString(15, this.trace);
            }

            super.writeTo(output);
        }

        @Override
        public SelectBidReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        this.slotId = input.readString();
                        break;
                    case 18:
                        this.appId = input.readString();
                        break;
                    case 26:
                        this.userId = input.readString();
                        break;
                    case 34:
                        this.deviceId = input.readString();
                        break;
                    case 42:
                        this.os = input.readString();
                        break;
                    case 50:
                        this.osVersion = input.readString();
                        break;
                    case 58:
                        this.appVersion = input.readString();
                        break;
                    case 66:
                        this.channel = input.readString();
                        break;
                    case 74:
                        this.model = input.readString();
                        break;
                    case 82:
                        this.brand = input.readString();
                        break;
                    case 90:
                        this.network = input.readString();
                        break;
                    case 98:
                        this.adId = input.readString();
                        break;
                    // Tag 104 is field 13 as a varint. A field 13 sent with another wire type has
                    // a different tag and falls to the default branch, where it is skipped.
                    case 104:
                        this.count = input.readInt32();
                        break;
                    case 114:
                        this.extra = input.readString();
                        break;
                    case 122:
                        this.trace = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        @Override
        public int computeSerializedSize() {
            // Keeps the same skip tests as writeTo. Every field here is 15 or below, so each
            // non-empty string costs one tag byte plus its length prefix and UTF-8 bytes.
            int size = super.computeSerializedSize();
            if (!this.slotId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.slotId);
            }
            if (!this.appId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.appId);
            }
            if (!this.userId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.userId);
            }
            if (!this.deviceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.deviceId);
            }

            if (!this.os.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.os);
            }
            if (!this.osVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.osVersion);
            }
            if (!this.appVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.appVersion);
            }
            if (!this.channel.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.channel);
            }
            if (!this.model.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.model);
            }
            if (!this.brand.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.brand);
            }
            if (!this.network.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.network);
            }
            if (!this.adId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, this.adId);
            }
            if (this.count != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(13, this.count);
            }
            if (!this.extra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(14, this.extra);
            }
            if (!this.trace.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(15, this.trace);
            }

            return size;
        }

        @Override
        public String toString() {
            String theString = super.toString();
            return (theString == null || theString.isEmpty()) ? "SelectBidReq" : theString;
        }
    }

    /**
     * Response with TYPE 2, paired with SelectCommonReq: the shared status block in field 1 and a
     * result string in field 2.
     */
    final class SelectCommonResp extends MessageNano {
        public static final int URI = 0x7F0;
        public static final int TYPE = 0x2;
        private static volatile SelectCommonResp[] _emptyArray;

        public static final int CODE_OK = 0;

        public OvoBaseResp baseResp;

        public String result;


        public static SelectCommonResp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SelectCommonResp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public SelectCommonResp() {
            clear();
        }

        public SelectCommonResp clear() {
            baseResp = null;
            result = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.baseResp != null) {
                output.writeMessage(1, this.baseResp);
            }
            if (!this.result.equals("")) {
                output.writeString(2, this.result);
            }
            super.writeTo(output);
        }

        /**
         * Tag 10 is the status, merged into a lazily created OvoBaseResp; tag 18 overwrites
         * result.
         */
        @Override
        public SelectCommonResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        if (this.baseResp == null) {
                            this.baseResp = new OvoBaseResp();
                        }
                        input.readMessage(this.baseResp);
                        break;
                    case 18:
                        this.result = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        @Override
        public int computeSerializedSize() {
            // A null status and an empty result add nothing, keeping this total equal to what
            // writeTo emits.
            int size = super.computeSerializedSize();
            if (this.baseResp != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.baseResp);
            }
            if (!this.result.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.result);
            }
            return size;
        }

        @Override
        public String toString() {
            String theString = super.toString();
            return (theString == null || theString.isEmpty()) ? "SelectCommonResp" : theString;
        }
    }

    /**
     * Request with TYPE 1 and sixteen fields. It matches SelectBidReq up to adId (field 12), then
     * inserts adType as field 13, which pushes count, extra and trace to 14, 15 and 16.
     */
    final class SelectCommonReq extends MessageNano {
        public static final int URI = 0x7F0;
        public static final int TYPE = 0x1;
        private static volatile SelectCommonReq[] _emptyArray;

        public static final int CODE_OK = 0;

        public String slotId;
        public String appId;
        public String userId;
        public String deviceId;
        public String os;
        public String osVersion;
        public String appVersion;
        public String channel;
        public String model;
        public String brand;
        public String network;
        public String adId;
        /**
         * adType is field 13 (tag 106). count is field 14 (tag 112), extra field 15 (tag 122) and
         * trace field 16 (tag 130, two bytes).
         */
        public String adType;
        public int count;
        public String extra;
        public String trace;

        public static SelectCommonReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SelectCommonReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public SelectCommonReq() {
            clear();
        }

        public SelectCommonReq clear() {
            slotId = "";
            appId = "";
            userId = "";
            deviceId = "";
            os = "";
            osVersion = "";
            appVersion = "";
            channel = "";
            model = "";
            brand = "";
            network = "";
            adId = "";
            adType = "";
            count = 0;
            extra = "";
            trace = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.slotId.equals("")) {
                output.writeString(1, this.slotId);
            }
            if (!this.appId.equals("")) {
                output.writeString(2, this.appId);
            }
            if (!this.userId.equals("")) {
                output.writeString(3, this.userId);
            }
            if (!this.deviceId.equals("")) {
                output.writeString(4, this.deviceId);
            }
            if (!this.os.equals("")) {
                output.writeString(5, this.os);
            }
            if (!this.osVersion.equals("")) {
                output.writeString(6, this.osVersion);
            }
            if (!this.appVersion.equals("")) {
                output.writeString(7, this.appVersion);
            }
            if (!this.channel.equals("")) {
                output.writeString(8, this.channel);
            }
            if (!this.model.equals("")) {
                output.writeString(9, this.model);
            }
            if (!this.brand.equals("")) {
                output.writeString(10, this.brand);
            }
            if (!this.network.equals("")) {
                output.writeString(11, this.network);
            }
            if (!this.adId.equals("")) {
                output.writeString(12, this.adId);
            }
            // adType follows the same empty-means-absent rule; field 13 sits between adId and
            // count on the wire.
            if (!this.adType.equals("")) {
                output.writeString(13, this.adType);
            }
            if (this.count != 0) {
                output.writeInt32(14, this.count);
            }
            if (!this.extra.equals("")) {
                output.writeString(15, this.extra);
            }
            if (!this.trace.equals("")) {
                output.writeString(16, this.trace);
            }

            super.writeTo(output);
        }

        @Override
        public SelectCommonReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while ((tag = input.readTag()) != 0) {
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        this.slotId = input.readString();
                        break;
                    case 18:
                        this.appId = input.readString();
                        break;
                    case 26:
                        this.userId = input.readString();
                        break;
                    case 34:
                        this.deviceId = input.readString();
                        break;
                    case 42:
                        this.os = input.readString();
                        break;
                    case 50:
                        this.osVersion = input.readString();
                        break;
                    case 58:
                        this.appVersion = input.readString();
                        break;
                    case 66:
                        this.channel = input.readString();
                        break;
                    case 74:
                        this.model = input.readString();
                        break;
                    case 82:
                        this.brand = input.readString();
                        break;
                    case 90:
                        this.network = input.readString();
                        break;
                    case 98:
                        this.adId = input.readString();
                        break;
                    case 106:
                        this.adType = input.readString();
                        break;
                    case 112:
                        this.count = input.readInt32();
                        break;
                    case 122:
                        this.extra = input.readString();
                        break;
                    // Field 16's tag 130 is read as one int, so the switch matches it even though
                    // it spans two bytes on the wire.
                    case 130:
                        this.trace = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        @Override
        public int computeSerializedSize() {
            // The trace term below is the only one whose tag takes two bytes; every other tag in
            // this message fits in one.
            int size = super.computeSerializedSize();
            if (!this.slotId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.slotId);
            }
            if (!this.appId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.appId);
            }
            if (!this.userId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.userId);
            }
            if (!this.deviceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.deviceId);
            }

            if (!this.os.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.os);
            }
            if (!this.osVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.osVersion);
            }
            if (!this.appVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.appVersion);
            }
            if (!this.channel.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.channel);
            }
            if (!this.model.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.model);
            }
            if (!this.brand.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.brand);
            }
            if (!this.network.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.network);
            }
            if (!this.adId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, this.adId);
            }
            if (!this.adType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(13, this.adType);
            }

            if (this.count != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(14, this.count);
            }
            if (!this.extra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(15, this.extra);
            }
            if (!this.trace.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(16, this.trace);
            }

            return size;
        }

        @Override
        public String toString() {
            String theString = super.toString();
            return (theString == null || theString.isEmpty()) ? "SelectCommonReq" : theString;
        }
    }

    /**
     * Status block embedded as field 1 in each response class in this file. It has no URI or TYPE
     * and is written there as a nested, length-prefixed message.
     */
    final class OvoBaseResp extends MessageNano {
        private static volatile OvoBaseResp[] _emptyArray;

        /**
         * code is field 1 (tag 8), message is field 2 (tag 18) and serverTime is field 3 (tag 24);
         * code and serverTime are varints.
         */
        public int code;
        public String message;
        public long serverTime;

        public static OvoBaseResp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new OvoBaseResp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public OvoBaseResp() {
            clear();
        }

        /**
         * serverTime = 0 widens to 0L, and code 0 equals the responses' CODE_OK value.
         */
        public OvoBaseResp clear() {
            code = 0;
            message = "";
            serverTime = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A zero code is omitted. A status equal to CODE_OK with no message or time therefore
            // serializes to zero bytes, and the parent still writes its field-1 tag and a length
            // of 0, giving 2 bytes.
            if (this.code != 0) {
                output.writeInt32(1, this.code);
            }
            if (!this.message.equals("")) {
                output.writeString(2, this.message);
            }
            if (this.serverTime != 0L) {
                output.writeInt64(3, this.serverTime);
            }
            super.writeTo(output);
        }

        @Override
        public OvoBaseResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            // For a nested status, readTag returns 0 at the end of the length the parent read,
            // because readMessage limits the input to that length.
            while ((tag = input.readTag()) != 0) {
                switch(tag) {
                    case 0:
                        return this;
                    case 8:
                        this.code = input.readInt32();
                        break;
                    case 18:
                        this.message = input.readString();
                        break;
                    case 24:
                        // serverTime is read as a 64-bit varint, so values beyond the int range
                        // survive.
                        this.serverTime = input.readInt64();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
            return this;
        }

        @Override
        public int computeSerializedSize() {
            // Example: code 1 and serverTime 0 give 1 tag byte plus 1 value byte, so 2; the
            // parent's computeMessageSize then adds its tag and length prefix, for 4.
            int size = super.computeSerializedSize();
            if (this.code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
            }
            if (!this.message.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
            }
            if (this.serverTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.serverTime);
            }
            return size;
        }

        @Override
        public String toString() {
            // Falls back to "OvoBaseResp" when the base class renders null or empty, as every
            // class in this file does with its own name.
            String theString = super.toString();
            return (theString == null || theString.isEmpty()) ? "OvoBaseResp" : theString;
        }
    }
}
