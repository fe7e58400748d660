/*
 * Holds a set of protocol-buffer message classes built on the nano runtime, each nested in the
 * Auth interface with public fields and its own clear, writeTo, computeSerializedSize and
 * mergeFrom. Writing walks the fields in ascending field number and skips any field still at its
 * default (0, 0L, "" or a null map), and computeSerializedSize tests exactly the same conditions
 * so the size it reports matches the bytes written. Parsing reads one tag at a time, stores the
 * fields it recognizes and skips the rest until the input ends. The STATE_ and MODE_ constants
 * list the only enum values the state and mode parsers keep, and each class carries its own
 * CMD_ID, no two alike, beside fixed MIN_CMD and MAX_CMD values.
 */
package com.yy.miaoyan.auth.domain.pb.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MapFactories;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Map;

/**
 * Interface used as a namespace: its int constants are implicitly public static final, and the
 * nested message classes are reached as Auth.CheckLiveCfgResp and so on without any instance of
 * Auth ever existing.
 */
public interface Auth {
	/**
	 * STATE_ values are the set a state field may take when parsed: StateSyncNotice and
	 * StateSyncReq keep a read value only if it is 0 to 7 or 10, matching these constants, so a
	 * value of 8 or 9 on the wire is dropped. Adding a constant here does not widen that check;
	 * the case lists in those two mergeFrom methods must be extended as well.
	 */
	int STATE_0 = 0;
	int STATE_1 = 1;
	int STATE_2 = 2;
	int STATE_3 = 3;
	int STATE_4 = 4;
	int STATE_5 = 5;
	int STATE_6 = 6;
	int STATE_7 = 7;
	int STATE_10 = 10;
	/**
	 * MODE_ values 0 to 2 are the only ones ModeSaveNotice, ModeSaveReq and ModeQueryResp keep
	 * when parsing; a read mode of 3 is discarded and the field keeps whatever value it held
	 * before the merge.
	 */
	int MODE_0 = 0;
	int MODE_1 = 1;
	int MODE_2 = 2;

	/**
	 * Two-field reply message: an int32 code at field 1 and a string message at field 2. The same
	 * shape and the same method bodies recur in many classes below, so the notes on this class
	 * apply to them too unless a class says otherwise.
	 */
	public static final class CheckLiveCfgResp extends MessageNano {
		/**
		 * MIN_CMD and MAX_CMD are 0 and 1020 in every class in Auth; only CMD_ID differs, 51 here.
		 * None of the methods in these classes reads any of the three.
		 */
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 51;
		/**
		 * Holds the shared zero-length array; volatile so a thread that sees it non-null also sees
		 * the finished array, which the unlocked first check in emptyArray relies on.
		 */
		private static volatile CheckLiveCfgResp[] _emptyArray;

