/*
 * Holds the intraday minute table, built once at class load by stepping HHMM integers. It also
 * maps user levels to a title and two background resources through one clamped index.
 */
package com.seldelor.app.stock;

import com.seldelor.app.client.R;

/**
 * 行情与用户等级的公用常量
 */
public class StockConst {

	/**
	 * A股一个交易日的分时时刻（HHMM 的整数），09:30-11:30 与 13:01-15:00，共 241 个
	 */
	public static final int[] MINUTES = buildMinutes();

	// 用户等级称号，等级从 1 开始，超出的等级用最后一个称号
	private static final String[] LEVEL_NAMES = { "玩股牛娃", "玩股新秀", "玩股能手", "玩股高手", "玩股达人", "玩股大师", "玩股股神" };

	private static final int[] LEVEL_NAME_BGS = { R.mipmap.level_bg_1, R.mipmap.level_bg_2, R.mipmap.level_bg_3,
			R.mipmap.level_bg_4, R.mipmap.level_bg_5, R.mipmap.level_bg_6, R.mipmap.level_bg_7 };

	private static final int[] LEVEL_NAME_BGS_PK = { R.mipmap.pk_level_bg_1, R.mipmap.pk_level_bg_2, R.mipmap.pk_level_bg_3,
			R.mipmap.pk_level_bg_4, R.mipmap.pk_level_bg_5, R.mipmap.pk_level_bg_6, R.mipmap.pk_level_bg_7 };

	private static int[] buildMinutes() {
		int[] minutes = new int[241];
		int i = 0;
		// next rolls over the hour, e.g. 959 becomes 1000; the morning gives 121 times and the
		// afternoon from 1301 gives 120, filling all 241 slots.
		for (int t = 930; t <= 1130; t = next(t)) {
			minutes[i++] = t;
		}
		for (int t = 1301; t <= 1500; t = next(t)) {
			minutes[i++] = t;
		}
		return minutes;
	}

	private static int next(int time) {
		return time % 100 == 59 ? time + 41 : time + 1;
	}

	/**
	 * Clamps to 0..6 using LEVEL_NAMES.length, so all three level arrays need that length: level 0
	 * or below gives 0, level 3 gives 2, and level 9 gives min(9,7)-1 = 6.
	 */
	private static int index(int level) {
		return Math.max(0, Math.min(level, LEVEL_NAMES.length) - 1);
	}

	public static String getLevelName(int level) {
		return LEVEL_NAMES[index(level)];
	}

	public static int getLevelNameBg(int level) {
		return LEVEL_NAME_BGS[index(level)];
	}

	public static int getLevelNameBgPK(int level) {
		return LEVEL_NAME_BGS_PK[index(level)];
	}
}
