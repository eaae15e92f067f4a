/*
 * Holds default indicator settings: indices unset as -1, moving-average, MACD and RSI periods, a
 * 0.02 threshold and a window of 20. The constructor does not use its context.
 */
package app.indicator;

import android.content.Context;

public class IndicatorConfig {
    public int startIndex = -1; // 默认起点
    public int endIndex = -1; // 默认终点
    public int pivotIndex = -1; // 默认原点
    public int[] maPeriods = { 5, 10, 20, 30 }; // 均线周期
    public int[] macdPeriods = { 12, 26, 9 }; // 指数平滑维度,短期,长期,信号周期
    public int[] rsiPeriods = { 6, 12, 24 }; // 相对强弱指数周期
    public float threshold = 0.02f; // 阈值
    public int windowSize = 20; // 窗口大小

    public int signalPeriod = 9;
    public static int[] pairIndices = { 1, 2 };

    public IndicatorConfig(Context context) {

    }
}