		/**
		 * Returns one cached zero-length array for code that needs a CheckLiveCfgResp[] with no
		 * elements, so no new empty array is allocated per call. Creation is lazy and uses
		 * double-checked locking.
		 */
		public static CheckLiveCfgResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					// Checked again under the lock because another thread may have created the
					// array between the first check and taking the lock; without this second test
					// two different arrays could be handed out. The lock is the runtime's
					// LAZY_INIT_LOCK, the same object used by every emptyArray method in this
					// file, not a per-class lock.
					if(_emptyArray == null) {
						_emptyArray = new CheckLiveCfgResp[0];
					}
				}
			}

			return _emptyArray;
		}

		/**
		 * code defaults to 0 and message to ""; both are plain public fields that callers set
		 * directly before writing, or read after merging.
		 */
		public int code;
		public String message;

		/**
		 * The constructor delegates to clear, so a new instance starts at the same defaults clear
		 * restores, and those defaults are exactly the values writeTo leaves out.
		 */
		public CheckLiveCfgResp() {
			this.clear();
		}

		/**
		 * Resets every field to its default and returns this for chaining. A reused instance
		 * should be cleared before merging new bytes, since mergeFrom only overwrites fields that
		 * appear in the input.
		 */
		public CheckLiveCfgResp clear() {
			this.code = 0;
			this.message = "";
			// -1 marks the cached serialized size as unknown, so the base class's
			// getSerializedSize recomputes it on the next call instead of returning a size
			// measured before the reset.
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Writes only fields that differ from their defaults, in field-number order: code with tag
		 * byte 8, then message with tag byte 18 and a length prefix. A message with code 0 and
		 * empty text writes nothing at all, which a reader cannot tell apart from an untouched
		 * instance.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			// Zero is skipped, so a receiver sees 0 whether it was sent or not. A negative code
			// costs ten bytes as a varint, because int32 values are sign-extended to 64 bits on
			// the wire.
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			// message must not be null: equals is called on it, so null here throws
			// NullPointerException before field 2 is written. Use "" to mean no text.
			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			// Called last so anything the base class adds comes after the declared fields; the
			// nano runtime's own base writeTo writes nothing.
			super.writeTo(output);
		}

		/**
		 * Must test exactly the same conditions as writeTo, because the runtime sizes output
		 * buffers from this value; if a field is added to one method but not the other,
		 * serialization either runs out of space or leaves the size wrong.
		 */
		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				// Example: code 300 takes one tag byte plus a two-byte varint, 3 bytes; adding
				// message "ok" costs 1 tag byte, 1 length byte and 2 UTF-8 bytes, for a total of
				// 7.
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		/**
		 * Reads fields until the input ends and returns this, so it merges into whatever the
		 * instance already holds: a field absent from the input keeps its old value and a field
		 * repeated in the input ends with the last value read.
		 */
		public CheckLiveCfgResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				// A tag is the field number shifted left by three bits, OR'd with the wire type;
				// readTag returns 0 once the input is exhausted.
				int tag = input.readTag();
				switch(tag) {
					// Tag 0 means no more data, ending the merge normally.
					case 0:
						return this;
					// 8 = field 1 << 3 | wire type 0 (varint), exactly what writeInt32(1, ...)
					// produces.
					case 8:
						this.code = input.readInt32();
						break;
					// 18 = field 2 << 3 | wire type 2 (length-delimited), as written by
					// writeString(2, ...); readString decodes those bytes as UTF-8.
					case 18:
						this.message = input.readString();
						break;
					// Unrecognized tags, including a known field number arriving with a different
					// wire type, are skipped and not kept, so they are gone if this instance is
					// written out again. parseUnknownField returns false on an end-group tag,
					// which stops the merge there.
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}

		/**
		 * Uses the base class's text form and falls back to the bare class name when that text is
		 * null or empty, so this method never returns an empty string.
		 */
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = CheckLiveCfgResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Message with no fields, CMD_ID 50. It overrides neither writeTo nor computeSerializedSize,
	 * so the base class handles both and the message serializes to zero bytes.
	 */
	public static final class CheckLiveCfgReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 50;
		private static volatile CheckLiveCfgReq[] _emptyArray;

		public static CheckLiveCfgReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new CheckLiveCfgReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public CheckLiveCfgReq() {
			this.clear();
		}

		/**
		 * Only the size cache needs resetting, as there are no fields.
		 */
		public CheckLiveCfgReq clear() {
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Every tag counts as unknown: the loop skips each field until the input ends or an
		 * end-group tag appears, so any bytes sent for this message are read past and discarded.
		 */
		public CheckLiveCfgReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				// Tag 0 is tested first so parseUnknownField is never asked to skip a field once
				// the input has ended.
				if(tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
					return this;
				}
			}
		}

		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = CheckLiveCfgReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout of CheckLiveCfgResp under CMD_ID 49. A new field here
	 * needs matching changes to clear, writeTo, computeSerializedSize and mergeFrom together.
	 */
	public static final class LiveCfgUpdateResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 49;
		private static volatile LiveCfgUpdateResp[] _emptyArray;

		public static LiveCfgUpdateResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new LiveCfgUpdateResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public LiveCfgUpdateResp() {
			this.clear();
		}

		public LiveCfgUpdateResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Field order on the wire follows field number, code before message; mergeFrom does not
		 * depend on that order, since it dispatches on each tag as it arrives.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			// Same empty-string test as writeTo, keeping the computed size in step with the bytes
			// written.
			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		/**
		 * Later occurrences of a field overwrite earlier ones, so the last code and the last
		 * message in the stream win.
		 */
		public LiveCfgUpdateResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}

		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = LiveCfgUpdateResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Request with three scalar fields under CMD_ID 48: cfgType at field 1, cfgValue at field 2
	 * and cfgKey at field 3. None of them is range-checked; any int32 values and any key string
	 * are stored as read.
	 */
	public static final class LiveCfgUpdateReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 48;
		private static volatile LiveCfgUpdateReq[] _emptyArray;

		public static LiveCfgUpdateReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new LiveCfgUpdateReq[0];
					}
				}
			}

			return _emptyArray;
		}

		/**
		 * All three defaults, 0 and "", go unsent, so a cfgValue of 0 arrives as an absent field
		 * and parses back to 0 only because clear set it so.
		 */
		public int cfgType;
		public int cfgValue;
		public String cfgKey;

		public LiveCfgUpdateReq() {
			this.clear();
		}

		public LiveCfgUpdateReq clear() {
			this.cfgType = 0;
			this.cfgValue = 0;
			this.cfgKey = "";
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Example: cfgType 1, cfgValue 0, cfgKey "a" writes field 1 (tag 8, value 1) and field 3
		 * (tag 26, length 1, then "a"), five bytes in all, and nothing for field 2.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.cfgType != 0) {
				output.writeInt32(1, this.cfgType);
			}

			if(this.cfgValue != 0) {
				output.writeInt32(2, this.cfgValue);
			}

			// cfgKey must be non-null, for the same reason as message in the reply classes.
			if(!this.cfgKey.equals("")) {
				output.writeString(3, this.cfgKey);
			}

			super.writeTo(output);
		}

		/**
		 * For the example above this returns 2 for cfgType plus 3 for cfgKey, 5, the same count
		 * writeTo produces.
		 */
		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.cfgType != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.cfgType);
			}

			if(this.cfgValue != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(2, this.cfgValue);
			}

			if(!this.cfgKey.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(3, this.cfgKey);
			}

			return size;
		}

		/**
		 * Tags follow field number << 3 | wire type: 8 and 16 are the varints for fields 1 and 2,
		 * and 26 is the length-delimited field 3.
		 */
		public LiveCfgUpdateReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.cfgType = input.readInt32();
						break;
					// 16 = 2 << 3 | 0, the varint for cfgValue.
					case 16:
						this.cfgValue = input.readInt32();
						break;
					// 26 = 3 << 3 | 2, the string cfgKey.
					case 26:
						this.cfgKey = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		/**
		 * Same fallback naming as the other toString methods.
		 */
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = LiveCfgUpdateReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Notice carrying an int32 code at field 1 and a string-to-string map at field 2, CMD_ID 47.
	 * The map is the first non-scalar field in this file and is handled by InternalNano helpers
	 * instead of a single write call.
	 */
	public static final class PcStatusChangeNotice extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 47;
		private static volatile PcStatusChangeNotice[] _emptyArray;

		public static PcStatusChangeNotice[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PcStatusChangeNotice[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		/**
		 * attributes defaults to null, not an empty map: null means nothing is written for field
		 * 2, and mergeFrom creates a map only when an entry actually arrives.
		 */
		public Map<String, String> attributes;

		public PcStatusChangeNotice() {
			this.clear();
		}

		public PcStatusChangeNotice clear() {
			this.code = 0;
			// Assigning null drops the reference without modifying the old map, so a map a caller
			// still holds keeps its entries.
			this.attributes = null;
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Writes code if non-zero, then the map entries; an empty but non-null map passes the null
		 * test yet contributes no entries.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(this.attributes != null) {
				// The arguments are field number 2 and the key and value types; 9 is the protobuf
				// type number for string, matching Map<String, String>. Each entry goes out as its
				// own length-delimited record under field 2, holding the key as its field 1 and
				// the value as its field 2.
				InternalNano.serializeMapField(output, this.attributes, 2, 9, 9);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(this.attributes != null) {
				// Must use the same field number and types as the writeTo call. Example: one entry
				// "k" to "v" is 3 bytes for the key and 3 for the value inside the entry, plus 1
				// tag byte and 1 length byte outside, 8 in all.
				size += InternalNano.computeMapFieldSize(this.attributes, 2, 9, 9);
			}

			return size;
		}

		/**
		 * Parses code and map entries; each tag-18 record carries one key/value pair, so a map of
		 * n entries is n separate records.
		 */
		public PcStatusChangeNotice mergeFrom(CodedInputByteBufferNano input) throws IOException {
			// Fetched once per merge; it supplies the map implementation used when attributes is
			// still null at the first entry.
			MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();

			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						// mergeMapEntry reads one entry record, creates the map through mapFactory
						// when it is null, and returns the map, which is why the result is
						// assigned back. 10 and 18 are the key and value tags inside the entry
						// (fields 1 and 2, length-delimited). A key seen twice keeps the later
						// value.
						this.attributes = InternalNano.mergeMapEntry(input, this.attributes, mapFactory, 9, 9, null, 10, 18);
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		/**
		 * Same fallback naming as the other toString methods.
		 */
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PcStatusChangeNotice.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 46.
	 */
	public static final class PcStatusChangeResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 46;
		private static volatile PcStatusChangeResp[] _emptyArray;

		public static PcStatusChangeResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PcStatusChangeResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public PcStatusChangeResp() {
			this.clear();
		}

		public PcStatusChangeResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Mirrors CheckLiveCfgResp.writeTo; a null message throws here as well.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		/**
		 * Same tags as the other code/message replies, 8 for code and 18 for message.
		 */
		public PcStatusChangeResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PcStatusChangeResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Same fields and field numbers as PcStatusChangeNotice under CMD_ID 45, so bytes written by
	 * either class parse as the other; the two differ only in CMD_ID and class name.
	 */
	public static final class PcStatusChangeReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 45;
		private static volatile PcStatusChangeReq[] _emptyArray;

		public static PcStatusChangeReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PcStatusChangeReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public Map<String, String> attributes;

		public PcStatusChangeReq() {
			this.clear();
		}

		public PcStatusChangeReq clear() {
			this.code = 0;
			this.attributes = null;
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			// A null map writes nothing; set an empty or filled map to send entries.
			if(this.attributes != null) {
				InternalNano.serializeMapField(output, this.attributes, 2, 9, 9);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(this.attributes != null) {
				size += InternalNano.computeMapFieldSize(this.attributes, 2, 9, 9);
			}

			return size;
		}

		public PcStatusChangeReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();

			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						// Entries merge into any map already present, so clear the instance first
						// if old entries must not survive into the new result.
						this.attributes = InternalNano.mergeMapEntry(input, this.attributes, mapFactory, 9, 9, null, 10, 18);
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PcStatusChangeReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 36.
	 */
	public static final class PcCloseAppResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 36;
		private static volatile PcCloseAppResp[] _emptyArray;

		public static PcCloseAppResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PcCloseAppResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public PcCloseAppResp() {
			this.clear();
		}

		public PcCloseAppResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		/**
		 * Same size rule as the other code/message replies; with both fields at default it returns
		 * only what the base class adds.
		 */
		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public PcCloseAppResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PcCloseAppResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Field-less request under CMD_ID 35; it writes zero bytes and reads past whatever it
	 * receives.
	 */
	public static final class PcCloseAppReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 35;
		private static volatile PcCloseAppReq[] _emptyArray;

		public static PcCloseAppReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PcCloseAppReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public PcCloseAppReq() {
			this.clear();
		}

		public PcCloseAppReq clear() {
			this.cachedSize = -1;
			return this;
		}

		public PcCloseAppReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				if(tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
					return this;
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PcCloseAppReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 34.
	 */
	public static final class LogoutResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 34;
		private static volatile LogoutResp[] _emptyArray;

		public static LogoutResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new LogoutResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public LogoutResp() {
			this.clear();
		}

		public LogoutResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		/**
		 * Tag 8 sets code and tag 18 sets message; anything else is skipped.
		 */
		public LogoutResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = LogoutResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Field-less request under CMD_ID 33, behaving like CheckLiveCfgReq.
	 */
	public static final class LogoutReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 33;
		private static volatile LogoutReq[] _emptyArray;

		public static LogoutReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new LogoutReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public LogoutReq() {
			this.clear();
		}

		public LogoutReq clear() {
			this.cachedSize = -1;
			return this;
		}

		public LogoutReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				if(tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
					return this;
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = LogoutReq.class.getSimpleName();
			}
			return result;
		}
	}
	/**
	 * Notice with the code/message layout under CMD_ID 104, so its bytes parse as any of the
	 * code/message replies as well.
	 */
	public static final class DataTransmissionNotice extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 104;
		private static volatile DataTransmissionNotice[] _emptyArray;

		public static DataTransmissionNotice[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new DataTransmissionNotice[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public DataTransmissionNotice() {
			this.clear();
		}

		public DataTransmissionNotice clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Writes code then message, each only when set.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public DataTransmissionNotice mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = DataTransmissionNotice.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 32.
	 */
	public static final class DataTransmissionResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 32;
		private static volatile DataTransmissionResp[] _emptyArray;

		public static DataTransmissionResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new DataTransmissionResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public DataTransmissionResp() {
			this.clear();
		}

		public DataTransmissionResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public DataTransmissionResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = DataTransmissionResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Request under CMD_ID 31 that, unlike most requests here, carries the same code/message pair
	 * as its reply and encodes identically to it.
	 */
	public static final class DataTransmissionReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 31;
		private static volatile DataTransmissionReq[] _emptyArray;

		public static DataTransmissionReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new DataTransmissionReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public DataTransmissionReq() {
			this.clear();
		}

		public DataTransmissionReq clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Example: code 1 with message "" writes two bytes, tag 8 and value 1.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public DataTransmissionReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = DataTransmissionReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Field-less notice under CMD_ID 106; it writes zero bytes.
	 */
	public static final class HeartbeatTimeoutNotice extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 106;
		private static volatile HeartbeatTimeoutNotice[] _emptyArray;

		public static HeartbeatTimeoutNotice[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new HeartbeatTimeoutNotice[0];
					}
				}
			}

			return _emptyArray;
		}

		public HeartbeatTimeoutNotice() {
			this.clear();
		}

		public HeartbeatTimeoutNotice clear() {
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Skips every field until the end of input, as in the other field-less classes.
		 */
		public HeartbeatTimeoutNotice mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				if(tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
					return this;
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = HeartbeatTimeoutNotice.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 30.
	 */
	public static final class PingResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 30;
		private static volatile PingResp[] _emptyArray;

		public static PingResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PingResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public PingResp() {
			this.clear();
		}

		public PingResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		/**
		 * Example: code 0 and message "abc" count only field 2, 1 tag byte, 1 length byte and 3
		 * text bytes, 5 in all.
		 */
		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public PingResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PingResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Field-less request under CMD_ID 29.
	 */
	public static final class PingReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 29;
		private static volatile PingReq[] _emptyArray;

		public static PingReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PingReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public PingReq() {
			this.clear();
		}

		public PingReq clear() {
			this.cachedSize = -1;
			return this;
		}

		public PingReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				if(tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
					return this;
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PingReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Notice with a single int32 mode at field 1, CMD_ID 105. Parsing keeps only the MODE_ values
	 * 0 to 2, but writing does not check the range.
	 */
	public static final class ModeSaveNotice extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 105;
		private static volatile ModeSaveNotice[] _emptyArray;

		public static ModeSaveNotice[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new ModeSaveNotice[0];
					}
				}
			}

			return _emptyArray;
		}

		/**
		 * mode defaults to 0, which is MODE_0; since 0 is never written, sending MODE_0 produces
		 * an empty message.
		 */
		public int mode;

		public ModeSaveNotice() {
			this.clear();
		}

		public ModeSaveNotice clear() {
			this.mode = 0;
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Sends whatever mode holds. Example: mode 5 is written as tag 8 and value 5, but
		 * mergeFrom on the receiving side drops 5, leaving mode at 0 on a fresh instance.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.mode != 0) {
				output.writeInt32(1, this.mode);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.mode != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.mode);
			}

			return size;
		}

		public ModeSaveNotice mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						// The value is read first and stored only after the check, so an unknown
						// mode consumes its bytes without touching the field.
						int value = input.readInt32();
						switch(value) {
							case 0:
							case 1:
							case 2:
								// Falls through into the default label, whose break leaves the
								// inner switch; the break after it then ends the outer case.
								this.mode = value;
							default:
								break;
						}
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = ModeSaveNotice.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply under CMD_ID 28 with code (field 1), message (field 2) and mode (field 3), the same
	 * mode filter applying on parse.
	 */
	public static final class ModeQueryResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 28;
		private static volatile ModeQueryResp[] _emptyArray;

		public static ModeQueryResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new ModeQueryResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;
		public int mode;

		public ModeQueryResp() {
			this.clear();
		}

		public ModeQueryResp clear() {
			this.code = 0;
			this.message = "";
			this.mode = 0;
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Writes code, message, then mode, each only when not at its default.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			if(this.mode != 0) {
				output.writeInt32(3, this.mode);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			// Example: code 0, message "" and mode 2 give 1 tag byte plus 1 value byte, 2 in all.
			if(this.mode != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(3, this.mode);
			}

			return size;
		}

		public ModeQueryResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					// 24 = field 3 << 3 | wire type 0.
					case 24:
						int value = input.readInt32();
						switch(value) {
							case 0:
							case 1:
							case 2:
								this.mode = value;
							default:
								break;
						}
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = ModeQueryResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Field-less request under CMD_ID 27.
	 */
	public static final class ModeQueryReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 27;
		private static volatile ModeQueryReq[] _emptyArray;

		public static ModeQueryReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new ModeQueryReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public ModeQueryReq() {
			this.clear();
		}

		public ModeQueryReq clear() {
			this.cachedSize = -1;
			return this;
		}

		public ModeQueryReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				if(tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
					return this;
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = ModeQueryReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 26.
	 */
	public static final class ModeSaveResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 26;
		private static volatile ModeSaveResp[] _emptyArray;

		public static ModeSaveResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new ModeSaveResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public ModeSaveResp() {
			this.clear();
		}

		public ModeSaveResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public ModeSaveResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = ModeSaveResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Request under CMD_ID 25 with the same single mode field and the same parse filter as
	 * ModeSaveNotice, so their bytes are interchangeable.
	 */
	public static final class ModeSaveReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 25;
		private static volatile ModeSaveReq[] _emptyArray;

		public static ModeSaveReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new ModeSaveReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public int mode;

		public ModeSaveReq() {
			this.clear();
		}

		public ModeSaveReq clear() {
			this.mode = 0;
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.mode != 0) {
				output.writeInt32(1, this.mode);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.mode != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.mode);
			}

			return size;
		}

		/**
		 * Only tag 8 is recognized; its value is kept only when it is 0, 1 or 2.
		 */
		public ModeSaveReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						int value = input.readInt32();
						switch(value) {
							case 0:
							case 1:
							case 2:
								this.mode = value;
							default:
								break;
						}
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = ModeSaveReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 24; it has no state field, so a state
	 * reaches the reader only through code or message, or through another message.
	 */
	public static final class StateQueryResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 24;
		private static volatile StateQueryResp[] _emptyArray;

		public static StateQueryResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new StateQueryResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public StateQueryResp() {
			this.clear();
		}

		public StateQueryResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public StateQueryResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = StateQueryResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Field-less request under CMD_ID 23.
	 */
	public static final class StateQueryReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 23;
		private static volatile StateQueryReq[] _emptyArray;

		public static StateQueryReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new StateQueryReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public StateQueryReq() {
			this.clear();
		}

		public StateQueryReq clear() {
			this.cachedSize = -1;
			return this;
		}

		public StateQueryReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				if(tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
					return this;
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = StateQueryReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Notice under CMD_ID 103 with an int32 state at field 1 and an int64 timestamp at field 2;
	 * parsing keeps only the STATE_ values.
	 */
	public static final class StateSyncNotice extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 103;
		private static volatile StateSyncNotice[] _emptyArray;

		public static StateSyncNotice[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new StateSyncNotice[0];
					}
				}
			}

			return _emptyArray;
		}

		public int state;
		/**
		 * timestamp is a 64-bit value defaulting to 0L, and 0L is never written, so a zero
		 * timestamp cannot be told from a missing one.
		 */
		public long timestamp;

		public StateSyncNotice() {
			this.clear();
		}

		public StateSyncNotice clear() {
			this.state = 0;
			this.timestamp = 0L;
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.state != 0) {
				output.writeInt32(1, this.state);
			}

			if(this.timestamp != 0L) {
				// writeInt64 uses a plain varint: non-negative values take 1 to 9 bytes and
				// negative ones take 10.
				output.writeInt64(2, this.timestamp);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.state != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.state);
			}

			if(this.timestamp != 0L) {
				// Example: state 3 and timestamp 1000000 give 2 bytes for field 1 and 1 tag byte
				// plus a 3-byte varint for field 2, 6 in all.
				size += CodedOutputByteBufferNano.computeInt64Size(2, this.timestamp);
			}

			return size;
		}

		public StateSyncNotice mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						// The state is range-checked after reading, so 8, 9 and anything above 10
						// are consumed but not stored.
						int value = input.readInt32();
						switch(value) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
								// Reached by each listed label through fall-through; the default
								// break below ends the inner switch either way.
								this.state = value;
							default:
								break;
						}
						break;
					case 16:
						// 16 = field 2 << 3 | wire type 0; readInt64 keeps the full 64-bit value.
						this.timestamp = input.readInt64();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = StateSyncNotice.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 22.
	 */
	public static final class StateSyncResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 22;
		private static volatile StateSyncResp[] _emptyArray;

		public static StateSyncResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new StateSyncResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public StateSyncResp() {
			this.clear();
		}

		public StateSyncResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public StateSyncResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = StateSyncResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Request under CMD_ID 21 with the same state and timestamp fields and the same state filter
	 * as StateSyncNotice, so their encodings are interchangeable.
	 */
	public static final class StateSyncReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 21;
		private static volatile StateSyncReq[] _emptyArray;

		public static StateSyncReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new StateSyncReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public int state;
		public long timestamp;

		public StateSyncReq() {
			this.clear();
		}

		public StateSyncReq clear() {
			this.state = 0;
			this.timestamp = 0L;
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Writes state without checking it, so a state outside the STATE_ set is sent but dropped
		 * by the reader's mergeFrom.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.state != 0) {
				output.writeInt32(1, this.state);
			}

			if(this.timestamp != 0L) {
				output.writeInt64(2, this.timestamp);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.state != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.state);
			}

			if(this.timestamp != 0L) {
				size += CodedOutputByteBufferNano.computeInt64Size(2, this.timestamp);
			}

			return size;
		}

		public StateSyncReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						int value = input.readInt32();
						switch(value) {
							case 0:
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 10:
								this.state = value;
							default:
								break;
						}
						break;
					case 16:
						this.timestamp = input.readInt64();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = StateSyncReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Notice under CMD_ID 102 with a single int32 code at field 1 and no text.
	 */
	public static final class AppCallNotice extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 102;
		private static volatile AppCallNotice[] _emptyArray;

		public static AppCallNotice[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new AppCallNotice[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;

		public AppCallNotice() {
			this.clear();
		}

		public AppCallNotice clear() {
			this.code = 0;
			this.cachedSize = -1;
			return this;
		}

		/**
		 * With code 0 nothing is written and the notice is zero bytes long.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			return size;
		}

		public AppCallNotice mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = AppCallNotice.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 20.
	 */
	public static final class AppCallResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 20;
		private static volatile AppCallResp[] _emptyArray;

		public static AppCallResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new AppCallResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public AppCallResp() {
			this.clear();
		}

		public AppCallResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public AppCallResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = AppCallResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Request under CMD_ID 19 with a single int32 code, encoded the same way as AppCallNotice.
	 */
	public static final class AppCallReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 19;
		private static volatile AppCallReq[] _emptyArray;

		public static AppCallReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new AppCallReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;

		public AppCallReq() {
			this.clear();
		}

		public AppCallReq clear() {
			this.code = 0;
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			return size;
		}

		/**
		 * Only tag 8 is recognized; a message string sent under field 2 would be skipped here.
		 */
		public AppCallReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = AppCallReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 18.
	 */
	public static final class AppCheckCallResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 18;
		private static volatile AppCheckCallResp[] _emptyArray;

		public static AppCheckCallResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new AppCheckCallResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public AppCheckCallResp() {
			this.clear();
		}

		public AppCheckCallResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public AppCheckCallResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = AppCheckCallResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Field-less request under CMD_ID 17.
	 */
	public static final class AppCheckCallReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 17;
		private static volatile AppCheckCallReq[] _emptyArray;

		public static AppCheckCallReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new AppCheckCallReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public AppCheckCallReq() {
			this.clear();
		}

		public AppCheckCallReq clear() {
			this.cachedSize = -1;
			return this;
		}

		public AppCheckCallReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				if(tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
					return this;
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = AppCheckCallReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 44.
	 */
	public static final class PreviewAppCheckResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 44;
		private static volatile PreviewAppCheckResp[] _emptyArray;

		public static PreviewAppCheckResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PreviewAppCheckResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public PreviewAppCheckResp() {
			this.clear();
		}

		public PreviewAppCheckResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public PreviewAppCheckResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PreviewAppCheckResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Field-less request under CMD_ID 43.
	 */
	public static final class PreviewAppCheckReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 43;
		private static volatile PreviewAppCheckReq[] _emptyArray;

		public static PreviewAppCheckReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PreviewAppCheckReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public PreviewAppCheckReq() {
			this.clear();
		}

		public PreviewAppCheckReq clear() {
			this.cachedSize = -1;
			return this;
		}

		public PreviewAppCheckReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				if(tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
					return this;
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PreviewAppCheckReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 42.
	 */
	public static final class PreviewAppCallResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 42;
		private static volatile PreviewAppCallResp[] _emptyArray;

		public static PreviewAppCallResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PreviewAppCallResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public PreviewAppCallResp() {
			this.clear();
		}

		public PreviewAppCallResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public PreviewAppCallResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PreviewAppCallResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Request under CMD_ID 41 with code at field 1 and a string map at field 2, the same layout as
	 * PcStatusChangeNotice.
	 */
	public static final class PreviewAppCallReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 41;
		private static volatile PreviewAppCallReq[] _emptyArray;

		public static PreviewAppCallReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PreviewAppCallReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public Map<String, String> attributes;

		public PreviewAppCallReq() {
			this.clear();
		}

		public PreviewAppCallReq clear() {
			this.code = 0;
			this.attributes = null;
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Writes code, then the map records under field 2.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(this.attributes != null) {
				InternalNano.serializeMapField(output, this.attributes, 2, 9, 9);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(this.attributes != null) {
				size += InternalNano.computeMapFieldSize(this.attributes, 2, 9, 9);
			}

			return size;
		}

		/**
		 * Map entries accumulate into the existing map, created on the first tag-18 record if
		 * attributes is null.
		 */
		public PreviewAppCallReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();

			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.attributes = InternalNano.mergeMapEntry(input, this.attributes, mapFactory, 9, 9, null, 10, 18);
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PreviewAppCallReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Notice under CMD_ID 40 with the same code-plus-map layout, map at field 2.
	 */
	public static final class PreviewPcNotice extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 40;
		private static volatile PreviewPcNotice[] _emptyArray;

		public static PreviewPcNotice[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PreviewPcNotice[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public Map<String, String> attributes;

		public PreviewPcNotice() {
			this.clear();
		}

		public PreviewPcNotice clear() {
			this.code = 0;
			this.attributes = null;
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(this.attributes != null) {
				InternalNano.serializeMapField(output, this.attributes, 2, 9, 9);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(this.attributes != null) {
				size += InternalNano.computeMapFieldSize(this.attributes, 2, 9, 9);
			}

			return size;
		}

		/**
		 * Same map-parsing steps as the other code-plus-map classes.
		 */
		public PreviewPcNotice mergeFrom(CodedInputByteBufferNano input) throws IOException {
			MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();

			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.attributes = InternalNano.mergeMapEntry(input, this.attributes, mapFactory, 9, 9, null, 10, 18);
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PreviewPcNotice.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Notice under CMD_ID 39 with code (field 1), message (field 2) and a string map at field 3,
	 * so its map tag differs from the classes with the map at field 2.
	 */
	public static final class PreviewPcCallNotice extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 39;
		private static volatile PreviewPcCallNotice[] _emptyArray;

		public static PreviewPcCallNotice[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PreviewPcCallNotice[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;
		public Map<String, String> attributes;

		public PreviewPcCallNotice() {
			this.clear();
		}

		public PreviewPcCallNotice clear() {
			this.code = 0;
			this.message = "";
			this.attributes = null;
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			if(this.attributes != null) {
				// Field number 3 here; computeSerializedSize and mergeFrom must use the matching
				// number, or the sizes and tags no longer agree.
				InternalNano.serializeMapField(output, this.attributes, 3, 9, 9);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			if(this.attributes != null) {
				size += InternalNano.computeMapFieldSize(this.attributes, 3, 9, 9);
			}

			return size;
		}

		public PreviewPcCallNotice mergeFrom(CodedInputByteBufferNano input) throws IOException {
			MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();

			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					case 26:
						// 26 = field 3 << 3 | 2 marks each outer map record; inside the entry the
						// key and value tags stay 10 and 18 whatever the outer field number is.
						this.attributes = InternalNano.mergeMapEntry(input, this.attributes, mapFactory, 9, 9, null, 10, 18);
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PreviewPcCallNotice.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 38.
	 */
	public static final class PreviewPcCallResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 38;
		private static volatile PreviewPcCallResp[] _emptyArray;

		public static PreviewPcCallResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PreviewPcCallResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public PreviewPcCallResp() {
			this.clear();
		}

		public PreviewPcCallResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public PreviewPcCallResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PreviewPcCallResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Request under CMD_ID 37 with the same code, message and field-3 map as PreviewPcCallNotice,
	 * encoded identically.
	 */
	public static final class PreviewPcCallReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 37;
		private static volatile PreviewPcCallReq[] _emptyArray;

		public static PreviewPcCallReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PreviewPcCallReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;
		public Map<String, String> attributes;

		public PreviewPcCallReq() {
			this.clear();
		}

		public PreviewPcCallReq clear() {
			this.code = 0;
			this.message = "";
			this.attributes = null;
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			// The map goes last, after code and message, because it has the highest field number.
			if(this.attributes != null) {
				InternalNano.serializeMapField(output, this.attributes, 3, 9, 9);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			if(this.attributes != null) {
				size += InternalNano.computeMapFieldSize(this.attributes, 3, 9, 9);
			}

			return size;
		}

		public PreviewPcCallReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();

			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					case 26:
						this.attributes = InternalNano.mergeMapEntry(input, this.attributes, mapFactory, 9, 9, null, 10, 18);
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PreviewPcCallReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Notice under CMD_ID 101 with five fields: title (1, string), kind (2, int32), body (3,
	 * string), priority (4, int32) and a string map at field 5. No field is range-checked when
	 * parsed.
	 */
	public static final class PcCallNotice extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 101;
		private static volatile PcCallNotice[] _emptyArray;

		public static PcCallNotice[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PcCallNotice[0];
					}
				}
			}

			return _emptyArray;
		}

		/**
		 * title and body default to "" and must stay non-null for writeTo and
		 * computeSerializedSize; attributes defaults to null.
		 */
		public String title;
		public int kind;
		public String body;
		public int priority;
		public Map<String, String> attributes;

		public PcCallNotice() {
			this.clear();
		}

		public PcCallNotice clear() {
			this.title = "";
			this.kind = 0;
			this.body = "";
			this.priority = 0;
			this.attributes = null;
			this.cachedSize = -1;
			return this;
		}

		/**
		 * Example: title "hi", kind 2 and all else at default write 1+1+2 bytes for title and 2
		 * for kind, 6 bytes, nothing for body, priority or attributes.
		 */
		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(!this.title.equals("")) {
				output.writeString(1, this.title);
			}

			if(this.kind != 0) {
				output.writeInt32(2, this.kind);
			}

			if(!this.body.equals("")) {
				output.writeString(3, this.body);
			}

			if(this.priority != 0) {
				output.writeInt32(4, this.priority);
			}

			if(this.attributes != null) {
				InternalNano.serializeMapField(output, this.attributes, 5, 9, 9);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(!this.title.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(1, this.title);
			}

			if(this.kind != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(2, this.kind);
			}

			if(!this.body.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(3, this.body);
			}

			if(this.priority != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(4, this.priority);
			}

			if(this.attributes != null) {
				// The map at field 5 is sized with the same arguments writeTo uses; each entry
				// adds its own tag and length bytes.
				size += InternalNano.computeMapFieldSize(this.attributes, 5, 9, 9);
			}

			return size;
		}

		public PcCallNotice mergeFrom(CodedInputByteBufferNano input) throws IOException {
			MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();

			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					// 10 = field 1 << 3 | 2, the length-delimited title.
					case 10:
						this.title = input.readString();
						break;
					case 16:
						this.kind = input.readInt32();
						break;
					case 26:
						this.body = input.readString();
						break;
					// 32 = 4 << 3 | 0, priority as a varint.
					case 32:
						this.priority = input.readInt32();
						break;
					// 42 = 5 << 3 | 2, one map record; the inner key and value tags remain 10 and
					// 18.
					case 42:
						this.attributes = InternalNano.mergeMapEntry(input, this.attributes, mapFactory, 9, 9, null, 10, 18);
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PcCallNotice.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply with the code/message layout under CMD_ID 16.
	 */
	public static final class PcCallResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 16;
		private static volatile PcCallResp[] _emptyArray;

		public static PcCallResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PcCallResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;

		public PcCallResp() {
			this.clear();
		}

		public PcCallResp clear() {
			this.code = 0;
			this.message = "";
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			return size;
		}

		public PcCallResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PcCallResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Request under CMD_ID 15 with the same five fields and field numbers as PcCallNotice, so the
	 * two encode identically.
	 */
	public static final class PcCallReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 15;
		private static volatile PcCallReq[] _emptyArray;

		public static PcCallReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new PcCallReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public String title;
		public int kind;
		public String body;
		public int priority;
		public Map<String, String> attributes;

		public PcCallReq() {
			this.clear();
		}

		public PcCallReq clear() {
			this.title = "";
			this.kind = 0;
			this.body = "";
			this.priority = 0;
			this.attributes = null;
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(!this.title.equals("")) {
				output.writeString(1, this.title);
			}

			if(this.kind != 0) {
				output.writeInt32(2, this.kind);
			}

			if(!this.body.equals("")) {
				output.writeString(3, this.body);
			}

			if(this.priority != 0) {
				output.writeInt32(4, this.priority);
			}

			if(this.attributes != null) {
				InternalNano.serializeMapField(output, this.attributes, 5, 9, 9);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(!this.title.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(1, this.title);
			}

			if(this.kind != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(2, this.kind);
			}

			if(!this.body.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(3, this.body);
			}

			if(this.priority != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(4, this.priority);
			}

			if(this.attributes != null) {
				size += InternalNano.computeMapFieldSize(this.attributes, 5, 9, 9);
			}

			return size;
		}

		/**
		 * Tags 10, 16, 26, 32 and 42 cover fields 1 to 5 in order, the same dispatch as
		 * PcCallNotice.mergeFrom.
		 */
		public PcCallReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();

			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 10:
						this.title = input.readString();
						break;
					case 16:
						this.kind = input.readInt32();
						break;
					case 26:
						this.body = input.readString();
						break;
					case 32:
						this.priority = input.readInt32();
						break;
					case 42:
						this.attributes = InternalNano.mergeMapEntry(input, this.attributes, mapFactory, 9, 9, null, 10, 18);
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = PcCallReq.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Reply under CMD_ID 12 with code (1), message (2), token (3, string), expireTime (4, int64)
	 * and tokenVersion (5, int32). Each of them is left out of the output while at its default.
	 */
	public static final class AuthTokenResp extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 12;
		private static volatile AuthTokenResp[] _emptyArray;

		public static AuthTokenResp[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new AuthTokenResp[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;
		public String message;
		/**
		 * token defaults to "" and must not be null, since writeTo and computeSerializedSize call
		 * equals on it.
		 */
		public String token;
		public long expireTime;
		public int tokenVersion;

		public AuthTokenResp() {
			this.clear();
		}

		public AuthTokenResp clear() {
			this.code = 0;
			this.message = "";
			this.token = "";
			this.expireTime = 0L;
			this.tokenVersion = 0;
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			if(!this.message.equals("")) {
				output.writeString(2, this.message);
			}

			if(!this.token.equals("")) {
				output.writeString(3, this.token);
			}

			// expireTime 0L is not written; a negative value costs a ten-byte varint.
			if(this.expireTime != 0L) {
				output.writeInt64(4, this.expireTime);
			}

			if(this.tokenVersion != 0) {
				output.writeInt32(5, this.tokenVersion);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			if(!this.message.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(2, this.message);
			}

			if(!this.token.equals("")) {
				size += CodedOutputByteBufferNano.computeStringSize(3, this.token);
			}

			if(this.expireTime != 0L) {
				// Example: token "t", expireTime 100 and tokenVersion 1, with the rest at default,
				// give 3 bytes for token, 2 for expireTime and 2 for tokenVersion, 7 in all.
				size += CodedOutputByteBufferNano.computeInt64Size(4, this.expireTime);
			}

			if(this.tokenVersion != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(5, this.tokenVersion);
			}

			return size;
		}

		public AuthTokenResp mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					case 18:
						this.message = input.readString();
						break;
					// 26 = field 3 << 3 | 2, the token string.
					case 26:
						this.token = input.readString();
						break;
					// 32 = field 4 << 3 | 0; readInt64 fills the long field.
					case 32:
						this.expireTime = input.readInt64();
						break;
					// 40 = field 5 << 3 | 0, the tokenVersion varint.
					case 40:
						this.tokenVersion = input.readInt32();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = AuthTokenResp.class.getSimpleName();
			}
			return result;
		}
	}

	/**
	 * Request under CMD_ID 11 with a single int32 code at field 1.
	 */
	public static final class AuthTokenReq extends MessageNano {
		public static final int MIN_CMD = 0;
		public static final int MAX_CMD = 1020;
		public static final int CMD_ID = 11;
		private static volatile AuthTokenReq[] _emptyArray;

		public static AuthTokenReq[] emptyArray() {
			if(_emptyArray == null) {
				synchronized(InternalNano.LAZY_INIT_LOCK) {
					if(_emptyArray == null) {
						_emptyArray = new AuthTokenReq[0];
					}
				}
			}

			return _emptyArray;
		}

		public int code;

		public AuthTokenReq() {
			this.clear();
		}

		public AuthTokenReq clear() {
			this.code = 0;
			this.cachedSize = -1;
			return this;
		}

		public void writeTo(CodedOutputByteBufferNano output) throws IOException {
			if(this.code != 0) {
				output.writeInt32(1, this.code);
			}

			super.writeTo(output);
		}

		public int computeSerializedSize() {
			int size = super.computeSerializedSize();
			if(this.code != 0) {
				size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
			}

			return size;
		}

		/**
		 * Only tag 8 is recognized; every other field is skipped and lost.
		 */
		public AuthTokenReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
			while(true) {
				int tag = input.readTag();
				switch(tag) {
					case 0:
						return this;
					case 8:
						this.code = input.readInt32();
						break;
					default:
						if(!WireFormatNano.parseUnknownField(input, tag)) {
							return this;
						}
				}
			}
		}
		public String toString() {
			String result = super.toString();
			if (result == null || result.isEmpty()) {
				result = AuthTokenReq.class.getSimpleName();
			}
			return result;
		}
	}

}
