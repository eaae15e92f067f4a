/*
 * Pins the exact strings produced by the hashing, number, phone, URL and date helpers, and checks
 * that the two MD5 helpers agree.
 */
package app.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvavan.app.lib.utils.Encrypt;

import org.junit.Test;

import java.util.Calendar;

/** The formats and digests that requests, signatures and screens rely on. */
public class ToolkitRulesTest {

    @Test
    public void md5IsLowercaseHexInBothGenerations() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
        // The two MD5 helpers must agree character for character.
        assertEquals(HashUtils.md5("abc"), Encrypt.md5("abc"));
    }

    @Test
    public void numbersPhonesAndUrls() {
        assertEquals("12000.00", StringUtils.formatDecimal(12000, 2));
        assertEquals("1,234,567", StringUtils.formatThousands("1234567"));
        assertTrue(StringUtils.isPhoneNumber("13800138000"));
        // A ten-digit number starting with 2 is rejected.
        assertFalse(StringUtils.isPhoneNumber("2380013800"));
        assertTrue(StringUtils.isHttpUrl("https://x.example"));
        // A URL without an http or https scheme is rejected.
        assertFalse(StringUtils.isHttpUrl("www.x.example"));
    }

    @Test
    public void datesAreComparedAsTheseStrings() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so the seconds and milliseconds are exactly zero.
        c.clear();
        c.set(2024, Calendar.MARCH, 5, 9, 30);
        assertEquals("2024-03-05", DateUtils.formatCalendar(c));
        assertEquals("2024/03/05", DateUtils.formatYearMonthDay(c.getTimeInMillis()));
    }
}
