/*
 * Decodes numbers and strings from byte arrays at given offsets. The numeric readers pass the
 * offset to Encdec, and the string readers copy a byte range, decode it and trim it.
 */
package com.norvoto.app.util;

import com.telvavan.app.lib.utils.Encdec;

import java.io.ByteArrayOutputStream;

@SuppressWarnings("all")
public class StreamWriter {
	
	public static final int FloatSize = 4;
	public static final int IntSize = 4;

	public static int readInt(byte[] bytes) {
		return Encdec.dec_uint32le(bytes, 0);
	}

	public static int readInt(byte[] bytes, int index) {
		return Encdec.dec_uint32le(bytes, index);
	}
	
	public static long readLong(byte[] bytes, int index) {
		return Encdec.dec_uint64le(bytes, index);
	}
	public static int readShort(byte[] bytes, int index) {
		return Encdec.dec_uint16le(bytes, index);
	}

	public static float readFloat32(byte[] bytes) {
		return Encdec.dec_floatle(bytes, 0);
	}
	
	public static float readFloat32(byte[] bytes, int index) {
		return Encdec.dec_floatle(bytes, index);
	}
	
	/**
	 * Decodes bytes offset through offset+len-1 as UTF-8 and trims them, which also strips NUL
	 * padding: "ab" plus two zero bytes with len 4 yields "ab". A range past the array end throws
	 * outside the try, and len 0 or less yields an empty string.
	 */
	public static String readString(byte[] bytes,int offset,int len) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = offset; i < offset + len; i++) {
			out.write(bytes[i]);
		}
		try {
			byte[] newBytes = out.toByteArray();
			out.close();
			return new String(newBytes, "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same as above with a charset chosen by the caller; an unknown charset name is caught and
	 * returns null.
	 */
	public static String readString(byte[] bytes,int offset,int len,String charset) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = offset; i < offset + len; i++) {
			out.write(bytes[i]);
		}
		try {
			byte[] newBytes = out.toByteArray();
			out.close();
			return new String(newBytes, charset).trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
