package app.indicator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.chart.data.BarSeries;
import app.chart.data.DailyBar;

/**
 * The signal and the statistics of the quote screen's analysis tab. A negative flag holds the
 * stock, a positive one stays in cash.
 */
public class TrendAnalyzerTest {

    private static BarSeries flagged(int... flags) {
        BarSeries s = new BarSeries();
        for (int i = 0; i < flags.length; i++) {
            DailyBar b = new DailyBar();
            b.date = "2025/06/" + (10 + i);
            b.open = 10f + i;
            b.close = 10.5f + i;
            b.flag = flags[i];
            s.bars.add(b);
        }
        return s;
    }

    @Test
    public void theSignalIsConfirmedOnATurnAndPotentialOtherwise() {
        TrendAnalyzer analyzer = new TrendAnalyzer();
        assertEquals(-1, analyzer.classifyTrend(flagged(-1, -1, -1, 1).bars));   // 卖出
        assertEquals(1, analyzer.classifyTrend(flagged(1, 1, 1, -1).bars));      // 买入
        assertEquals(-2, analyzer.classifyTrend(flagged(1, 1, 1, 1).bars));      // 持币
        assertEquals(2, analyzer.classifyTrend(flagged(-1, -1, -1, -1).bars));   // 持股
        assertEquals(1, analyzer.classifyTrend(flagged(1, 1, -1, 0).bars));      // a flagless day reads the two before
        assertEquals(0, analyzer.classifyTrend(flagged(1, -1, 1).bars));         // too few days
    }

    @Test
    public void aHeldSegmentRunsFromTheDayAfterTheBuyToTheDayAfterTheSell() {
        TrendAnalyzer analyzer = new TrendAnalyzer();
        // buy on the turn at bar 2 (entered at bar 3's open), sell on the turn at bar 5 (bar 6's open)
        analyzer.analyze(flagged(1, 1, -1, -1, -1, 1, 1, 1), 240);
        assertEquals((16f - 13f) / 13f, analyzer.getPeriod(), 1e-6f);
        assertEquals(analyzer.getPeriod(), analyzer.getNearRise(), 1e-6f);
        assertEquals(-2, analyzer.getTrendFlag());
        assertEquals((17.5f - 10f) / 10f, analyzer.getLastRise(), 1e-6f);

        TrendAnalyzer cash = new TrendAnalyzer();
        cash.analyze(flagged(1, 1, 1, 1, 1), 240);
        assertEquals(0f, cash.getPeriod(), 0f);
        assertEquals(5, cash.getPoints().size());
    }

    @Test
    public void aSingleBarGivesOnePoint() {
        TrendAnalyzer analyzer = new TrendAnalyzer();
        analyzer.analyze(flagged(-1), 240);
        assertEquals(1, analyzer.getPoints().size());
    }

    @Test
    public void aBuyTurnOnTheSecondToLastBarCountsTheLastDayOnce() {
        TrendAnalyzer analyzer = new TrendAnalyzer();
        // buy on the turn at bar 3, entered at bar 4's open and held to its close
        analyzer.analyze(flagged(1, 1, 1, -1, 1), 240);
        assertEquals(5, analyzer.getPoints().size());
        assertEquals(100000 * (1 + (14.5f - 14f) / 14f), analyzer.getPoints().get(4).rise, 0.01f);
    }
}
