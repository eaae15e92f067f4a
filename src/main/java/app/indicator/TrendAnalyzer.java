/*
 * Analyzes the buy and sell flags on a series of daily bars. analyze picks a look-back start with
 * findTurnIndex and passes that index to buildPoints, which builds an equity curve, and to
 * collectSegments, which finds spans between flag reversals whose returns analyze then compounds.
 * classifyTrend reads only the last bars. Results live in public fields that each analyze call
 * overwrites, except the segment statistics, which keep their earlier values when no segment is
 * found.
 */
package app.indicator;

import java.util.ArrayList;

import app.chart.data.BarSeries;
import app.chart.data.DailyBar;
import app.chart.data.Segment;
import app.chart.data.TrendPoint;

public class TrendAnalyzer {
    /**
     * highRise and lowRise hold the largest and smallest segment returns as fractions, not
     * percentages.
     */
    public float highRise;// 阶段最大涨幅
    public float lowRise;// 阶段最大跌幅
    /**
     * Fraction from the start bar's open to the newest close.
     */
    public float lastRise;// 最新单元涨幅
    public float nearRise;// 最近区段涨幅
    /**
     * Code from classifyTrend: 1 or -1 for a confirmed switch, 2 or -2 for a potential one, and 0
     * for too few bars.
     */
    public int trendFlag;// 趋势标识
    public float period;// 区段累计涨幅
    public ArrayList<TrendPoint> points = new ArrayList<>();// 阶段涨跌点集

    // 根据最后几日的标识计算趋势标识
    public final int classifyTrend(ArrayList<DailyBar> bars) {
        int size = bars.size();
        // Requires more than three bars even though only the last three are read; three or fewer
        // give 0.
        if (size > 3) {
            DailyBar current = bars.get(size - 1);
            DailyBar previous = bars.get(size - 2);
            DailyBar previous2 = bars.get(size - 3);

            // 最新一日有标识
            if (current.flag != 0) {
                if (previous.flag < 0 && current.flag > 0) {
                    return -1; // 确认卖点
                } else if (previous.flag > 0 && current.flag < 0) {
                    return 1; // 确认买点
                } else if (current.flag > 0) {
                    return -2; // 潜在卖点
                } else {
                    return 2; // 潜在买点
                }
            } else { // 最新一日无标识，以前两日判断
                // The same test shifted one bar back: flags +1, -1, 0 give 1, and a zero previous
                // flag falls through to 2.
                if (previous2.flag < 0 && previous.flag > 0) {
                    return -1; // 确认卖点
                } else if (previous2.flag > 0 && previous.flag < 0) {
                    return 1; // 确认买点
                } else if (previous.flag > 0) {
                    return -2; // 潜在卖点
                } else {
                    return 2; // 潜在买点
                }
            }
        } else {
            return 0; // 数据不足
        }
    }

    /**
     * Counts retrievedDays back from the end, so 10 bars and 3 days start at index 7. A positive
     * flag there is returned as is. Otherwise it walks back to the nearest positive bar that is
     * directly followed by a negative one. Returns 0 when retrievedDays is not below the size or
     * no such pair is found. retrievedDays must be at least 1, or the first get runs past the end.
     */
    public final int findTurnIndex(int retrievedDays, ArrayList<DailyBar> bars) {
        int size = bars.size();
        if (retrievedDays < size) {
            int index = size - retrievedDays;
            // 回查起点标识为正则直接作为起点，否则向前查找标识由正转负的位置
            if (bars.get(index).flag > 0) {
                return index;
            } else {
                while (index > 0) {
                    DailyBar current = bars.get(index);
                    DailyBar previous = bars.get(index - 1);

                    if (current.flag < 0 && previous.flag > 0) {
                        // The pre-decrement returns the index of the positive bar just before the
                        // change.
                        return --index;// 返回上一个点
                    }
                    index--;
                }
            }
        }
        return 0;
    }

    public float getHighRise() {
        return highRise;
    }

    public float getLowRise() {
        return lowRise;
    }

    public float getLastRise() {
        return lastRise;
    }

    public float getNearRise() {
        return nearRise;
    }

    public int getTrendFlag() {
        return trendFlag;
    }

    public float getPeriod() {
        return period;
    }

