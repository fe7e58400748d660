/*
 * Static readers that decode length-prefixed containers from an Unpack cursor into collections and
 * maps the caller supplies. Each reads a Uint32 element count, then that many elements (or key
 * then value per entry) through Unpack's typed reads, so calls must follow the exact order the
 * fields were written. Nested shapes are built by an outer reader calling an inner reader per
 * entry, and each inner container carries its own count prefix. Marshallable elements are created
 * by reflection and then fill themselves through their own unmarshall. The only shared state is
 * the Unpack read position, which every call advances.
 */
package com.duowan.basesdk.protocol;

import com.yy.mobile.yyprotocol.core.Int64;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
import com.yy.mobile.yyprotocol.core.Uint8;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 容器类型
 */
public class UnmarshalContainer {

    /**
     * Reads a four-byte count, then that many Uint32 values, and appends them to c without
     * clearing it first. A count of 0 consumes only the count bytes and leaves c unchanged. If the
     * buffer runs out midway, ByteBuffer throws BufferUnderflowException and the elements already
     * added stay in c.
     */
    public static void readUint32Collection(Unpack p, Collection<Uint32> c) {
        Uint32 len = p.readUint32();
        for (int i = 0; i < len.intValue(); i++) {
            c.add(p.readUint32());
        }
    }

