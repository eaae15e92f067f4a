/*
 * Encodes a string's UTF-8 bytes as Base64 with the platform encoder; null input or a failed
 * encoding gives null.
 */
package com.telvavan.app.lib.utils;

/**
 * Base64 of text, one line, no wrapping.
 */
public class Base64 {

    public static String encode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return android.util.Base64.encodeToString(str.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
