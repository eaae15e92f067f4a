package com.telvavan.app.lib.utils;

import java.util.Arrays;

/**
 * Little-endian encoding for binary request bodies, the counterpart of Encdec.
 */
public class WREncden {

    public static byte[] writeInt(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * UTF-8 bytes in a fixed-width field: cut at len, or padded with zero bytes up to len.
     */
    public static byte[] writeString(String str, int len) {
        byte[] data;
        try {
            data = str.getBytes("UTF-8");
        } catch (Exception e) {
            data = str.getBytes();
        }
        return Arrays.copyOf(data, len);
    }
}
