/*
 * Defines a family of nano protocol-buffer message classes, nested in one interface, that encode
 * and decode screen-text records, per-key status lists, message lists and audit notices, plus
 * small base request and response wrappers. Every class follows one cycle: the constructor calls
 * clear() to set proto defaults, mergeFrom reads tagged fields from a CodedInputByteBufferNano
 * until input ends, computeSerializedSize totals the bytes for fields that differ from their
 * defaults, and writeTo emits those same fields in field-number order. Classes nest one another:
 * SetScreenTextReq holds ScreenText entries, several responses hold a ScreenTextBaseResp, and
 * three classes carry ScreenTextMsg values. Each class keeps a lazily created shared zero-length
 * array, which clear() uses as the default for repeated fields.
 */
package com.yy.lpfm2.screentext.domain.pb.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * The interface only groups nested message classes and two int constants; nested classes of an
 * interface are implicitly public and static, so each can be built as new
 * Lpfm2ClientScreentext.ScreenText() without an enclosing instance.
 */
public interface Lpfm2ClientScreentext {

    /**
     * Interface fields are implicitly public static final compile-time constants, so their values
     * are inlined into any code that uses them, and changing one requires recompiling those
     * callers.
     */
    int FLAG_OFF = 0;
    int FLAG_ON = 1;

    /**
     * Holds four string fields numbered 1 to 4, all length-delimited on the wire, and is the
     * element type of SetScreenTextReq.texts.
     */
    final class ScreenText extends MessageNano {
        /**
         * Declared volatile so that the double-checked initialisation in emptyArray publishes a
         * fully built array to every thread that later reads it.
         */
        private static volatile ScreenText[] _emptyArray;
        public String key;
        public String value;
        public String label;
        public String extra;

        public ScreenText() {
            this.clear();
        }

        /**
         * Returns one shared zero-length array for this class, created on the first call; the
         * outer null check skips the lock once it exists, and the second check under
         * InternalNano.LAZY_INIT_LOCK stops two racing threads from each creating one. A
         * zero-length array has no slots, so handing the same instance to every message cannot
         * carry state between them.
         */
        public static ScreenText[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new ScreenText[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Resets each field to its proto default, the empty string, which is also the value
         * writeTo treats as absent; because the constructor calls this, no field is null after
         * construction. Setting cachedSize to -1 marks the cached byte count as stale so the
         * library recomputes it before the next length-prefixed write.
         */
        public ScreenText clear() {
            this.key = "";
            this.value = "";
            this.label = "";
            this.extra = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public ScreenText mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        this.key = input.readString();
                        break;
                    case 18:
                        this.value = input.readString();
                        break;
                    case 26:
                        this.label = input.readString();
                        break;
                    case 34:
                        this.extra = input.readString();
                        break;
                    default:
                        // Any tag not listed above is skipped by parseUnknownField and reading
                        // continues; a false return, as for an end-group tag, stops parsing and
                        // returns the fields read so far.
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            // Starts from the base class's contribution and adds each field only when non-empty,
            // under the same conditions writeTo uses; computeStringSize counts the tag byte, the
            // length varint and the UTF-8 bytes. For key "ab" that is 1 + 1 + 2 = 4 bytes. The
            // string fields must not be null, because equals is called on them here and in
            // writeTo.
            int size = super.computeSerializedSize();
            if(!this.key.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
            }

            if(!this.value.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.value);
            }

            if(!this.label.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.label);
            }

            if(!this.extra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.extra);
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields are written in ascending field-number order and empty strings are left out,
            // so a ScreenText left at its defaults contributes no bytes of its own. These
            // conditions must match computeSerializedSize, since an enclosing message writes that
            // size as this message's length prefix before these bytes.
            if(!this.key.equals("")) {
                output.writeString(1, this.key);
            }

            if(!this.value.equals("")) {
                output.writeString(2, this.value);
            }

            if(!this.label.equals("")) {
                output.writeString(3, this.label);
            }

            if(!this.extra.equals("")) {
                output.writeString(4, this.extra);
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            // Uses the base class's text form when it is non-null and non-empty, and otherwise
            // falls back to the class name, so the result is never null or empty.
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"ScreenText";
        }
    }

