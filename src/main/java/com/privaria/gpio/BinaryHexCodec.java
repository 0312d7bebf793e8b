/*
 * Converts between strings of binary digits, hex strings and raw bytes. binaryListToHex turns each
 * binary string into hex, two hex digits for every eight bits. hexListToBytes decodes each hex
 * string into bytes and joins them, in list order, into one array. The two paths share only the
 * static digit tables.
 */
package com.privaria.gpio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BinaryHexCodec {
    private static String HEX_CHARS = "0123456789ABCDEF";
    /**
     * Index i holds the 4-bit binary form of i, so a match at index i picks character i of
     * HEX_CHARS.
     */
    private static String[] BIT_PATTERNS = new String[]{
        "0000",
        "0001",
        "0010",
        "0011",
        "0100",
        "0101",
        "0110",
        "0111",
        "1000",
        "1001",
        "1010",
        "1011",
        "1100",
        "1101",
        "1110",
        "1111"
    };

    // Converts an 8-character binary string into two hex digits
    private static String binaryToHex(String bits) {
        String result = "";
        String highNibble = bits.substring(0, 4);
        String lowNibble = bits.substring(4, 8);
        byte lowIndex = 0;

        int highIndex;
        // Each nibble is compared with all sixteen patterns. A nibble holding anything other than
        // 0 and 1 matches none and adds no digit. For example, 10100011 gives A3.
        for(highIndex = 0; highIndex < BIT_PATTERNS.length; ++highIndex) {
            if (highNibble.equals(BIT_PATTERNS[highIndex])) {
                result = result + HEX_CHARS.substring(highIndex, highIndex + 1);
            }
        }

        while(lowIndex < BIT_PATTERNS.length) {
            if (lowNibble.equals(BIT_PATTERNS[lowIndex])) {
                result = result + HEX_CHARS.substring(lowIndex, lowIndex + 1);
            }

            ++lowIndex;
        }

        return result;
    }

    public static List binaryListToHex(List binaryList) {
        ArrayList hexList = new ArrayList();
        Iterator iterator = binaryList.iterator();

        while(iterator.hasNext()) {
            String binary = (String)iterator.next();
            StringBuffer buffer = new StringBuffer();

            // Reads eight characters at a time. If the length is not a multiple of eight,
            // substring throws StringIndexOutOfBoundsException on the last chunk.
            for(int offset = 0; offset < binary.length(); offset += 8) {
                String chunk = binary.substring(offset, offset + 8);
                buffer.append(binaryToHex(chunk));
            }

            hexList.add(buffer.toString());
        }

        return hexList;
    }

    private static byte[] hexToBytes(String hex) {
        // Null or empty input returns null, and hexListToBytes skips that entry.
        if (hex != null && !hex.equals("")) {
            hex = hex.toUpperCase();
            // Integer division drops an odd trailing digit, so ABC decodes only AB, giving one
            // byte.
            int length = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] bytes = new byte[length];

            for(int index = 0; index < length; ++index) {
                // The high digit's value is shifted left four bits and OR-ed with the low digit.
                // For example, 3F gives 0x30 | 0x0F = 0x3F.
                byte high = (byte)("0123456789ABCDEF".indexOf(chars[index * 2]) << 4);
                byte low = (byte)"0123456789ABCDEF".indexOf(chars[index * 2 + 1]);
                bytes[index] = (byte)(high | low);
            }

            return bytes;
        } else {
            return null;
        }
    }

    public static byte[] hexListToBytes(List hexList) {
        ArrayList byteArrays = new ArrayList();
        Iterator iterator = hexList.iterator();

        while(iterator.hasNext()) {
            String hex = (String)iterator.next();
            byte[] bytes = hexToBytes(hex);
            if (bytes != null) {
                byteArrays.add(bytes);
            }
        }

        return concatBytes(byteArrays);
    }

    private static byte[] concatBytes(List arrays) {
        int totalLength = 0;

        byte[] part;
        // The first pass adds up the lengths, so the result array is allocated once at its exact
        // size before the copy pass.
        for(Iterator sizeIterator = arrays.iterator(); sizeIterator.hasNext(); totalLength += part.length) {
            part = (byte[])sizeIterator.next();
        }

        byte[] result = new byte[totalLength];
        int position = 0;

        byte[] source;
        for(Iterator copyIterator = arrays.iterator(); copyIterator.hasNext(); position += source.length) {
            source = (byte[])copyIterator.next();
            System.arraycopy(source, 0, result, position, source.length);
        }

        return result;
    }
}
