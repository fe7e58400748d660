/*
 * Holds a nano-protobuf message with a task id, two strings and a string-to-string map, and
 * reports its type bounds through getMinType and getMaxType. mergeFrom reads tagged fields into
 * the public fields. computeSerializedSize and writeTo emit the same four fields under the same
 * numbers and skip defaults, so the two must stay in step. The constructor runs clear to set those
 * defaults.
 */
package Feedback.nano;

import com.cyvonor.feedback.yyp.core.Uint32;
import com.cyvonor.feedback.yyp.core.protos.EntMessageNano;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MapFactories;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Map;

public interface FeedBackTaskNotify {
  public final static class NotifyTaskUnicast extends
      EntMessageNano {

    private static volatile NotifyTaskUnicast[] EMPTY_CACHE;
    /**
     * Lazily creates one shared zero-length array; the second null check inside the lock keeps two
     * threads from each assigning their own.
     */
    public static NotifyTaskUnicast[] emptyArray() {
      if (EMPTY_CACHE == null) {
        synchronized (InternalNano.LAZY_INIT_LOCK) {
          if (EMPTY_CACHE == null) {
            EMPTY_CACHE = new NotifyTaskUnicast[0];
          }
        }
      }
      return EMPTY_CACHE;
    }

    public final transient static int UNSET_TYPE = 0;
    public final transient static int MAX_TYPE = 1012;
    public final transient static int MIN_TYPE = 1033;

    public long taskId;

    public String message;

    public String content;

    public Map<String, String> extras;

    public NotifyTaskUnicast() {
      clear();
    }

    /**
     * Sets each field to the value serialization skips, and sets cachedSize to -1 so a stale size
     * is not reused; returns this for chaining.
     */
    public NotifyTaskUnicast clear() {
	  taskId = 0L;
	  message = "";
	  content = "";
	  extras = null;
      cachedSize = -1;
      return this;
    }

    @Override
    public NotifyTaskUnicast mergeFrom(
            CodedInputByteBufferNano input)
        throws IOException {
      // Input is merged into the current values without clearing first: a repeated scalar tag
      // overwrites the field, while each map entry is added into extras.
      MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
      while (true) {
        int tag = input.readTag();
        switch (tag) {
          case 0:
            return this;
          default: {
            // A false result from the unknown-field skipper ends parsing and returns what has been
            // read so far.
            if (!WireFormatNano.parseUnknownField(input, tag)) {
              return this;
            }
            break;
          }
          // A tag is the field number times eight plus the wire type, so 8 is field 1 as a varint,
          // and 18, 26 and 34 are fields 2 to 4, length-delimited.
          case 8: {
            taskId = input.readInt64();
            break;
          }
          case 18: {
            message = input.readString();
            break;
          }
          case 26: {
            content = input.readString();
            break;
          }
          case 34: {
            // map entry: key tag 10 and value tag 18, both strings
            extras = InternalNano.mergeMapEntry(input,
			  extras,
			  mapFactory,
			  InternalNano.TYPE_STRING,
			  InternalNano.TYPE_STRING,
			  null,
			  10,
			  18);
            break;
          }
        }
      }
    }

    @Override
    public int computeSerializedSize() {
      int size = super.computeSerializedSize();
      // Each check mirrors writeTo so the counted size equals the bytes written; a taskId of 0 or
      // an empty string adds nothing.
      if (taskId != 0) {
		size += CodedOutputByteBufferNano
		          .computeInt64Size(1, taskId);
      }
      if (!message.equals("")) {
        size += CodedOutputByteBufferNano
            .computeStringSize(2, message);
      }
      if (!content.equals("")) {
        size += CodedOutputByteBufferNano
            .computeStringSize(3, content);
      }
      if (extras != null) {
      	size += InternalNano.computeMapFieldSize(
      			extras,
                4,
                InternalNano.TYPE_STRING,
				InternalNano.TYPE_STRING);
      }
      return size;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException {
      if (taskId != 0) {
        output.writeInt64(1, taskId);
      }
      if (!message.equals("")) {
        output.writeString(2, message);
      }
      if (!content.equals("")) {
        output.writeString(3, content);
      }
      if (extras != null) {
      	InternalNano.serializeMapField(output,
      		extras,
       		4,
       		InternalNano.TYPE_STRING,
         	InternalNano.TYPE_STRING);
      }
      super.writeTo(output);
    }

    @Override
    public Uint32 getMinType() {
      return Uint32.toUInt(MIN_TYPE);
    }

    @Override
    public Uint32 getMaxType() {
      return Uint32.toUInt(MAX_TYPE);
    }

	@Override
	public String toString() {
	  String sup = super.toString();
	  // Falls back to the class name when the base text is null or empty.
	  if (sup != null && !sup.isEmpty()) {
	    return sup;
	  }
	  return "NotifyTaskUnicast";
	}
  }
}