    /**
     * Java evaluates put's arguments left to right, so each key is read before its value, matching
     * the wire order. A repeated key overwrites the earlier entry, so m can hold fewer entries
     * than the count. Example: count 2 with entries (7,1) and (7,2) leaves m with the single entry
     * 7 → 2.
     */
    public static void readUint32Uint32Map(Unpack p, Map<Uint32, Uint32> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readUint32(), p.readUint32());
        }
    }

    public static void readUint32StringMap(Unpack p, Map<Uint32, String> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readUint32(), p.readString());
        }
    }

    /**
     * A value byte of exactly 1 becomes true, and any other byte, including 2, becomes false.
     */
    public static void readUint32BooleanMap(Unpack p, Map<Uint32, Boolean> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readUint32(), p.readBoolean());
        }
    }

    /**
     * Both key and value go through readString, so each one is a two-byte unsigned length followed
     * by that many UTF-8 bytes.
     */
    public static void readStringStringMap(Unpack p, Map<String, String> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readString(), p.readString());
        }
    }

    public static void readStringUint32Map(Unpack p, Map<String, Uint32> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readString(), p.readUint32());
        }
    }

    public static void readStringUint64Map(Unpack p, Map<String, Uint64> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readString(), p.readUint64());
        }
    }

    /**
     * Values come from readShortBytes, so each value holds at most 65535 bytes.
     */
    public static void readStringBytesMap(Unpack p, Map<String, byte[]> m) {
        Uint32 len = p.readUint32();
        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readString(), p.readShortBytes());
        }
    }

    public static void readBytesCollection(Unpack p, Collection<byte[]> c) {
        Uint32 len = p.readUint32();
        for (int i = 0; i < len.intValue(); i++) {
            c.add(p.readShortBytes());
        }
    }

    /**
     * byte[] keys compare by identity, so in a hash-based map two keys with equal contents stay
     * separate entries, and a lookup needs the very array instance stored here.
     */
    public static void readBytesToBytesMap(Unpack p, Map<byte[], byte[]> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readShortBytes(), p.readShortBytes());
        }
    }

    /**
     * The byte[] keys follow the same identity rule as in readBytesToBytesMap.
     */
    public static void readBytesToUint32Map(Unpack p, Map<byte[], Uint32> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readShortBytes(), p.readUint32());
        }
    }

    /**
     * Each element takes two bytes, which readUint16 decodes as unsigned 0..65535.
     */
    public static void readUint16Collection(Unpack p, Collection<Uint16> c) {
        Uint32 len = p.readUint32();
        for (int i = 0; i < len.intValue(); i++) {
            c.add(p.readUint16());
        }
    }

    /**
     * Each element takes one byte, which readUint8 masks to 0..255.
     */
    public static void readUint8Collection(Unpack p, Collection<Uint8> c) {
        Uint32 len = p.readUint32();
        for (int i = 0; i < len.intValue(); i++) {
            c.add(p.readUint8());
        }
    }

    public static void readUint64Collection(Unpack p, Collection<Uint64> c) {
        Uint32 len = p.readUint32();
        for (int i = 0; i < len.intValue(); i++) {
            c.add(p.readUint64());
        }
    }

    public static void readUint32BytesMap(Unpack p, Map<Uint32, byte[]> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readUint32(), p.readShortBytes());
        }
    }

    public static void readUint64Uint32Map(Unpack p, Map<Uint64, Uint32> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readUint64(), p.readUint32());
        }
    }

    public static void readUint16Uint32Map(Unpack p, Map<Uint16, Uint32> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readUint16(), p.readUint32());
        }
    }

    public static void readUint16StringMap(Unpack p, Map<Uint16, String> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readUint16(), p.readString());
        }
    }

    public static void readUint16BytesMap(Unpack p, Map<Uint16, byte[]> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readUint16(), p.readShortBytes());
        }
    }

    /**
     * Keys take eight bytes from a signed long read, and values take four bytes.
     */
    public static void readInt64Uint32Map(Unpack p, Map<Int64, Uint32> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readInt64(), p.readUint32());
        }
    }

    public static void readUint64StringMap(Unpack p, Map<Uint64, String> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readUint64(), p.readString());
        }
    }

    public static void readInt64StringMap(Unpack p, Map<Int64, String> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readInt64(), p.readString());
        }
    }

    public static void readInt64Int64Map(Unpack p, Map<Int64, Int64> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readInt64(), p.readInt64());
        }
    }

    public static void readInt64Collection(Unpack p, Collection<Int64> c) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            c.add(p.readInt64());
        }
    }

    /**
     * Each entry on the wire is a Uint32 key, then a nested count and that many Uint32 values,
     * which readUint32Collection reads into a fresh ArrayList. The key is held in a local because
     * the nested read moves the position past it. Example: count 1, key 5, inner count 2, values 8
     * and 9 give m = {5: [8, 9]}.
     */
    public static void readUint32ListMap(Unpack p, Map<Uint32, List<Uint32>> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++)
        {
            Uint32 key = p.readUint32();
            List<Uint32> l = new ArrayList<>();

            readUint32Collection(p, l);
            m.put(key, l);
        }
    }

    /**
     * Same layout as readUint32ListMap but with an eight-byte Uint64 key; the list elements are
     * still Uint32.
     */
    public static void readUint64ListMap(Unpack p, Map<Uint64, List<Uint32>> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++)
        {
            Uint64 key = p.readUint64();
            List<Uint32> l = new ArrayList<>();

            readUint32Collection(p, l);
            m.put(key, l);
        }
    }

    /**
     * Both the eight-byte key and every list element are Uint64, so each list element takes eight
     * bytes.
     */
    public static void readUint64Uint64ListMap(Unpack p, Map<Uint64, List<Uint64>> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++)
        {
            Uint64 key = p.readUint64();
            List<Uint64> l = new ArrayList<>();

            readUint64Collection(p, l);
            m.put(key, l);
        }
    }

    public static void readUint64Uint64Map(Unpack p, Map<Uint64, Uint64> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readUint64(), p.readUint64());
        }
    }

    /**
     * Each entry is a Uint64 key followed by a complete string-to-string map with its own count. A
     * fresh HashMap per entry keeps entries from sharing one inner map.
     */
    public static void readUint64StringMapMap(Unpack p, Map<Uint64, Map<String, String>> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Uint64 key = p.readUint64();
            Map<String, String> mm = new HashMap<String, String>();

            readStringStringMap(p, mm);
            m.put(key, mm);
        }
    }

    public static void readUint32StringMapMap(Unpack p, Map<Uint32, Map<String, String>> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Uint32 key = p.readUint32();
            Map<String, String> mm = new HashMap<String, String>();

            readStringStringMap(p, mm);
            m.put(key, mm);
        }
    }

    /**
     * Inner maps are read by readUint32Uint32Map, so a duplicate inner key overwrites only within
     * its own inner map.
     */
    public static void readUint32Uint32MapMap(Unpack p, Map<Uint32, Map<Uint32, Uint32>> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Uint32 key = p.readUint32();
            Map<Uint32, Uint32> mm = new HashMap<Uint32, Uint32>();

            readUint32Uint32Map(p, mm);
            m.put(key, mm);
        }
    }

    public static void readUint32Uint32StringMapMap(Unpack p, Map<Uint32, Map<Uint32, String>> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Uint32 key = p.readUint32();
            Map<Uint32, String> mm = new HashMap<Uint32, String>();

            readUint32StringMap(p, mm);
            m.put(key, mm);
        }
    }

    /**
     * The outer key is a length-prefixed UTF-8 string and each value is a full string-to-string
     * map.
     */
    public static void readStringStringMapMap(Unpack p, Map<String, Map<String, String>> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            String key = p.readString();
            Map<String, String> mm = new HashMap<String, String>();

            readStringStringMap(p, mm);
            m.put(key, mm);
        }
    }

    /**
     * Keys take a single byte each, so at most 256 distinct keys can survive in m.
     */
    public static void readUint8Uint32Map(Unpack p, Map<Uint8, Uint32> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            m.put(p.readUint8(), p.readUint32());
        }
    }

    /**
     * Each value comes from cls.newInstance(), so cls needs an accessible no-argument constructor.
     * Access and instantiation failures are wrapped in UnpackException, which stops the read with
     * earlier entries already in m. The new object consumes its own bytes in unmarshall and must
     * leave the position at the next key. m is raw, so nothing checks that its value type matches
     * cls.
     */
    public static void
    readUint32MarshallableMap(Unpack p, Map m,
            Class<? extends Marshallable> cls) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Uint32 key = p.readUint32();
            Marshallable value = null;

            try {
                value = cls.newInstance();
                value.unmarshall(p);
            } catch (IllegalAccessException e) {
                throw new UnpackException(e);
            } catch (InstantiationException e) {
                throw new UnpackException(e);
            }

            m.put(key, value);
        }
    }


    /**
     * Same as readUint32MarshallableMap except that each key is an eight-byte Uint64.
     */
    public static void
    readUint64MarshallableMap(Unpack p,
            Map m, Class<? extends Marshallable> cls) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Uint64 key = p.readUint64();
            Marshallable value = null;

            try {
                value = cls.newInstance();
                value.unmarshall(p);
            } catch (IllegalAccessException e) {
                throw new UnpackException(e);
            } catch (InstantiationException e) {
                throw new UnpackException(e);
            }

            m.put(key, value);
        }
    }

    /**
     * Same as readUint32MarshallableMap except that each key is a length-prefixed UTF-8 string.
     */
    public static void
    readStringMarshallableMap(Unpack p,
            Map m, Class<? extends Marshallable> cls) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            String key = p.readString();
            Marshallable value = null;

            try {
                value = cls.newInstance();
                value.unmarshall(p);
            } catch (IllegalAccessException e) {
                throw new UnpackException(e);
            } catch (InstantiationException e) {
                throw new UnpackException(e);
            }

            m.put(key, value);
        }
    }

    /**
     * Like the Marshallable map readers but with no key: after the count, each element's own
     * unmarshalled bytes follow back to back.
     */
    public static void
    readMarshallableCollection(Unpack p,
            Collection c, Class<? extends Marshallable> cls) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Marshallable value = null;
            try {
                value = cls.newInstance();
                value.unmarshall(p);
            } catch (IllegalAccessException e) {
                throw new UnpackException(e);
            } catch (InstantiationException e) {
                throw new UnpackException(e);
            }

            c.add(value);
        }
    }

    /**
     * Each element is a two-byte length followed by that many UTF-8 bytes.
     */
    public static void readStringCollection(Unpack p,
            Collection<String> c) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            c.add(p.readString());
        }
    }

    /**
     * A list of maps: an outer count, then for each element a full Uint64-to-Uint32 map with its
     * own count, added to c in the order read.
     */
    public static void readUint64Uint32MapCollection(Unpack p,
            Collection<Map<Uint64, Uint32>> c) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Map<Uint64, Uint32> m = new HashMap<Uint64, Uint32>();

            readUint64Uint32Map(p, m);
            c.add(m);
        }
    }

    public static void readUint64StringMapCollection(Unpack p,
            Collection<Map<Uint64, String>> c) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Map<Uint64, String> m = new HashMap<Uint64, String>();

            readUint64StringMap(p, m);
            c.add(m);
        }
    }

    /**
     * Each element is a Uint32-to-Uint32 map read by readUint32Uint32Map into a new HashMap.
     */
    public static void readUint32MapCollection(Unpack p,
            Collection<Map<Uint32, Uint32>> c) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Map<Uint32, Uint32> m = new HashMap<Uint32, Uint32>();

            readUint32Uint32Map(p, m);
            c.add(m);
        }
    }

    public static void readUint32StringMapCollection(Unpack p,
            Collection<Map<Uint32, String>> c) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Map<Uint32, String> m = new HashMap<Uint32, String>();

            readUint32StringMap(p, m);
            c.add(m);
        }
    }

    /**
     * Three count levels: the collection count, each map's entry count, and each inner string
     * map's count.
     */
    public static void readUint32StringMapMapCollection(Unpack p,
            Collection<Map<Uint32, Map<String, String>>> c) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Map<Uint32, Map<String, String>> m =
                    new HashMap<Uint32, Map<String, String>>();

            readUint32StringMapMap(p, m);
            c.add(m);
        }
    }

    public static void readStringMapCollection(Unpack p,
            Collection<Map<String, String>> c) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Map<String, String> m = new HashMap<String, String>();

            readStringStringMap(p, m);
            c.add(m);
        }
    }

    /**
     * Each element is a string-to-bytes map whose values are limited to 65535 bytes by
     * readShortBytes.
     */
    public static void readStringBytesMapCollection(Unpack p,
            Collection<Map<String, byte[]>> c) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Map<String, byte[]> m = new HashMap<String, byte[]>();

            readStringBytesMap(p, m);
            c.add(m);
        }
    }

    /**
     * Each element is a full Int64-to-String map preceded by its own count.
     */
    public static void readInt64StringMapCollection(Unpack p,
            Collection<Map<Int64, String>> c) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Map<Int64, String> m = new HashMap<Int64, String>();

            readInt64StringMap(p, m);
            c.add(m);
        }
    }

    /**
     * Three count levels: the outer map count, then a readUint32ListMap per key, whose entries
     * each carry a list count. Example: count 1, key 1, count 1, key 2, count 1, value 3 gives {1:
     * {2: [3]}}.
     */
    public static void readUint32ListMapMap(Unpack p,
            Map<Uint32,
            Map<Uint32,
            List<Uint32>>> m) {
        Uint32 len = p.readUint32();

        for (int i = 0; i < len.intValue(); i++) {
            Uint32 key = p.readUint32();
            Map<Uint32, List<Uint32>> mm = new HashMap<Uint32, List<Uint32>>();

            readUint32ListMap(p, mm);
            m.put(key, mm);
        }
    }


}