    /**
     * Carries an enum-like int operation as a varint in field 1 and a repeated ScreenText list in
     * field 2. Its MODULE_ID matches that of the other command classes in this interface while its
     * CMD_ID differs from theirs.
     */
    final class SetScreenTextReq extends MessageNano {
        public static final int MSG_TYPE = 0;
        public static final int MODULE_ID = 2021;
        public static final int CMD_ID = 1;
        private static volatile SetScreenTextReq[] _emptyArray;
        public int operation;
        /**
         * Never null after clear(), which assigns the shared empty array; mergeFrom appends to
         * whatever array is here rather than replacing it.
         */
        public ScreenText[] texts;

        public SetScreenTextReq() {
            this.clear();
        }

        public static SetScreenTextReq[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new SetScreenTextReq[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * operation returns to 0, the one value writeTo omits, and texts to the shared empty
         * array, so a cleared request writes no bytes of its own.
         */
        public SetScreenTextReq clear() {
            this.operation = 0;
            this.texts = ScreenText.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        public SetScreenTextReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 8:
                        // Tag 8 is field 1 with wire type 0, a varint, read as a signed 32-bit
                        // int.
                        int temp = input.readInt32();
                        // only known enum values are accepted
                        switch(temp) {
                            case 0:
                            case 1:
                                // Both accepted values fall through to this one assignment; any
                                // other value, such as 7, matches no case, so operation keeps its
                                // earlier value and no error is raised.
                                this.operation = temp;
                        }
                        break;
                    case 18:
                        // getRepeatedFieldArrayLength counts how many consecutive field-2 entries
                        // follow, starting with the one whose tag was just read, and then rewinds
                        // the input so those entries can be read here.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.texts == null?0:this.texts.length;
                        // The new array keeps existing entries and adds the new run, so two merges
                        // accumulate elements. For example, with 2 texts already present and 3
                        // consecutive field-2 entries on the wire, newArray has 5 slots and
                        // reading starts at index 2.
                        ScreenText[] newArray = new ScreenText[i + arrayLength];
                        if(i != 0) {
                            System.arraycopy(this.texts, 0, newArray, 0, i);
                        }

                        // Every element but the last is read and then followed by readTag, which
                        // consumes the field-2 tag in front of the next element; in the example
                        // this fills indices 2 and 3.
                        while(i < newArray.length - 1) {
                            newArray[i] = new ScreenText();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            ++i;
                        }

                        // The last element of the run is read without consuming a following tag,
                        // so the outer loop's readTag sees whatever field comes next; in the
                        // example this fills index 4.
                        newArray[i] = new ScreenText();
                        input.readMessage(newArray[i]);
                        this.texts = newArray;
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // An operation of 0 is not written, so a reader cannot tell an explicit 0 from an
            // absent field; both decode to 0 after clear().
            if(this.operation != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.operation);
            }

            // Null slots are skipped here and in writeTo alike, so gaps in texts vanish on the
            // wire; each present element adds a tag byte, a length varint and its own serialized
            // size.
            if(this.texts != null && this.texts.length > 0) {
                for(int i = 0; i < this.texts.length; ++i) {
                    ScreenText element = this.texts[i];
                    if(element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(this.operation != 0) {
                output.writeInt32(1, this.operation);
            }

            // Each element is written as its own field-2 entry in array order, which keeps the
            // entries consecutive so the reader counts them as one run.
            if(this.texts != null && this.texts.length > 0) {
                for(int i = 0; i < this.texts.length; ++i) {
                    ScreenText element = this.texts[i];
                    if(element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"SetScreenTextReq";
        }
    }

    /**
     * Pairs a string key in field 1 with an int code in field 2 as a varint, and is the element
     * type of SetScreenTextResp.statuses.
     */
    final class ScreenTextStatus extends MessageNano {
        private static volatile ScreenTextStatus[] _emptyArray;
        public String key;
        public int code;

        public ScreenTextStatus() {
            this.clear();
        }

        public static ScreenTextStatus[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new ScreenTextStatus[0];
                    }
                }
            }

            return _emptyArray;
        }

        public ScreenTextStatus clear() {
            this.key = "";
            this.code = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public ScreenTextStatus mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        this.key = input.readString();
                        break;
                    case 16:
                        // Unlike the enum-like fields elsewhere in this interface, code is stored
                        // exactly as read, with no filtering of values.
                        this.code = input.readInt32();
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if(!this.key.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
            }

            // writeInt32 sign-extends a negative code to 64 bits, so computeInt32Size gives ten
            // bytes of varint plus the tag for any value below zero.
            if(this.code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.code);
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(!this.key.equals("")) {
                output.writeString(1, this.key);
            }

            if(this.code != 0) {
                output.writeInt32(2, this.code);
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"ScreenTextStatus";
        }
    }

    /**
     * Carries an optional ScreenTextBaseResp in field 1 and a repeated ScreenTextStatus list in
     * field 2; its CMD_ID differs from that of SetScreenTextReq.
     */
    final class SetScreenTextResp extends MessageNano {
        public static final int MSG_TYPE = 0;
        public static final int MODULE_ID = 2021;
        public static final int CMD_ID = 2;
        private static volatile SetScreenTextResp[] _emptyArray;
        public ScreenTextBaseResp baseResp;
        public ScreenTextStatus[] statuses;

        public SetScreenTextResp() {
            this.clear();
        }

        public static SetScreenTextResp[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new SetScreenTextResp[0];
                    }
                }
            }

            return _emptyArray;
        }

        public SetScreenTextResp clear() {
            // baseResp defaults to null rather than an empty instance, so callers must check it
            // before use; it is written only when non-null.
            this.baseResp = null;
            this.statuses = ScreenTextStatus.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        public SetScreenTextResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        // A second field-1 entry is merged into the existing baseResp instead of
                        // replacing it, so values set in the later entry win while fields missing
                        // from it keep their earlier values.
                        if(this.baseResp == null) {
                            this.baseResp = new ScreenTextBaseResp();
                        }

                        input.readMessage(this.baseResp);
                        break;
                    case 18:
                        // Uses the same run-reading scheme as SetScreenTextReq.texts: count the
                        // consecutive field-2 entries, grow the array by that count, then read
                        // each element in order.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.statuses == null?0:this.statuses.length;
                        ScreenTextStatus[] newArray = new ScreenTextStatus[i + arrayLength];
                        if(i != 0) {
                            System.arraycopy(this.statuses, 0, newArray, 0, i);
                        }

                        while(i < newArray.length - 1) {
                            newArray[i] = new ScreenTextStatus();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            ++i;
                        }

                        newArray[i] = new ScreenTextStatus();
                        input.readMessage(newArray[i]);
                        this.statuses = newArray;
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // A present baseResp is written even when all its fields are defaults; its body is
            // then zero bytes, but the tag byte and a zero length still take two bytes.
            if(this.baseResp != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.baseResp);
            }

            if(this.statuses != null && this.statuses.length > 0) {
                for(int i = 0; i < this.statuses.length; ++i) {
                    ScreenTextStatus element = this.statuses[i];
                    if(element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(this.baseResp != null) {
                output.writeMessage(1, this.baseResp);
            }

            if(this.statuses != null && this.statuses.length > 0) {
                for(int i = 0; i < this.statuses.length; ++i) {
                    ScreenTextStatus element = this.statuses[i];
                    if(element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"SetScreenTextResp";
        }
    }

    /**
     * Holds two string fields numbered 1 and 2; with both empty it writes no bytes of its own.
     */
    final class QueryScreenTextReq extends MessageNano {
        public static final int MSG_TYPE = 0;
        public static final int MODULE_ID = 2021;
        public static final int CMD_ID = 5;
        private static volatile QueryScreenTextReq[] _emptyArray;
        public String roomId;
        public String userId;

        public QueryScreenTextReq() {
            this.clear();
        }

        public static QueryScreenTextReq[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new QueryScreenTextReq[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * Both strings go back to empty, matching the omission checks in computeSerializedSize and
         * writeTo.
         */
        public QueryScreenTextReq clear() {
            this.roomId = "";
            this.userId = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public QueryScreenTextReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        // Tag 10 is field 1, length-delimited; a later field-1 entry replaces this
                        // value.
                        this.roomId = input.readString();
                        break;
                    case 18:
                        this.userId = input.readString();
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if(!this.roomId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.roomId);
            }

            if(!this.userId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.userId);
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(!this.roomId.equals("")) {
                output.writeString(1, this.roomId);
            }

            if(!this.userId.equals("")) {
                output.writeString(2, this.userId);
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"QueryScreenTextReq";
        }
    }

    /**
     * Carries an optional baseResp in field 1, a repeated ScreenTextMsg list in field 2 and two
     * strings in fields 3 and 4.
     */
    final class QueryScreenTextResp extends MessageNano {
        public static final int MSG_TYPE = 0;
        public static final int MODULE_ID = 2021;
        public static final int CMD_ID = 6;
        private static volatile QueryScreenTextResp[] _emptyArray;
        public ScreenTextBaseResp baseResp;
        public ScreenTextMsg[] msgs;
        public String cursor;
        public String message;

        public QueryScreenTextResp() {
            this.clear();
        }

        public static QueryScreenTextResp[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new QueryScreenTextResp[0];
                    }
                }
            }

            return _emptyArray;
        }

        public QueryScreenTextResp clear() {
            this.baseResp = null;
            // msgs starts as the shared ScreenTextMsg empty array, so code iterating over it needs
            // no null check after clear().
            this.msgs = ScreenTextMsg.emptyArray();
            this.cursor = "";
            this.message = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public QueryScreenTextResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        if(this.baseResp == null) {
                            this.baseResp = new ScreenTextBaseResp();
                        }

                        input.readMessage(this.baseResp);
                        break;
                    case 18:
                        // If another field, such as cursor, sits between two groups of field-2
                        // entries, each group is a separate run read on its own pass, and the
                        // second run is appended after the first.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        int i = this.msgs == null?0:this.msgs.length;
                        ScreenTextMsg[] newArray = new ScreenTextMsg[i + arrayLength];
                        if(i != 0) {
                            System.arraycopy(this.msgs, 0, newArray, 0, i);
                        }

                        while(i < newArray.length - 1) {
                            newArray[i] = new ScreenTextMsg();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            ++i;
                        }

                        newArray[i] = new ScreenTextMsg();
                        input.readMessage(newArray[i]);
                        this.msgs = newArray;
                        break;
                    case 26:
                        this.cursor = input.readString();
                        break;
                    case 34:
                        this.message = input.readString();
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if(this.baseResp != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.baseResp);
            }

            // Each non-null message adds its tag, a length varint and its body size; with 3
            // messages of 10 body bytes each this adds 3 × (1 + 1 + 10) = 36 bytes.
            if(this.msgs != null && this.msgs.length > 0) {
                for(int i = 0; i < this.msgs.length; ++i) {
                    ScreenTextMsg element = this.msgs[i];
                    if(element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }

            // Fields 3 and 4 follow the list in writeTo as well, keeping the output in
            // field-number order.
            if(!this.cursor.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.cursor);
            }

            if(!this.message.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.message);
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(this.baseResp != null) {
                output.writeMessage(1, this.baseResp);
            }

            if(this.msgs != null && this.msgs.length > 0) {
                for(int i = 0; i < this.msgs.length; ++i) {
                    ScreenTextMsg element = this.msgs[i];
                    if(element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }

            if(!this.cursor.equals("")) {
                output.writeString(3, this.cursor);
            }

            if(!this.message.equals("")) {
                output.writeString(4, this.message);
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"QueryScreenTextResp";
        }
    }

    /**
     * Carries an optional ScreenTextBaseReq in field 1 and an enum-like checkType in field 2 as a
     * varint.
     */
    final class CheckAvailableReq extends MessageNano {
        public static final int MSG_TYPE = 0;
        public static final int MODULE_ID = 2021;
        public static final int CMD_ID = 3;
        private static volatile CheckAvailableReq[] _emptyArray;
        public ScreenTextBaseReq baseReq;
        public int checkType;

        public CheckAvailableReq() {
            this.clear();
        }

        public static CheckAvailableReq[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new CheckAvailableReq[0];
                    }
                }
            }

            return _emptyArray;
        }

        public CheckAvailableReq clear() {
            // baseReq defaults to null, so a cleared request writes no field 1 at all.
            this.baseReq = null;
            this.checkType = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public CheckAvailableReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        // Creates the nested base request on first sight of field 1; later field-1
                        // entries merge into the same instance.
                        if(this.baseReq == null) {
                            this.baseReq = new ScreenTextBaseReq();
                        }

                        input.readMessage(this.baseReq);
                        break;
                    case 16:
                        // Tag 16 is field 2 with varint wire type, read as a signed 32-bit int
                        // before the value filter below.
                        int temp = input.readInt32();
                        // only known enum values are accepted
                        switch(temp) {
                            case 0:
                            case 1:
                                // As with SetScreenTextReq.operation, only 0 and 1 are assigned,
                                // and any other value leaves checkType unchanged.
                                this.checkType = temp;
                        }
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if(this.baseReq != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.baseReq);
            }

            // A checkType of 0 is omitted, so it costs no bytes; a checkType of 1 costs two bytes,
            // one for the tag and one for the varint.
            if(this.checkType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.checkType);
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(this.baseReq != null) {
                output.writeMessage(1, this.baseReq);
            }

            if(this.checkType != 0) {
                output.writeInt32(2, this.checkType);
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"CheckAvailableReq";
        }
    }

    /**
     * Carries an optional ScreenTextBaseResp in field 1 and a string message in field 2; note that
     * ScreenTextBaseResp has a message field of its own as well.
     */
    final class CheckAvailableResp extends MessageNano {
        public static final int MSG_TYPE = 0;
        public static final int MODULE_ID = 2021;
        public static final int CMD_ID = 4;
        private static volatile CheckAvailableResp[] _emptyArray;
        public ScreenTextBaseResp baseResp;
        public String message;

        public CheckAvailableResp() {
            this.clear();
        }

        public static CheckAvailableResp[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new CheckAvailableResp[0];
                    }
                }
            }

            return _emptyArray;
        }

        public CheckAvailableResp clear() {
            this.baseResp = null;
            this.message = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public CheckAvailableResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        if(this.baseResp == null) {
                            this.baseResp = new ScreenTextBaseResp();
                        }

                        input.readMessage(this.baseResp);
                        break;
                    case 18:
                        // Tag 18 is field 2, length-delimited; a later field-2 entry replaces this
                        // value.
                        this.message = input.readString();
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if(this.baseResp != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.baseResp);
            }

            if(!this.message.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(this.baseResp != null) {
                output.writeMessage(1, this.baseResp);
            }

            if(!this.message.equals("")) {
                output.writeString(2, this.message);
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"CheckAvailableResp";
        }
    }

    /**
     * Unlike QueryScreenTextResp, the repeated ScreenTextMsg list here is field 1 and source is
     * field 5, while text is field 2; tags for fields 3 and 4 reach the default branch and are
     * skipped.
     */
    final class ScreenTextBroadcast extends MessageNano {
        public static final int MSG_TYPE = 0;
        public static final int MODULE_ID = 2021;
        public static final int CMD_ID = 1001;
        private static volatile ScreenTextBroadcast[] _emptyArray;
        public ScreenTextMsg[] msgs;
        public String text;
        public String source;

        public ScreenTextBroadcast() {
            this.clear();
        }

        public static ScreenTextBroadcast[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new ScreenTextBroadcast[0];
                    }
                }
            }

            return _emptyArray;
        }

        public ScreenTextBroadcast clear() {
            // No nested single message here, so clear() leaves no null fields: msgs is the shared
            // empty array and both strings are empty.
            this.msgs = ScreenTextMsg.emptyArray();
            this.text = "";
            this.source = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public ScreenTextBroadcast mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        // The run is counted for tag 10 because msgs is field 1 in this message;
                        // the count must use the same tag that selected this case.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.msgs == null?0:this.msgs.length;
                        ScreenTextMsg[] newArray = new ScreenTextMsg[i + arrayLength];
                        if(i != 0) {
                            System.arraycopy(this.msgs, 0, newArray, 0, i);
                        }

                        while(i < newArray.length - 1) {
                            newArray[i] = new ScreenTextMsg();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            ++i;
                        }

                        newArray[i] = new ScreenTextMsg();
                        input.readMessage(newArray[i]);
                        this.msgs = newArray;
                        break;
                    case 18:
                        this.text = input.readString();
                        break;
                    // Tag 42 is field 5 with wire type 2, since 5 shifted left by three is 40,
                    // plus 2.
                    case 42:
                        this.source = input.readString();
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if(this.msgs != null && this.msgs.length > 0) {
                for(int i = 0; i < this.msgs.length; ++i) {
                    ScreenTextMsg element = this.msgs[i];
                    if(element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                    }
                }
            }

            if(!this.text.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.text);
            }

            if(!this.source.equals("")) {
                // Field numbers up to 15 fit in a one-byte tag, so field 5 costs the same tag size
                // as fields 1 and 2.
                size += CodedOutputByteBufferNano.computeStringSize(5, this.source);
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(this.msgs != null && this.msgs.length > 0) {
                for(int i = 0; i < this.msgs.length; ++i) {
                    ScreenTextMsg element = this.msgs[i];
                    if(element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }

            if(!this.text.equals("")) {
                output.writeString(2, this.text);
            }

            if(!this.source.equals("")) {
                output.writeString(5, this.source);
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"ScreenTextBroadcast";
        }
    }

    /**
     * Has eight fields: strings in fields 1, 2, 3, 6, 7 and 8, an enum-like type in field 4 and a
     * timestamp in field 5 as an unsigned 64-bit varint. It serves as the element type of
     * QueryScreenTextResp.msgs and ScreenTextBroadcast.msgs and as AuditUnitcast.msg.
     */
    final class ScreenTextMsg extends MessageNano {
        private static volatile ScreenTextMsg[] _emptyArray;
        public String key;
        public String content;
        public String extra;
        public int type;
        public long timestamp;
        public String sender;
        public String senderName;
        public String remark;

        public ScreenTextMsg() {
            this.clear();
        }

        public static ScreenTextMsg[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new ScreenTextMsg[0];
                    }
                }
            }

            return _emptyArray;
        }

        /**
         * type and timestamp reset to zero, which writeTo omits, so a cleared message writes no
         * bytes of its own.
         */
        public ScreenTextMsg clear() {
            this.key = "";
            this.content = "";
            this.extra = "";
            this.type = 0;
            this.timestamp = 0L;
            this.sender = "";
            this.senderName = "";
            this.remark = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public ScreenTextMsg mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        this.key = input.readString();
                        break;
                    case 18:
                        this.content = input.readString();
                        break;
                    case 26:
                        this.extra = input.readString();
                        break;
                    case 32:
                        // Tag 32 is field 4 as a varint; as with the other filtered fields, values
                        // other than 0 and 1 leave type unchanged.
                        int temp = input.readInt32();
                        // only known enum values are accepted
                        switch(temp) {
                            case 0:
                            case 1:
                                this.type = temp;
                        }
                        break;
                    case 40:
                        // Tag 40 is field 5 as a varint; readUInt64 returns the raw 64 bits in a
                        // Java long, so values above Long.MAX_VALUE appear negative, and
                        // writeUInt64 writes the same bits back unchanged.
                        this.timestamp = input.readUInt64();
                        break;
                    // Tags 50, 58 and 66 are fields 6, 7 and 8, all length-delimited.
                    case 50:
                        this.sender = input.readString();
                        break;
                    case 58:
                        this.senderName = input.readString();
                        break;
                    case 66:
                        this.remark = input.readString();
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if(!this.key.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
            }

            if(!this.content.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.content);
            }

            if(!this.extra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.extra);
            }

