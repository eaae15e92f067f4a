package com.telvavan.app.lib.utils;

import java.security.MessageDigest;

/**
 * 加密工具
 */
public class Encrypt {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits; null gives null.
     */
    public static String md5(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
