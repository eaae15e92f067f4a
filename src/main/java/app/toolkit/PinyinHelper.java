package app.toolkit;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音 through ICU's Han-Latin transliterator, without tone marks.
 */
public class PinyinHelper {

    public static Transliterator hanToAscii;

    /**
     * Each Han character becomes its lowercase pinyin, run together ("张三" gives "zhangsan");
     * every other character is kept as it is.
     */
    public static String toPinyin(String text) {
        if (hanToAscii == null) {
            hanToAscii = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            String ch = new String(Character.toChars(c));
            result.append(Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN ? hanToAscii.transliterate(ch) : ch);
            i += Character.charCount(c);
        }
        return result.toString();
    }
}
