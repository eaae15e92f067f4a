/*
 * Checks the trend indicators against worked numbers and reads each one from the bar field the
 * chart reuses for it. calculate picks the indicators through the static
 * IndicatorConfig.pairIndices, so tearDown puts that array back after every test. apply instead
 * runs one rule group's indicators and rule together, and lists the marked bars as "bar:status".
 */
package app.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.chart.data.BarSeries;
import app.chart.data.DailyBar;

/**
 * The indicators the k-line shows, in the fields the chart and the signal rules read: each with its
 * value once its window is full and nothing before; then indicator and rule together.
 */
public class TrendIndicatorsTest {

    @After
    public void tearDown() {
        // pairIndices is static and outlives each test, so a test's selection would otherwise leak
        // into the next one.
        IndicatorConfig.pairIndices = new int[]{1, 2};
    }

    /** Bars closing at the given prices, opening at the previous close, 0.5 either side. */
    private static BarSeries closes(float... prices) {
        BarSeries s = new BarSeries();
        for (int i = 0; i < prices.length; i++) {
            DailyBar b = new DailyBar();
            b.close = prices[i];
            // The first bar has no earlier close, so it opens at its own close. For closes 10, 11
            // the second bar opens at 10 and closes at 11, with high 11.5 and low 9.5.
            b.open = i == 0 ? prices[i] : prices[i - 1];
            b.high = Math.max(b.open, b.close) + 0.5f;
            b.low = Math.min(b.open, b.close) - 0.5f;
            b.volume = 1000f;
            s.bars.add(b);
        }
        return s;
    }

    private static float[] line(int n, float start, float step) {
        float[] p = new float[n];
        for (int i = 0; i < n; i++) p[i] = start + step * i;
        return p;
    }

    private static BarSeries calculate(BarSeries s, int... indicators) {
        // Chooses the indicators that calculate fills.
        IndicatorConfig.pairIndices = indicators;
        TrendIndicators.getInstance().calculate(s, new IndicatorConfig(null));
        return s;
    }

    @Test
    public void movingAveragesFillDifDeaMacdAndKValueOnceTheirWindowIsFull() {
        // Closes run 1..40. At bar 39, MA5 is the mean of 36..40, which is 38, and MA30 is the
        // mean of 11..40, which is 25.5. Bar 29 is the first with a full 30-bar window, the mean
        // of 1..30, which is 15.5, and bar 28 is left at zero.
        BarSeries s = calculate(closes(line(40, 1f, 1f)), 1);
        DailyBar last = s.bars.get(39);
        assertEquals(38f, last.dif, 1e-4f);      // MA5
        assertEquals(35.5f, last.dea, 1e-4f);    // MA10
        assertEquals(30.5f, last.macd, 1e-4f);   // MA20
        assertEquals(25.5f, last.kValue, 1e-4f); // MA30
        assertEquals(15.5f, s.bars.get(29).kValue, 1e-4f);
        assertEquals(0f, s.bars.get(28).kValue, 0f);
    }

    @Test
    public void macdKeepsDifSignalAndHistogram() {
        DailyBar second = calculate(closes(10f, 11f), 2).bars.get(1);
        // Both EMAs start at 10. A close of 11 moves EMA12 by 2/13 and EMA26 by 2/27, and their
        // difference is DIF. The signal line starts at 0 and moves by 2/(9+1) = 0.2 of DIF.
        assertEquals(2f / 13 - 2f / 27, second.jValue, 1e-5f);
        assertEquals(0.2f * second.jValue, second.macdSignal, 1e-5f);
        assertEquals(second.jValue - second.macdSignal, second.macdHistogram, 1e-6f);
        DailyBar flat = calculate(closes(10f, 10f, 10f), 2).bars.get(2);
        assertEquals(0f, flat.jValue, 0f);
        assertEquals(0f, flat.macdHistogram, 0f);
    }

    @Test
    public void rsiComparesGainsWithLosses() {
        BarSeries s = calculate(closes(10f, 12f, 11f, 13f, 12f, 14f, 13f), 3);
        // changes -1 +2 -1 +2 -1: 4 up, 3 down
        assertEquals(100f - 100f / (1f + 4f / 3f), s.bars.get(6).rsi6, 1e-3f);
        assertEquals(0f, s.bars.get(5).rsi6, 0f);
        // A steady rise has no losses, so RSI reaches 100.
        assertEquals(100f, calculate(closes(line(8, 10f, 1f)), 3).bars.get(7).rsi6, 1e-4f);
    }

    @Test
    public void dmiWritesPlusAndMinusDiAndAdx() {
        BarSeries up = calculate(closes(line(20, 10f, 1f)), 4);
        DailyBar b = up.bars.get(19);
        // +DM 1 a bar over a true range of 2 (the bar's range); no -DM
        assertEquals(50f, b.plusDi, 1e-3f);
        assertEquals(0f, b.minusDi, 0f);
        assertEquals(100f, b.volumeRatio, 1e-3f);
        BarSeries down = calculate(closes(line(20, 30f, -1f)), 4);
        assertTrue(down.bars.get(19).minusDi > down.bars.get(19).plusDi);
        assertEquals(0f, up.bars.get(0).plusDi, 0f);
    }

