package app.indicator;

import static org.junit.Assert.assertEquals;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.junit.Test;

import app.chart.data.BarSeries;
import app.chart.data.DailyBar;

/**
 * The buy (1) and sell (-1) marks of each rule, on 160 bars (rules scan from bar 150), read from
 * the fields the indicators write: each rule once where it marks and once where it does not.
 */
public class SignalRulesTest {

    private static final int N = 160;

    /** Flat bars: open = close = 10, high 10.5, low 9.5, volume 1000. */
    private static BarSeries flat() {
        BarSeries s = new BarSeries();
        for (int i = 0; i < N; i++) {
            DailyBar b = new DailyBar();
            b.open = b.close = 10f;
            b.high = 10.5f;
            b.low = 9.5f;
            b.volume = 1000f;
            s.bars.add(b);
        }
        return s;
    }

    /** Flat bars with base applied to all, then field set to before up to bar 152 and after from bar 153. */
    private static BarSeries step(Consumer<DailyBar> base, BiConsumer<DailyBar, Float> field, float before, float after) {
        BarSeries s = flat();
        for (int i = 0; i < N; i++) {
            base.accept(s.bars.get(i));
            field.accept(s.bars.get(i), i <= 152 ? before : after);
        }
        return s;
    }

    private static BarSeries step(BiConsumer<DailyBar, Float> field, float before, float after) {
        return step(b -> { }, field, before, after);
    }

    /** Flat bars whose field is base except at the given bars. */
    private static BarSeries spikes(BiConsumer<DailyBar, Float> field, float base, int i1, float v1, int i2, float v2) {
        BarSeries s = flat();
        for (int i = 0; i < N; i++) field.accept(s.bars.get(i), i == i1 ? v1 : i == i2 ? v2 : base);
        return s;
    }

    private static BarSeries candle(BarSeries s, int i, float open, float close, float high, float low) {
        DailyBar b = s.bars.get(i);
        b.open = open;
        b.close = close;
        b.high = high;
        b.low = low;
        return s;
    }

    private static String marks(BarSeries s, int group, int rule) {
        return marks(s, group, rule, -1);
    }

