package com.telvavan.app.lib.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringTools {

    /**
     * null, blank text and the text "null" (as optString gives for a JSON null) all count as empty.
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * True for a full web address, e.g. "http://a.b/c.png" or "https://a.b"; a bare path is false.
     */
    public static boolean isWebsite(String str) {
        return !isNull(str) && Pattern.compile("^(http|https)://.+", Pattern.CASE_INSENSITIVE).matcher(str.trim()).matches();
    }

    /**
     * 11-digit mainland mobile number starting with 1, e.g. "13800138000".
     */
    public static boolean isMobile(String str) {
        return str != null && Pattern.matches("^1\\d{10}$", str);
    }

    public static boolean isEmail(String str) {
        return str != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str.trim());
    }

    /**
     * Rounds half up to the given number of decimals, e.g. moneyFormat(12.345, 2) gives "12.35".
     */
    public static String moneyFormat(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static String moneyFormat(String value, int scale) {
        return isNull(value) ? moneyFormat(0, scale) : moneyFormat(Double.parseDouble(value), scale);
    }

    /**
     * 千分位格式，e.g. formatCash("1234567", 0) gives "1,234,567"; empty or non-numeric text is
     * returned as it is.
     */
    public static String formatCash(String value, int scale) {
        try {
            StringBuilder pattern = new StringBuilder("#,##0");
            if (scale > 0) {
                pattern.append('.');
                for (int i = 0; i < scale; i++) pattern.append('0');
            }
            return new DecimalFormat(pattern.toString()).format(new BigDecimal(value.trim()));
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 千分位分隔，小数位保持原样，e.g. "10000.5" gives "10,000.5".
     */
    public static String toDivision(String value) {
        if (isNull(value)) {
            return value;
        }
        int dot = value.indexOf('.');
        String decimals = dot < 0 ? "" : value.substring(dot);
        String whole = formatCash(dot < 0 ? value : value.substring(0, dot), 0);
        if (value.trim().startsWith("-") && !whole.startsWith("-")) {
            whole = "-" + whole;
        }
        return whole + decimals;
    }

    /**
     * A prefix followed by a random UUID without dashes, e.g. "M3f2a...".
     */
    public static String getUUID(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Removes script and style blocks with their content, then every remaining tag.
     */
    public static String removeHtmlTagWithContent(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                .replaceAll("(?s)<[^>]+>", "")
                .replace("&nbsp;", " ").trim();
    }
}