    @Test
    public void sarTrailsUnderARiseAndTurnsAboveOnABreak() {
        float[] p = line(30, 10f, 0.5f);
        // After a rise of 0.5 a bar to 24, the last close breaks down to 12.
        p[29] = 12f;
        BarSeries s = calculate(closes(p), 5);
        for (int i = 2; i < 29; i++) assertTrue(s.bars.get(i).turnoverRate < s.bars.get(i).low);
        assertTrue(s.bars.get(29).turnoverRate > s.bars.get(29).close);
    }

    @Test
    public void bollingerBandsAreTwoDeviationsAroundTheMean() {
        DailyBar b = calculate(closes(line(20, 1f, 1f)), 6).bars.get(19);
        // Closes 1..20 have mean 10.5. Their squared deviations sum to 665, and 665/19 = 35, so
        // the band uses the n-1 variance.
        float deviation = (float) Math.sqrt(35);
        assertEquals(10.5f, b.ma5, 1e-4f);
        assertEquals(10.5f + 2 * deviation, b.amplitude, 1e-3f);
        assertEquals(10.5f - 2 * deviation, b.ma10, 1e-3f);
        assertEquals(0f, calculate(closes(line(19, 1f, 1f)), 6).bars.get(18).ma5, 0f);
    }

    @Test
    public void kdjStartsAtFiftyAndFollowsTheRsv() {
        BarSeries s = closes(line(10, 15f, 0f));
        for (DailyBar b : s.bars) {
            b.high = 20f;
            b.low = 10f;
        }
        // Every bar spans 10 to 20. Closes of 15 give an RSV of 50, so K and D stay at 50 until
        // bar 9. There K = 2/3*50 + 1/3*80 = 60, D = 2/3*50 + 1/3*60 = 160/3, and J = 3K - 2D.
        s.bars.get(9).close = 18f; // RSV 80
        calculate(s, 7);
        DailyBar b = s.bars.get(9);
        assertEquals(60f, b.ma20, 1e-3f);
        assertEquals(160f / 3, b.ma60, 1e-3f);
        assertEquals(180f - 320f / 3, b.ma120, 1e-3f);
        assertEquals(50f, s.bars.get(8).ma20, 0f);
        // Bar 8 is the first with a full 9-bar window; before it the fields stay zero.
        assertEquals(0f, s.bars.get(7).ma20, 0f);
    }

    /** The rule group's indicators and rule over the bars; the bars that got a mark. */
    private static String apply(BarSeries s, int group, int rule) {
        IndicatorConfig config = new IndicatorConfig(null);
        config.startIndex = group;
        config.endIndex = rule;
        // Unlike calculate, this path does not use pairIndices: the group in startIndex and the
        // rule in endIndex decide what is computed and marked.
        TrendIndicators.getInstance().apply(s, config);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.bars.size(); i++) {
            if (s.bars.get(i).status != 0) out.append(out.length() == 0 ? "" : " ").append(i).append(':').append(s.bars.get(i).status);
        }
        return out.toString();
    }

    @Test
    public void rulesReadWhatTheirIndicatorsWrite() {
        // the close back over its 30-day average
        float[] p = line(160, 10f, 0f);
        for (int i = 150; i < 155; i++) p[i] = 9f;
        for (int i = 155; i < 160; i++) p[i] = 11f;
        // The dip to 9 barely moves the 30-bar average from about 10, so the return to 11 at bar
        // 155 crosses it.
        assertEquals("155:1", apply(closes(p), 1, 3));
        // a fall that turns into a rise: DIF over zero, then +DI over -DI
        float[] v = new float[160];
        // Closes fall 0.2 a bar until bar 152, where they reach 69.6, then rise 2 a bar.
        for (int i = 0; i < 160; i++) v[i] = i < 152 ? 100f - 0.2f * i : 100f - 0.2f * 152 + 2f * (i - 152);
        String macd = apply(closes(v), 2, 3);
        // The EMAs lag, so the test accepts the MACD buy on any bar from 153 to 158.
        assertTrue(macd, macd.matches("15[3-8]:1"));
        BarSeries dmi = closes(v);
        assertEquals("153:1", apply(dmi, 4, 1));
        assertTrue(dmi.bars.get(153).plusDi > dmi.bars.get(153).minusDi && dmi.bars.get(152).plusDi < dmi.bars.get(152).minusDi);
        // a drop through the lower Bollinger band (ma10) while the bands widen
        float[] w = new float[160];
        // Closes alternating between 10 and 10.2 keep the bands narrow. The drop to 8 at bar 155
        // then falls below the lower band as the bands widen, and the rule marks the bar after.
        for (int i = 0; i < 160; i++) w[i] = i % 2 == 0 ? 10f : 10.2f;
        w[155] = 8f;
        assertEquals("156:-1", apply(closes(w), 6, 1));
    }
}