    /** Applies one rule and lists its marks as "bar:status". */
    private static String marks(BarSeries s, int group, int rule, int entry) {
        IndicatorConfig config = new IndicatorConfig(null);
        config.startIndex = group;
        config.endIndex = rule;
        config.pivotIndex = entry;
        new SignalRules().applyRule(s, config);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.bars.size(); i++) {
            if (s.bars.get(i).status != 0) out.append(out.length() == 0 ? "" : " ").append(i).append(':').append(s.bars.get(i).status);
        }
        return out.toString();
    }

    @Test
    public void exitRulesMarkTheFirstBarThatLeavesThePosition() {
        // 1: a close under 93% of the entry open
        assertEquals("155:-1", marks(candle(flat(), 155, 10f, 9.2f, 10f, 9.1f), 0, 1, 150));
        assertEquals("", marks(candle(flat(), 155, 10f, 9.4f, 10f, 9.3f), 0, 1, 150));
        // 2: a close under the entry's low, unless an older swing low lies lower
        assertEquals("155:-1", marks(candle(flat(), 155, 10f, 9.4f, 10f, 9.3f), 0, 2, 150));
        assertEquals("", marks(candle(candle(flat(), 155, 10f, 9.4f, 10f, 9.3f), 140, 10f, 10f, 10.5f, 9f), 0, 2, 150));
        // 3: a close under the entry's line (dif) after entering above it
        BarSeries under = flat();
        for (int i = 0; i < N; i++) under.bars.get(i).dif = i < 155 ? 9f : 10.5f;
        assertEquals("155:-1", marks(under, 0, 3, 150));
        assertEquals("", marks(step((b, v) -> b.dif = v, 9f, 9f), 0, 3, 150));
        // 4: a fall of over 5% on 1.3 times the 60-bar volume
        BarSeries spike = candle(flat(), 155, 10f, 9.4f, 10f, 9.3f);
        spike.bars.get(155).volume = 1500f;
        assertEquals("155:-1", marks(spike, 0, 4, 150));
        spike = candle(flat(), 155, 10f, 9.4f, 10f, 9.3f);
        spike.bars.get(155).volume = 1200f;
        assertEquals("", marks(spike, 0, 4, 150));
        // 5: a close over 125% of the entry open
        assertEquals("155:-1", marks(candle(flat(), 155, 12f, 12.6f, 12.7f, 12f), 0, 5, 150));
        assertEquals("", marks(candle(flat(), 155, 12f, 12.4f, 12.5f, 12f), 0, 5, 150));
        // 6: the first bar that fails to raise the body midpoint once it is over 10% up
        BarSeries plateau = candle(candle(candle(flat(), 151, 10f, 11f, 11f, 10f), 152, 11f, 12f, 12f, 11f), 153, 11.2f, 11.2f, 11.3f, 11.1f);
        assertEquals("153:-1", marks(plateau, 0, 6, 150));
        assertEquals("", marks(candle(candle(flat(), 151, 10f, 11f, 11f, 10f), 152, 10.6f, 11f, 11f, 10.5f), 0, 6, 150));
    }

    @Test
    public void theVolumeExitAfterAnEarlyEntryTestsOnlyBarsWithSixtyBarsBehind() {
        BarSeries s = candle(candle(flat(), 20, 10f, 9.4f, 10f, 9.3f), 80, 10f, 9.4f, 10f, 9.3f);
        s.bars.get(20).volume = s.bars.get(80).volume = 1500f;
        assertEquals("80:-1", marks(s, 0, 4, 10));
    }

    @Test
    public void priceRulesMarkTheBarWhereTheCloseOrAverageCrosses() {
        // 1..3: the close over MA10 (dea), MA20 (macd), MA30 (kValue)
        assertEquals("153:1", marks(step((b, v) -> b.dea = v, 11f, 9f), 1, 1));
        assertEquals("", marks(step((b, v) -> b.dea = v, 9f, 9f), 1, 1));
        assertEquals("153:1", marks(step((b, v) -> b.macd = v, 11f, 9f), 1, 2));
        assertEquals("", marks(step((b, v) -> b.macd = v, 9f, 9f), 1, 2));
        assertEquals("153:1", marks(step((b, v) -> b.kValue = v, 11f, 9f), 1, 3));
        assertEquals("", marks(step((b, v) -> b.kValue = v, 9f, 9f), 1, 3));
        // 4..6: the short average over the long one: dif/dea, dea/macd, dea/kValue
        assertEquals("153:1", marks(step(b -> b.dea = 10f, (b, v) -> b.dif = v, 9f, 11f), 1, 4));
        assertEquals("", marks(step(b -> b.dea = 10f, (b, v) -> b.dif = v, 11f, 11f), 1, 4));
        assertEquals("153:1", marks(step(b -> b.macd = 10f, (b, v) -> b.dea = v, 9f, 11f), 1, 5));
        assertEquals("", marks(step(b -> b.macd = 10f, (b, v) -> b.dea = v, 11f, 11f), 1, 5));
        assertEquals("153:1", marks(step(b -> b.kValue = 10f, (b, v) -> b.dea = v, 9f, 11f), 1, 6));
        assertEquals("", marks(step(b -> b.kValue = 10f, (b, v) -> b.dea = v, 11f, 11f), 1, 6));
    }

    @Test
    public void macdRulesReadDifSignalAndHistogram() {
        // 1, 3: DIF (jValue) over its signal line, and over zero
        assertEquals("153:1", marks(step((b, v) -> b.jValue = v, -1f, 1f), 2, 1));
        assertEquals("", marks(step((b, v) -> b.jValue = v, 1f, 1f), 2, 1));
        assertEquals("153:1", marks(step((b, v) -> b.jValue = v, -1f, 1f), 2, 3));
        assertEquals("", marks(step((b, v) -> b.jValue = v, 1f, 1f), 2, 3));
        // 4: a lower DIF peak on a higher close sells after it
        assertEquals("158:-1", marks(candle(spikes((b, v) -> b.jValue = v, 0f, 151, 2f, 157, 1f), 157, 10f, 12f, 12f, 10f), 2, 4));
        assertEquals("", marks(candle(spikes((b, v) -> b.jValue = v, 0f, 151, 2f, 157, 3f), 157, 10f, 12f, 12f, 10f), 2, 4));
        // 5: the highest histogram bar of 25 sells the next bar
        assertEquals("153:-1", marks(spikes((b, v) -> b.macdHistogram = v, 0f, 152, 1f, -1, 0f), 2, 5));
        assertEquals("", marks(spikes((b, v) -> b.macdHistogram = v, 0f, 152, 1f, 140, 2f), 2, 5));
        // 6: a lower histogram peak on a higher close
        assertEquals("158:-1", marks(candle(spikes((b, v) -> b.macdHistogram = v, 0f, 151, 2f, 157, 1f), 157, 10f, 12f, 12f, 10f), 2, 6));
        assertEquals("", marks(candle(spikes((b, v) -> b.macdHistogram = v, 0f, 151, 2f, 157, 3f), 157, 10f, 12f, 12f, 10f), 2, 6));
    }

    @Test
    public void rsiRulesMarkTheReturnFromOversold() {
        assertEquals("153:1", marks(step((b, v) -> b.rsi6 = v, 20f, 40f), 3, 1));
        assertEquals("", marks(step((b, v) -> b.rsi6 = v, 40f, 40f), 3, 1));
        assertEquals("153:1", marks(step((b, v) -> b.rsi6 = v, 20f, 40f), 3, 2));
        assertEquals("", marks(step((b, v) -> b.rsi6 = v, 40f, 40f), 3, 2));
        // 3: a lower smoothed RSI peak on a higher close
        assertEquals("158:-1", marks(candle(spikes((b, v) -> b.rsi6 = v, 50f, 151, 80f, 157, 65f), 157, 10f, 12f, 12f, 10f), 3, 3));
        assertEquals("", marks(candle(spikes((b, v) -> b.rsi6 = v, 50f, 151, 80f, 157, 95f), 157, 10f, 12f, 12f, 10f), 3, 3));
    }

    @Test
    public void dmiRulesReadPlusAndMinusDi() {
        Consumer<DailyBar> minus20 = b -> b.minusDi = 20f;
        assertEquals("153:1", marks(step(minus20, (b, v) -> b.plusDi = v, 10f, 30f), 4, 1));
        assertEquals("", marks(step(minus20, (b, v) -> b.plusDi = v, 30f, 30f), 4, 1));
        // 2: the same cross, only while ADX (volumeRatio) is over 25
        assertEquals("153:1", marks(step(minus20.andThen(b -> b.volumeRatio = 30f), (b, v) -> b.plusDi = v, 10f, 30f), 4, 2));
        assertEquals("", marks(step(minus20.andThen(b -> b.volumeRatio = 20f), (b, v) -> b.plusDi = v, 10f, 30f), 4, 2));
        // 3: an ADX peak over 50 in a rising trend sells
        assertEquals("153:-1", marks(adxPeak(60f), 4, 3));
        assertEquals("", marks(adxPeak(45f), 4, 3));
        // 5: the widest +DI lead of 15 bars, with ADX over 50
        assertEquals("153:-1", marks(lead(60f), 4, 5));
        assertEquals("", marks(lead(40f), 4, 5));
        // 6: +DI over 50 with -DI under 10
        assertEquals("153:-1", marks(zone(5f), 4, 6));
        assertEquals("", marks(zone(15f), 4, 6));
    }

    /** A rising trend (+DI over -DI, dif up at 152) with an ADX of 40 that reaches peak at bar 152. */
    private static BarSeries adxPeak(float peak) {
        BarSeries s = spikes((b, v) -> b.volumeRatio = v, 40f, 152, peak, -1, 0f);
        for (DailyBar b : s.bars) {
            b.plusDi = 30f;
            b.minusDi = 10f;
            b.dif = 1f;
        }
        s.bars.get(152).dif = 2f;
        return s;
    }

    /** +DI leading -DI by 10, by 30 at bar 152, at the given ADX. */
    private static BarSeries lead(float adx) {
        BarSeries s = spikes((b, v) -> b.plusDi = v, 20f, 152, 40f, -1, 0f);
        for (DailyBar b : s.bars) {
            b.minusDi = 10f;
            b.volumeRatio = adx;
        }
        return s;
    }

    /** Both DIs at 20, with +DI 60 and the given -DI at bar 152. */
    private static BarSeries zone(float minusDi) {
        BarSeries s = flat();
        for (DailyBar b : s.bars) b.plusDi = b.minusDi = 20f;
        s.bars.get(152).plusDi = 60f;
        s.bars.get(152).minusDi = minusDi;
        return s;
    }

    @Test
    public void sarRulesMarkTheSarCrossingTheClose() {
        assertEquals("154:-1", marks(step((b, v) -> b.turnoverRate = v, 9f, 11f), 5, 1));
        assertEquals("", marks(step((b, v) -> b.turnoverRate = v, 9f, 9f), 5, 1));
        // 4: each side change one bar ahead, after a short run; a long flat run does not turn
        assertEquals("153:-1 154:1", marks(spikes((b, v) -> b.turnoverRate = v, 9f, 153, 11f, -1, 0f), 5, 4));
        BarSeries longRun = flat();
        for (int i = 0; i < N; i++) longRun.bars.get(i).turnoverRate = i < 156 ? 9f : 11f;
        assertEquals("", marks(longRun, 5, 4));
        // 5: the cross, only while ADX is over 25
        assertEquals("154:-1", marks(step(b -> b.volumeRatio = 30f, (b, v) -> b.turnoverRate = v, 9f, 11f), 5, 5));
        assertEquals("", marks(step(b -> b.volumeRatio = 20f, (b, v) -> b.turnoverRate = v, 9f, 11f), 5, 5));
        // 6: DIF over its signal line buys while the SAR stays under the close
        assertEquals("154:1", marks(step(b -> b.turnoverRate = 9f, (b, v) -> b.jValue = v, -1f, 1f), 5, 6));
        assertEquals("", marks(step(b -> b.turnoverRate = 9f, (b, v) -> b.jValue = v, 1f, 1f), 5, 6));
    }

    @Test
    public void bollingerRulesReadTheMiddleUpperAndLowerBands() {
        // 1: the close over the upper band (amplitude) while the bands (amplitude - ma10) widen
        assertEquals("154:1", marks(step(b -> { }, (b, v) -> { b.amplitude = v < 0 ? 11f : 9.9f; b.ma10 = v < 0 ? 9f : 7f; }, -1f, 1f), 6, 1));
        assertEquals("", marks(step(b -> { }, (b, v) -> { b.amplitude = v < 0 ? 11f : 9.9f; b.ma10 = v < 0 ? 9f : 8f; }, -1f, 1f), 6, 1));
        // 3: the close over the middle band (ma5)
        assertEquals("154:1", marks(step((b, v) -> b.ma5 = v, 11f, 9f), 6, 3));
        assertEquals("", marks(step((b, v) -> b.ma5 = v, 9f, 9f), 6, 3));
        // 5, 6: a second cross over (under) the middle band after a dip inside the bands
        assertEquals("157:1", marks(middle(11f, 9f, 20f), 6, 5));
        assertEquals("", marks(middle(11f, 9f, 9.5f), 6, 5));
        assertEquals("157:-1", marks(middle(9f, 11f, 20f), 6, 6));
        assertEquals("", marks(middle(9f, 11f, 9.5f), 6, 6));
    }

    /** The middle band at away, crossed to toward at bars 151 and 157; the upper band at 153 is upper153. */
    private static BarSeries middle(float away, float toward, float upper153) {
        BarSeries s = flat();
        for (int i = 0; i < N; i++) {
            DailyBar b = s.bars.get(i);
            b.ma5 = i == 151 || i >= 157 ? toward : away;
            b.amplitude = i == 153 ? upper153 : 20f;
            b.ma10 = 0f;
        }
        return s;
    }

    @Test
    public void kdjRulesReadKDAndJ() {
        assertEquals("153:1", marks(spikes((b, v) -> b.ma60 = v, 50f, 152, 40f, -1, 0f), 7, 1));
        assertEquals("", marks(spikes((b, v) -> b.ma60 = v, 50f, -1, 0f, -1, 0f), 7, 1));
        assertEquals("154:1", marks(step(b -> b.ma60 = 50f, (b, v) -> b.ma20 = v, 40f, 60f), 7, 2));
        assertEquals("", marks(step(b -> b.ma60 = 50f, (b, v) -> b.ma20 = v, 60f, 60f), 7, 2));
        assertEquals("154:1", marks(step((b, v) -> b.ma60 = v, 10f, 30f), 7, 3));
        assertEquals("", marks(step((b, v) -> b.ma60 = v, 30f, 30f), 7, 3));
        assertEquals("154:1", marks(step((b, v) -> b.ma120 = v, 5f, 15f), 7, 4));
        assertEquals("", marks(step((b, v) -> b.ma120 = v, 15f, 15f), 7, 4));
        // 5: a lower D peak on a higher close; 6: a higher K trough on a lower close
        assertEquals("158:-1", marks(candle(spikes((b, v) -> b.ma60 = v, 50f, 151, 80f, 157, 70f), 157, 10f, 12f, 12f, 10f), 7, 5));
        assertEquals("", marks(candle(spikes((b, v) -> b.ma60 = v, 50f, 151, 80f, 157, 90f), 157, 10f, 12f, 12f, 10f), 7, 5));
        assertEquals("158:1", marks(candle(spikes((b, v) -> b.ma20 = v, 50f, 151, 20f, 157, 30f), 157, 10f, 8f, 10f, 8f), 7, 6));
        assertEquals("", marks(candle(spikes((b, v) -> b.ma20 = v, 50f, 151, 20f, 157, 10f), 157, 10f, 8f, 10f, 8f), 7, 6));
    }

    @Test
    public void candleRulesMarkTheBarAfterThePattern() {
        // 1: an up bar engulfing a down bar near the 21-bar low; 2: the mirror near the high
        assertEquals("153:1", marks(candle(candle(flat(), 151, 10f, 9.6f, 10.1f, 9.5f), 152, 9.5f, 10.2f, 10.3f, 9.4f), 8, 1));
        assertEquals("", marks(candle(candle(flat(), 151, 10f, 9.6f, 10.1f, 9.5f), 152, 9.5f, 9.9f, 10f, 9.4f), 8, 1));
        assertEquals("153:-1", marks(candle(candle(flat(), 151, 10f, 10.4f, 10.5f, 9.9f), 152, 10.5f, 9.8f, 10.6f, 9.7f), 8, 2));
        assertEquals("", marks(candle(candle(flat(), 151, 10f, 10.4f, 10.5f, 9.9f), 152, 10.5f, 10.1f, 10.6f, 10f), 8, 2));
        // 3: a hammer at the 20-bar low; 4: a shooting star at the 20-bar high
        assertEquals("153:1", marks(candle(flat(), 152, 9.9f, 10f, 10.05f, 9f), 8, 3));
        assertEquals("", marks(candle(flat(), 152, 9.9f, 10f, 10.05f, 9.6f), 8, 3));
        assertEquals("153:-1", marks(candle(flat(), 152, 10.1f, 10f, 11f, 9.98f), 8, 4));
        assertEquals("", marks(candle(flat(), 152, 10.1f, 10f, 10.4f, 9.98f), 8, 4));
        // 5: a low body under both neighbours at the low, then a rise; 6: the mirror at the high
        assertEquals("153:1", marks(candle(candle(flat(), 152, 9.7f, 9.6f, 9.75f, 9.2f), 153, 9.8f, 10.1f, 10.2f, 9.8f), 8, 5));
        assertEquals("", marks(candle(candle(flat(), 152, 9.7f, 9.6f, 9.75f, 9.2f), 153, 9.65f, 10.1f, 10.2f, 9.6f), 8, 5));
        assertEquals("153:-1", marks(candle(candle(flat(), 152, 10.3f, 10.4f, 10.8f, 10.2f), 153, 10.2f, 9.9f, 10.25f, 9.8f), 8, 6));
        assertEquals("", marks(candle(candle(flat(), 152, 10.3f, 10.4f, 10.8f, 10.2f), 153, 10.35f, 9.9f, 10.4f, 9.8f), 8, 6));
    }
}