    public ArrayList<TrendPoint> getPoints() {
        return points;
    }

    /**
     * Builds an equity curve from a notional 100000. Each step multiplies by 1 plus a percentage
     * move: close 10 to 10.5 turns 100000 into 105000. The last-day step is skipped when the last
     * bar is already a point, so a single bar is enough.
     */
    public final void buildPoints(int turnIndex, ArrayList<DailyBar> bars) {
        points.clear();
        DailyBar turnBar = bars.get(turnIndex);
        float rise = 100000;
        // newDate：当前是否处于标识为负的区间
        boolean newDate;
        String lastDate;
        // A negative start flag means the curve begins inside a negative stretch, so the start
        // day's own open-to-close move counts.
        if (turnBar.flag < 0) {
            // 起点标识为负，计入起点当日开盘到收盘的涨幅
            rise = rise + rise * ((turnBar.close - turnBar.open) / turnBar.open);
            newDate = true;
            // 添加起点
            TrendPoint point = new TrendPoint();
            point.label = turnBar.date;
            point.price = turnBar.close;
            point.rise = rise;
            points.add(point);
            lastDate = point.label;
            System.out.println("++++" + point.label + "  :  " + point.rise + "   ," + point.price);
        } else {
            newDate = false;
            // 添加起点
            TrendPoint point = new TrendPoint();
            point.label = turnBar.date;
            point.rise = rise;
            point.price = turnBar.close;
            points.add(point);
            lastDate = point.label;
            System.out.println("++++" + point.label + "  :  " + point.rise + "   ," + point.price);
        }
        int size = bars.size();
        // Stops one bar short because each step reads the next bar; the last bar is handled after
        // the loop.
        for (int i = turnIndex + 1; i < size - 1; i++) {
            DailyBar previousBar = bars.get(i - 1);
            DailyBar currentBar = bars.get(i);
            DailyBar nextBar = bars.get(i + 1);

            TrendPoint node = new TrendPoint();
            node.label = currentBar.date;
            node.price = currentBar.close;
            // newDate is true during a negative-flag stretch, where every day compounds close to
            // close. In a positive stretch the value stays flat.
            if (newDate) {
                // 标识由负转正
                if (previousBar.flag < 0 && currentBar.flag > 0) {
                    // 1、按收盘价更新涨幅并添加
                    if (!node.label.equalsIgnoreCase(lastDate)) {
                        rise = rise + rise * ((currentBar.close - previousBar.close) / previousBar.close);
                        node.rise = rise;
                        points.add(node);
                        System.out.println("----" + node.label + "  :  " + node.rise + "   ," + node.price);
                    }

                    // 2、以次日开盘价计算涨幅
                    node = new TrendPoint();
                    node.label = nextBar.date;
                    node.price = nextBar.close;
                    rise = rise + rise * ((nextBar.open - currentBar.close) / currentBar.close);
                    newDate = false;
                } else if (currentBar.date.equalsIgnoreCase(lastDate)) {
                    // 日期与上一个点相同，跳过
                    continue;
                } else {
                    rise = rise + rise * ((currentBar.close - previousBar.close) / previousBar.close);
                }
            } else {
                // 标识由正转负
                if (previousBar.flag > 0 && currentBar.flag < 0) {
                    // 1、涨幅不变，添加
                    if (!node.label.equalsIgnoreCase(lastDate)) {
                        node.rise = rise;
                        points.add(node);
                        System.out.println("====" + node.label + "  :  " + node.rise + "   ," + node.price);
                    }

                    // 2、以次日开盘到收盘计算涨幅
                    node = new TrendPoint();
                    node.label = nextBar.date;
                    node.price = nextBar.close;
                    rise = rise + rise * ((nextBar.close - nextBar.open) / nextBar.open);
                    newDate = true;
                } else {
                    // 日期与上一个点相同，跳过
                    if (currentBar.date.equalsIgnoreCase(lastDate)) {
                        continue;
                    }
                }
            }
            node.rise = rise;
            points.add(node);
            lastDate = node.label;
            System.out.println("@@@@" + node.label + "  :  " + node.rise + "   ," + node.price);
        }

        // 最后一天：前一日标识为负时按收盘价计算涨幅
        if (bars.get(size - 1).date.equalsIgnoreCase(lastDate)) {
            return;
        }
        DailyBar preBar = bars.get(size - 2);
        DailyBar currentBar = bars.get(size - 1);
        TrendPoint node = new TrendPoint();
        node.label = currentBar.date;
        node.price = currentBar.close;
        // The final day counts only when the day before lies in a negative stretch, judged by its
        // flag alone.
        if (preBar.flag < 0) {
            rise = rise + rise * ((currentBar.close - preBar.close) / preBar.close);
        }

        node.rise = rise;
        points.add(node);
        System.out.println("====" + node.label + "  :  " + node.rise + "   ," + node.price);
    }

