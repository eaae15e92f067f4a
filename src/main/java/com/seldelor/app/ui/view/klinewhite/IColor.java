/*
 * Shared ARGB colour constants, all fully opaque, which the chart views pick up by implementing
 * this interface.
 */
package com.seldelor.app.ui.view.klinewhite;

public interface IColor {
	int BLACK = 0xFF000000;
	int WHITE = 0xFFFFFFFF;
	int WHITE2 = 0xFFD0D0D0;
	int GRAY = 0xFF2C2C2C;
	
	int FONT = 0xFF000000;
	
	int YELLOW = 0xFFFFC125;
	int RED = 0xFFCD0000;
	int GREEN = 0xFF006400;
	int BLUE = 0xFF104E8B;
	int GREEN2 = 0xFF54FCFC;
	int PURPLE = 0xFFA020F0;
	int PURPLE2 = 0xFFEE6AA7;
	
	int TABLE = 0xFFABABAB;
}
