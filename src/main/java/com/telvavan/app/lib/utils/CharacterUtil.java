package com.telvavan.app.lib.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音
 */
public class CharacterUtil {

    private static Transliterator transliterator;

    /**
     * Pinyin of the Chinese characters without tones or spaces, other characters kept as they are,
     * e.g. "张三a" gives "zhangsana". null gives "".
     */
    public static synchronized String getSpells(String chs) {
        if (chs == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            sb.append(c >= 0x4e00 && c <= 0x9fa5 ? transliterator.transliterate(String.valueOf(c)).trim() : String.valueOf(c));
        }
        return sb.toString();
    }
}
