package com.telvavan.app.lib.utils;

/**
 * Little-endian decoding of numbers from a byte array at an offset.
 */
public class Encdec {

    public static int dec_uint16le(byte[] src, int off) {
        return (src[off] & 0xff) | ((src[off + 1] & 0xff) << 8);
    }

    /**
     * Values of 2^31 and above come back negative.
     */
    public static int dec_uint32le(byte[] src, int off) {
        return (src[off] & 0xff) | ((src[off + 1] & 0xff) << 8)
                | ((src[off + 2] & 0xff) << 16) | ((src[off + 3] & 0xff) << 24);
    }

    public static long dec_uint64le(byte[] src, int off) {
        return (dec_uint32le(src, off) & 0xffffffffL) | ((long) dec_uint32le(src, off + 4) << 32);
    }

    public static float dec_floatle(byte[] src, int off) {
        return Float.intBitsToFloat(dec_uint32le(src, off));
    }
}
