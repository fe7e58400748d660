/*
 * Parses IPv4 and IPv6 text into network-order byte arrays and returns null for malformed text
 * instead of throwing. parseIpv6 reads the characters in one pass and packs each hex group into
 * two bytes. It hands a dotted tail to parseIpv4, then shifts the bytes after a "::" to the end of
 * the 16-byte array. An IPv4-mapped result is cut to its 4 IPv4 bytes by extractIpv4Mapped, so
 * parseIpv6 can return 4 or 16 bytes.
 */
package com.yy.mobile.util;

public class IPAddressUtil {

    private static final int IPV4_BYTES = 4;
    private static final int IPV6_BYTES = 16;
    private static final int HEX_GROUP_SIZE = 2;

    /**
     * Returns bytes 12 to 15 as a new 4-byte array when the input has the ::ffff: prefix,
     * otherwise null. The input must not be null.
     */
    public static byte[] extractIpv4Mapped(byte[] ipv6) {
        if (isIpv4Mapped(ipv6)) {
            byte[] ipv4Address = new byte[IPV4_BYTES];
            System.arraycopy(ipv6, 12, ipv4Address, 0, IPV4_BYTES);
            return ipv4Address;
        }

        return null;
    }

    public static boolean isValidIpv4(String input) {
        return parseIpv4(input) != null;
    }

    private static boolean isIpv4Mapped(byte[] ipv6) {
        if (ipv6.length < IPV6_BYTES) {
            return false;
        }

        // Bytes 0 to 9 must be zero, and bytes 10 and 11 must be 0xFF, which equals -1 as a signed
        // Java byte.
        return ipv6[0] == 0
                && ipv6[1] == 0
                && ipv6[2] == 0
                && ipv6[3] == 0
                && ipv6[4] == 0
                && ipv6[5] == 0
                && ipv6[6] == 0
                && ipv6[7] == 0
                && ipv6[8] == 0
                && ipv6[9] == 0
                && ipv6[10] == -1
                && ipv6[11] == -1;
    }

    public static boolean isValidIpv6(String input) {
        return parseIpv6(input) != null;
    }

    public static byte[] parseIpv4(String input) {
        if (input.length() == 0) {
            return null;
        }

        byte[] address = new byte[IPV4_BYTES];
        String[] segments = input.split("\\.", -1);
        try {
            if (segments.length != IPV4_BYTES) {
                return null;
            }

            int index = 0;
            while (index < IPV4_BYTES) {
                long octet = Integer.parseInt(segments[index]);

                if (octet >= 0L && octet <= 255L) {
                    address[index] = (byte) (octet & 255L);
                    index++;
                } else {
                    return null;
                }
            }

            return address;

        } catch (NumberFormatException e) {
        }

        return null;
    }

    public static byte[] parseIpv6(String input) {
        if (input.length() < 2) {
            return null;
        }

        char[] characters = input.toCharArray();
        byte[] address = new byte[IPV6_BYTES];
        int length = characters.length;
        // Shortening length cuts off a zone suffix after '%'. A '%' with nothing after it is
        // rejected.
        int zoneIndex = input.indexOf("%");

        if (zoneIndex == length - 1) {
            return null;
        }

        if (zoneIndex != -1) {
            length = zoneIndex;
        }

        int index = 0;
        int groupValue = 0;
        int currentByte = 0;
        boolean hasHexDigit = false;
        int compressionIndex = -1;
        int segmentStart = index;

        char character;
        // A leading colon is allowed only as the start of "::". Stepping past it lets the second
        // colon be read as an empty group that marks the compression point.
        if (characters[index] == ':') {
            if (characters[index + 1] != ':') {
                return null;
            }

            index++;
            segmentStart = index;
        }

        while (index < length) {
            index++;
            character = characters[index - 1];
            int digit = Character.digit(character, 16);

            if (digit != -1) {
                groupValue = groupValue << 4 | digit;

                // A group whose value passes 16 bits is rejected. Leading zeros do not raise the
                // value, so they are not counted against it.
                if (groupValue > 65535) {
                    return null;
                }

                hasHexDigit = true;
                continue;
            }

            if (character == ':') {
                segmentStart = index;
                // A colon with no pending digits is the second half of "::". Only one such marker
                // is allowed, and it records how many bytes were written before it.
                if (!hasHexDigit) {
                    if (compressionIndex != -1) {
                        return null;
                    }

                    compressionIndex = currentByte;
                    continue;
                }

                if (index == length) {
                    return null;
                }

                if (currentByte + HEX_GROUP_SIZE > IPV6_BYTES) {
                    return null;
                }

                address[currentByte++] = (byte) (groupValue >> 8 & 255);
                address[currentByte++] = (byte) (groupValue & 255);
                groupValue = 0;
                hasHexDigit = false;
                continue;
            }

            // Embedded IPv4 suffix, e.g. ::ffff:1.2.3.4
            if (character == '.' && currentByte + IPV4_BYTES <= IPV6_BYTES) {
                String ipv4Fragment = input.substring(segmentStart, length);
                int dotCount = 0;
                int fromIndex = 0;

                while ((fromIndex = ipv4Fragment.indexOf(46, fromIndex)) != -1) {
                    dotCount++;
                    fromIndex++;
                }

                if (dotCount != 3) {
                    return null;
                }

                byte[] ipv4Bytes = parseIpv4(ipv4Fragment);
                if (ipv4Bytes == null) {
                    return null;
                }

                int copyIndex = 0;
                while (copyIndex < IPV4_BYTES) {
                    address[currentByte++] = ipv4Bytes[copyIndex];
                    copyIndex++;
                }

                hasHexDigit = false;
                break;
            }

            // Any other character, or a dot with fewer than four bytes of room left, makes the
            // text invalid.
            return null;
        }

        if (hasHexDigit) {
            if (currentByte + HEX_GROUP_SIZE > IPV6_BYTES) {
                return null;
            }

            address[currentByte++] = (byte) (groupValue >> 8 & 255);
            address[currentByte++] = (byte) (groupValue & 255);
        }

        // Expand "::" by shifting the bytes after it to the end
        if (compressionIndex != -1) {
            // offset is the number of bytes written after the "::". Copying from the last of them
            // backwards moves them to the array end without overwriting bytes not yet read, and
            // zeroing each source fills the gap. In the example, offset 6 moves bytes 0 to 5 into
            // 10 to 15.
            int offset = currentByte - compressionIndex;

            // A "::" in an address that is already full stands for no group and is rejected.
            if (currentByte == IPV6_BYTES) {
                return null;
            }

            int copyIndex = 1;
            while (copyIndex <= offset) {
                int source = compressionIndex + offset - copyIndex;
                int destination = IPV6_BYTES - copyIndex;
                address[destination] = address[source];
                address[source] = 0;
                copyIndex++;
            }

            currentByte = IPV6_BYTES;
        }

        if (currentByte != IPV6_BYTES) {
            return null;
        }

        // The example's bytes carry the ::ffff: prefix, so the caller gets the 4 bytes {1, 2, 3,
        // 4}.
        byte[] ipv4Address = extractIpv4Mapped(address);
        if (ipv4Address != null) {
            return ipv4Address;
        }

        return address;
    }

}
