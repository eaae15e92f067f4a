/*
 * ARGB color constants used when drawing the real-time chart views, one name per line, area or
 * indicator series.
 */
package com.norvoto.app.ui.views.realtime;

public class IColor {

    /**
     * An alpha of 0x22 (34 of 255, about 13% opaque) keeps the fill behind the line mostly
     * transparent; the line itself uses LINE with full alpha.
     */
    public static final int LINE_AREA = 0x22aca3ff;
    public static final int DIF = 0xffdddddd;
    public static final int DEA = 0xffffd700;
    public static final int MACD = 0xffff00ff;
    public static final int WHITE = 0xffffffff;
    public static final int WHITE2 = 0xffd0d0d0;
    public static final int BG = 0xff191b25;
    public static final int RED2 = 0xff500000;
    /**
     * GREEN, GREEN2 and RED are the only non-final fields, so they can be reassigned at runtime,
     * and every reader then sees the new value.
     */
    public static int GREEN = 0xff15cc63;
    public static int GREEN2 = 0xff01b94f;
    public static int RED = 0xffe8533f;
    public static final int YELLOW = 0xffffc125;
    public static final int YELLOW_NO_VIP = 0xfff1a039;
    public static final int TABLE = 0xaa5b5b5b;
    public static final int TABLE_DASHED = 0x885b5b5b;
    public static final int LINE = 0xffaca3ff;
    public static final int LBOLL = 0xffff00ff;

    public static final int PURPLE2 = 0xffee6aa7;
    public static final int SIMILAR_KLINE = 0x26aaa3ff;
    public static final int FONT = 0xffb1b1b1;
    public static final int BLUE = 0xff104e8b;
    public static final int BLACK = 0xff191b25;
    public static final int GRAY = 0xff2c2c2c;

    /**
     * The moving-average colors reuse the DIF, DEA and MACD values.
     */
    public static final int MA5 = DIF;
    public static final int MA10 = DEA;
    public static final int MA20 = MACD;
    public static final int MA30 = 0xff458b00;

    public static final int PURPLE = 0xffff00ff;

    /**
     * The indicator entries below reuse three values, 0xffffffff, 0xffffc125 and 0xffff00ff, for
     * the series of each indicator.
     */
    public static final int PDI = 0xffffffff;
    public static final int MDI = 0xffffc125;
    public static final int ADX = 0xffff00ff;
    public static final int UBOLL = 0xffffc125;
    public static final int MBOLL = 0xffffffff;
    public static final int RSI1 = 0xffffffff;
    public static final int RSI2 = 0xffffc125;
    public static final int RSI3 = 0xffff00ff;
    public static final int Kn = 0xffffffff;
    public static final int Dn = 0xffffc125;
    public static final int Jn = 0xffff00ff;
}