    /**
     * Walks consecutive triples of bars from turnIndex. A positive-to-negative flag change on the
     * first two bars opens a segment at the third bar. A negative-to-positive change ends the
     * current segment at the third bar and adds it. A negative flag at turnIndex opens a segment
     * at that bar itself.
     */
    public final ArrayList<Segment> collectSegments(int turnIndex, ArrayList<DailyBar> bars) {
        ArrayList<Segment> segments = new ArrayList<>();
        int size = bars.size();

        // 起点标识为负时，起点即为区段开始
        DailyBar turnBar = bars.get(turnIndex);
        Segment segment = null;
        if (turnBar.flag < 0) {
            segment = new Segment();
            segment.setStart(bars.get(turnIndex));
        }
        int i = turnIndex;
        // Stops at size - 2 so the third bar exists; with fewer than three bars from turnIndex,
        // nothing is scanned.
        while (i < size - 2) {
            DailyBar previousBar = bars.get(i);
            DailyBar currentBar = bars.get(i + 1);
            DailyBar nextBar = bars.get(i + 2);

            if (previousBar.flag > 0 && currentBar.flag < 0) {
                // 开始新的区段
                segment = new Segment();
                segment.setStart(nextBar);
            }

            // The null check ignores a closing change seen before any segment was opened.
            if (previousBar.flag < 0 && currentBar.flag > 0 && segment != null) {
                // 结束区段
                segment.setEnd(nextBar, true);
                segments.add(segment);
            }
            i++;
        }

        // 未结束的区段以最后一天结束
        if (segment != null && !segment.closed) {
            segment.setEnd(bars.get(size - 1), false);
            segments.add(segment);
        }

        return segments;
    }

    public void analyze(BarSeries series, int retrievedDays) {
        // Null or empty input returns with every field unchanged.
        if (series == null) // 数据为空
            return;
        if (series.bars.size() <= 0)
            return;
        // 获取回查起点所在索引
        int turnIndex = findTurnIndex(retrievedDays, series.bars);
        // 构建点集
        buildPoints(turnIndex, series.bars);

        // 获取趋势标识
        trendFlag = classifyTrend(series.bars);

        // 起点开盘价到最新收盘价的涨幅
        DailyBar turnBar = series.bars.get(turnIndex);
        // An open of 10 at the start bar and a last close of 12 give 0.2.
        lastRise = (series.bars.get(series.bars.size() - 1).close - turnBar.open) / turnBar.open;

        // 获取买卖区段
        ArrayList<Segment> segments = collectSegments(turnIndex, series.bars);
        if (segments.size() > 0) {
            Segment lastSegment = segments.get(segments.size() - 1);
            // 收益统计：已结束的区段以结束点开盘价计算，未结束的以收盘价计算
            float endPrice = lastSegment.closed ? lastSegment.end.open : lastSegment.end.close;
            // The last segment's return seeds the maximum and minimum and is kept as nearRise.
            lowRise = highRise = nearRise = (endPrice - lastSegment.start.open) / lastSegment.start.open;

            float value = 100000;
            for (Segment e : segments) {
                float endValue = e.closed ? e.end.open : e.end.close;
                float time = (endValue - e.start.open) / e.start.open;
                highRise = Math.max(highRise, time);
                lowRise = Math.min(lowRise, time);
                // Compounds each return: 0.1 then -0.05 takes 100000 to 110000 and then to 104500,
                // so period is 0.045.
                value += time * value;
            }
            period = (value - 100000) / 100000;
        }

    }

    @Override
    public String toString() {
        return "period=" + period + "; highRise=" + highRise + "; lowRise=" + lowRise + "; nearRise=" + nearRise;
    }
}
