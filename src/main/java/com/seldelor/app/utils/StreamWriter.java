/*
 * Decodes little-endian numbers and fixed-length strings from byte arrays, handing the numeric
 * decoding to Encdec. Offsets are byte positions, and the overloads without an offset start at 0.
 */
package com.seldelor.app.utils;

import com.telvavan.app.lib.utils.Encdec;

import java.io.ByteArrayOutputStream;

public class StreamWriter {

	/**
	 * Both sizes are 4 bytes, usable to step an offset past an int or float field.
	 */
	public static final int IntSize = Integer.SIZE / 8;
	public static final int FloatSize = Float.SIZE / 8;

	

	/**
	 * 读取Int,小端编码
	 */
	public static int readInt(byte[] buf) {
		return Encdec.dec_uint32le(buf, 0);
	}

	/**
	 * 读取Int,小端编码
	 */
	public static int readInt(byte[] buf, int off) {
		return Encdec.dec_uint32le(buf, off);
	}

	/**
	 * 读取Long,小端编码
	 */
	public static long readLong(byte[] buf, int off) {
		return Encdec.dec_uint64le(buf, off);
	}

	/**
	 * 读取Short,小端编码
	 */
	public static int readShort(byte[] buf, int off) {
		return Encdec.dec_uint16le(buf, off);
	}

	/**
	 * 读取float,小端编码
	 */
	public static float readFloat32(byte[] v) {
		return Encdec.dec_floatle(v, 0);
	}
	
	/**
	 * 读取float,小端编码
	 */
	public static float readFloat32(byte[] v,int off) {
		return Encdec.dec_floatle(v, off);
	}

	/**
	 * 按UTF-8读取指定长度的字符串，失败返回null
	 */
	public static String readString(byte[] input_street, int i, int string_length) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Bytes i through i+string_length-1 are copied before the try, so a range past the array
		// end throws instead of returning null. A length of 0 or less gives "".
		for (int j = i; j < i + string_length; j++) {
			byteArrayOutputStream.write(input_street[j]);
		}
		try {
			byte[] stringData = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			// trim strips leading and trailing characters up to U+0020, NUL padding included, so
			// bytes "ab\0\0" with length 4 give "ab".
			return new String(stringData, "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * 按指定编码读取指定长度的字符串，失败返回null
	 */
	public static String readString(byte[] input_street, int i, int string_length,String encode) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		for (int j = i; j < i + string_length; j++) {
			byteArrayOutputStream.write(input_street[j]);
		}
		try {
			byte[] stringData = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.close();
			// An unsupported encoding name lands in the catch and yields null.
			return new String(stringData, encode).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	}

}