            if(this.type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.type);
            }

            // Only a timestamp of exactly 0 is omitted; any other value, including one that looks
            // negative as a long, is written.
            if(this.timestamp != 0L) {
                size += CodedOutputByteBufferNano.computeUInt64Size(5, this.timestamp);
            }

            if(!this.sender.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.sender);
            }

            if(!this.senderName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.senderName);
            }

            if(!this.remark.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.remark);
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(!this.key.equals("")) {
                output.writeString(1, this.key);
            }

            if(!this.content.equals("")) {
                output.writeString(2, this.content);
            }

            if(!this.extra.equals("")) {
                output.writeString(3, this.extra);
            }

            if(this.type != 0) {
                output.writeInt32(4, this.type);
            }

            // The write order here, fields 1 to 8, matches the order of the checks in
            // computeSerializedSize, and both use the same omission rules.
            if(this.timestamp != 0L) {
                output.writeUInt64(5, this.timestamp);
            }

            if(!this.sender.equals("")) {
                output.writeString(6, this.sender);
            }

            if(!this.senderName.equals("")) {
                output.writeString(7, this.senderName);
            }

            if(!this.remark.equals("")) {
                output.writeString(8, this.remark);
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"ScreenTextMsg";
        }
    }

    /**
     * Carries a signed code in field 1, a string message in field 2 and a signed 64-bit serverTime
     * in field 3, and is nested in three of the response classes above.
     */
    final class ScreenTextBaseResp extends MessageNano {
        private static volatile ScreenTextBaseResp[] _emptyArray;
        public int code;
        public String message;
        public long serverTime;

        public ScreenTextBaseResp() {
            this.clear();
        }

        public static ScreenTextBaseResp[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new ScreenTextBaseResp[0];
                    }
                }
            }

            return _emptyArray;
        }

        public ScreenTextBaseResp clear() {
            this.code = 0;
            this.message = "";
            this.serverTime = 0L;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public ScreenTextBaseResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 8:
                        // code is stored as read, with no filtering of values.
                        this.code = input.readInt32();
                        break;
                    case 18:
                        this.message = input.readString();
                        break;
                    case 24:
                        // Tag 24 is field 3 as a varint; readInt64 and readUInt64 decode the same
                        // bytes to the same long, so only the declared type in the schema
                        // separates this field from ScreenTextMsg.timestamp.
                        this.serverTime = input.readInt64();
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if(this.code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
            }

            if(!this.message.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
            }

            // A negative serverTime is still written, as a ten-byte varint plus the tag.
            if(this.serverTime != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.serverTime);
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(this.code != 0) {
                output.writeInt32(1, this.code);
            }

            if(!this.message.equals("")) {
                output.writeString(2, this.message);
            }

            if(this.serverTime != 0L) {
                output.writeInt64(3, this.serverTime);
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"ScreenTextBaseResp";
        }
    }

    /**
     * Carries a single optional ScreenTextMsg in field 1, an int auditType in field 2 and two
     * strings, auditId and auditReason, in fields 3 and 4.
     */
    final class AuditUnitcast extends MessageNano {
        public static final int MSG_TYPE = 0;
        public static final int MODULE_ID = 2021;
        public static final int CMD_ID = 1002;
        private static volatile AuditUnitcast[] _emptyArray;
        public ScreenTextMsg msg;
        public int auditType;
        public String auditId;
        public String auditReason;

        public AuditUnitcast() {
            this.clear();
        }

        public static AuditUnitcast[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new AuditUnitcast[0];
                    }
                }
            }

            return _emptyArray;
        }

        public AuditUnitcast clear() {
            // msg defaults to null, so readers of an AuditUnitcast must check it before reading
            // the nested message's fields.
            this.msg = null;
            this.auditType = 0;
            this.auditId = "";
            this.auditReason = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public AuditUnitcast mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        // A repeated field-1 entry merges into the existing ScreenTextMsg; because
                        // its mergeFrom filters type, an out-of-range type keeps the earlier
                        // value.
                        if(this.msg == null) {
                            this.msg = new ScreenTextMsg();
                        }

                        input.readMessage(this.msg);
                        break;
                    case 16:
                        // Unlike the enum-like fields elsewhere, auditType is stored exactly as
                        // read, so any 32-bit value, including negatives, is kept.
                        this.auditType = input.readInt32();
                        break;
                    case 26:
                        this.auditId = input.readString();
                        break;
                    case 34:
                        this.auditReason = input.readString();
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // A present msg is always written, even when all its fields are defaults, costing the
            // tag byte and a zero length.
            if(this.msg != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.msg);
            }

            if(this.auditType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.auditType);
            }

            if(!this.auditId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.auditId);
            }

            if(!this.auditReason.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.auditReason);
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(this.msg != null) {
                output.writeMessage(1, this.msg);
            }

            if(this.auditType != 0) {
                output.writeInt32(2, this.auditType);
            }

            if(!this.auditId.equals("")) {
                output.writeString(3, this.auditId);
            }

            if(!this.auditReason.equals("")) {
                output.writeString(4, this.auditReason);
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"AuditUnitcast";
        }
    }

    /**
     * Holds a single string token in field 1 and is nested in CheckAvailableReq as baseReq.
     */
    final class ScreenTextBaseReq extends MessageNano {
        private static volatile ScreenTextBaseReq[] _emptyArray;
        public String token;

        public ScreenTextBaseReq() {
            this.clear();
        }

        public static ScreenTextBaseReq[] emptyArray() {
            if(_emptyArray == null) {
                synchronized(InternalNano.LAZY_INIT_LOCK) {
                    if(_emptyArray == null) {
                        _emptyArray = new ScreenTextBaseReq[0];
                    }
                }
            }

            return _emptyArray;
        }

        public ScreenTextBaseReq clear() {
            // An empty token is treated as absent, so a cleared base request serialises to zero
            // bytes and, when nested, to just its tag and a zero length.
            this.token = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public ScreenTextBaseReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 10:
                        // Tag 10 is field 1, length-delimited; a later field-1 entry replaces the
                        // token.
                        this.token = input.readString();
                        break;
                    default:
                        if(!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        @Override
        public int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // The token's size counts its UTF-8 bytes, not its chars, so a non-ASCII token costs
            // more bytes than its length in chars.
            if(!this.token.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.token);
            }

            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if(!this.token.equals("")) {
                output.writeString(1, this.token);
            }

            super.writeTo(output);
        }

        @Override
        public String toString() {
            String res = super.toString();
            return res != null && !res.isEmpty()?res:"ScreenTextBaseReq";
        }
    }
}
