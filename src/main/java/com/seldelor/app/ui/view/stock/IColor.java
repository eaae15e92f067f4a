/*
 * Shared opaque ARGB colour constants that the stock chart views use by implementing this
 * interface, so they can name each colour directly without qualifying it.
 */
package com.seldelor.app.ui.view.stock;

/**
 * 颜色值
 */
public interface IColor {
	public static final int RED = 0xffff0000;
	public static final int RED2 = 0xff500000;
	public static final int GREEN = 0xff00ff00;
	public static final int GREEN2 = 0xff01b94f;
	public static final int BLACK = 0xff000000;
	public static final int WHITE = 0xffffffff;
	public static final int WHITE2 = 0xffd0d0d0;
	public static final int GRAY = 0xff2c2c2c;
	public static final int PURPLE = 0xffff00ff;
	public static final int PURPLE2 = 0xffee6aa7;
	public static final int YELLOW = 0xffffff00;
	public static final int FONT = 0xffcccccc;
	public static final int TABLE = 0xff6d0b0a;

}
