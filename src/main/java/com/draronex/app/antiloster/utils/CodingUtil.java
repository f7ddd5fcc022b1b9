package com.draronex.app.antiloster.utils;

/**
 * Byte encodings used for request bodies.
 */
public class CodingUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Bytes to hex text: two lower-case hex digits per byte, e.g. {0x0f, (byte) 0xa0}
     * gives "0fa0". A null array throws NullPointerException.
     */
    public static String byteArr2HexStr(byte[] arr) {
        char[] out = new char[arr.length * 2];
        for (int i = 0; i < arr.length; i++) {
            // The mask drops the sign bits that >> copies in for bytes of 0x80 and up, e.g. (byte)
            // 0xa0 >> 4 is -6, and -6 & 0x0f is 0x0a.
            out[i * 2] = HEX[(arr[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[arr[i] & 0x0f];
        }
        return new String(out);
    }
}
