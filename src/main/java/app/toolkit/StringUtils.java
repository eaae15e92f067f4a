package app.toolkit;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    public static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    // 11-digit mainland mobile number starting with 1
    public static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Fixed number of decimals without grouping, e.g. (12000, 2) gives "12000.00".
     */
    public static String formatDecimal(double value, int digits) {
        return String.format("%." + digits + "f", value);
    }

    /**
     * Any value starting with http (so https too) counts as a full URL.
     */
    public static boolean isHttpUrl(String s) {
        return s != null && s.startsWith("http");
    }

    /**
     * Display width in Chinese characters: ASCII counts as half, anything else as one.
     */
    public static double getStringWidth(String s) {
        double width = 0;
        for (int i = 0; i < s.length(); i++) {
            width += s.charAt(i) < 128 ? 0.5 : 1;
        }
        return width;
    }

    /**
     * Groups thousands with the given decimals, e.g. ("1234567", 0) gives "1,234,567".
     */
    public static String formatNumber(String number, int digits) {
        StringBuilder pattern = new StringBuilder("#,##0");
        for (int i = 0; i < digits; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        return new DecimalFormat(pattern.toString()).format(Double.parseDouble(number));
    }

    public static String formatThousands(String number) {
        return formatNumber(number, 0);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }
}
