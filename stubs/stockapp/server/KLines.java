package stockapp.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stockapp.server.StandInServer.Reply;
import stockapp.server.Store.Bar;
import stockapp.server.Store.User;

/**
 * Part of the stand-in server (test support, not part of the app): what the quote screens read
 * besides the quotes themselves, computed from the seed bars. A stock's fundamentals (9008, pe and
 * pb from its last close), the stocks whose latest bars move like a stock's chosen window (9002),
 * the K-line patterns (9080) and the stocks whose last bars show one (9090), and the stars users
 * give a pattern (1030 read, 1040 post; one vote per user and target).
 */
final class KLines {

    /** How many of a stock's latest bars 9090 looks through for a pattern. */
    static final int PATTERN_BARS = 10;

    private final Store store;
    private final Map<String, String[]> finance = new LinkedHashMap<>();   // symbol -> seed row
    private final List<String[]> patterns = new ArrayList<>();
    private final Map<String, Integer> votes = new HashMap<>();            // userId:type:targetId -> score

    KLines(Store store) {
        this.store = store;
        try {
            for (String[] f : Store.seed("finance.txt", "\\|")) finance.put(f[0], f);
            patterns.addAll(Store.seed("patterns.txt", "\\|"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Reply handle(String cmd, Map<String, Object> p, User me) {
        switch (cmd) {
            case "9008": return finance(p);
            case "9002": return similar(p);
            case "9080": return patternList(p);
            case "9090": return patternStocks(p);
            case "1030": return voteState(p, me);
            case "1040": return vote(p, me);
            default: return Dispatcher.fail("1", "stand-in server does not serve cmd " + cmd);
        }
    }

    /** 9008: the seed fundamentals of a stock, with pe and pb at its last close. */
    private Reply finance(Map<String, Object> p) {
        String symbol = Dispatcher.s(p, "symbol");
        String[] f = finance.get(symbol);
        Bar last = store.lastBar(symbol);
        if (f == null || last == null) return Dispatcher.fail("1", "暂无该股票的财务数据");
        Map<String, String> sym = store.symbols.get(symbol);
        double totals = Double.parseDouble(f[1]), eps = Double.parseDouble(f[6]), bvps = Double.parseDouble(f[7]);
        return Dispatcher.ok(Dispatcher.map("stockCode", symbol, "stockName", store.name(symbol),
                "totals", f[1], "outstanding", f[2], "totalAssets", f[3], "liquidAssets", f[4], "fixedAssets", f[5],
                "pe", fixed(last.close / eps), "pb", fixed(last.close / bvps), "esp", f[6], "bvps", f[7],
                "reserved", fixed(Double.parseDouble(f[8]) * totals * 10000), "reservedPerShare", f[8],
                "gpr", f[9], "npr", f[10], "rev", f[11], "profit", f[12], "perundp", f[13],
                "undp", fixed(Double.parseDouble(f[13]) * totals * 10000),
                "industry", sym.get("industry"), "area", sym.get("area"),
                "timeToMarket", sym.get("openDate").replace("-", ""), "holders", f[14]));
    }

    /**
     * 9002: the stocks of the same market whose latest "days" closes move most like the
     * symbol's "days" closes up to "startDate" (the window's last day), best first; the similarity
     * is the correlation of the two close series, and stocks that move apart are left out.
     */
    private Reply similar(Map<String, Object> p) {
        String symbol = Dispatcher.s(p, "symbol");
        int days = Dispatcher.s(p, "days").isEmpty() ? 0 : Integer.parseInt(Dispatcher.s(p, "days"));
        int size = Dispatcher.s(p, "pageSize").isEmpty() ? 20 : Integer.parseInt(Dispatcher.s(p, "pageSize"));
        if (days < 3) return Dispatcher.fail("1", "匹配天数需大于等于3天");
        List<Bar> mine = store.barsUpTo(symbol, day(Dispatcher.s(p, "startDate")));
        if (mine.size() < days) return Dispatcher.fail("1", "K线数据不足");
        double[] target = closes(mine.subList(mine.size() - days, mine.size()));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> sym : store.symbols.values()) {
            String other = sym.get("symbol");
            List<Bar> bars = store.barsUpTo(other, 0);
            if (other.equals(symbol) || sym.get("type").equals("1") || bars.size() < days
                    || !store.marketType(other).equals(store.marketType(symbol))) continue;
            double r = correlation(target, closes(bars.subList(bars.size() - days, bars.size())));
            if (r <= 0) continue;
            rows.add(Dispatcher.map("symbol", other, "stockName", sym.get("name"), "similar", String.format(Locale.ROOT, "%.4f", r)));
        }
        rows.sort((a, b) -> Double.compare(Double.parseDouble((String) b.get("similar")), Double.parseDouble((String) a.get("similar"))));
        return Dispatcher.ok(new ArrayList<Object>(rows.subList(0, Math.min(size, rows.size()))));
    }

    /** 9080: the patterns of a market. */
    private Reply patternList(Map<String, Object> p) {
        String market = Dispatcher.s(p, "marketType");
        List<Object> list = new ArrayList<>();
        for (String[] m : patterns) {
            if (!market.isEmpty() && !market.equalsIgnoreCase(m[1])) continue;
            list.add(Dispatcher.map("morphologyId", m[0], "marketType", m[1], "name", m[2], "icon", m[3],
                    "strategy", Dispatcher.map("remark", m[4], "tip", m[5])));
        }
        return Dispatcher.ok(list);
    }

    /** 9090: the stocks whose last PATTERN_BARS bars show the pattern, with their last quote. */
    private Reply patternStocks(Map<String, Object> p) {
        String id = Dispatcher.s(p, "morphologyId");
        String[] pattern = null;
        for (String[] m : patterns) if (m[0].equals(id)) pattern = m;
        if (pattern == null) return Dispatcher.fail("1", "形态不存在");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> sym : store.symbols.values()) {
            String symbol = sym.get("symbol");
            List<Bar> bars = store.barsUpTo(symbol, 0);
            if (sym.get("type").equals("1") || !store.marketType(symbol).equalsIgnoreCase(pattern[1]) || bars.size() < 6) continue;
            boolean shows = false;
            for (int i = Math.max(5, bars.size() - PATTERN_BARS); i < bars.size() && !shows; i++) shows = shows(id, bars, i);
            if (!shows) continue;
            Bar last = bars.get(bars.size() - 1), prev = bars.get(bars.size() - 2);
            list.add(Dispatcher.map("symbol", symbol, "stockName", sym.get("name"),
                    "prvClose", String.valueOf(Math.round(prev.close * 100) / 100.0), "nominal", String.valueOf(Math.round(last.close * 100) / 100.0)));
        }
        return Dispatcher.ok(list);
    }

    /** Whether the bars ending at i show the pattern (i >= 5). */
    static boolean shows(String id, List<Bar> bars, int i) {
        Bar b0 = bars.get(i), b1 = bars.get(i - 1), b2 = bars.get(i - 2);
        switch (id) {
            case "m01": // 红三兵: three rising bars, each closing higher and opening inside the body before
                return up(b2) && up(b1) && up(b0) && b1.close > b2.close && b0.close > b1.close
                        && b1.open >= b2.open && b1.open <= b2.close && b0.open >= b1.open && b0.open <= b1.close;
            case "m02": // 早晨之星: a long falling bar, a small body below it, a rise past its middle
                return !up(b2) && body(b2) > 0.02 * b2.open && body(b1) < body(b2) / 3
                        && Math.max(b1.open, b1.close) < b2.close && up(b0) && b0.close > (b2.open + b2.close) / 2;
            case "m03": // 锤子线: after a fall, a lower shadow at least twice the body and a short upper one
                return b0.close < bars.get(i - 5).close && Math.min(b0.open, b0.close) - b0.low >= 2 * body(b0)
                        && b0.high - Math.max(b0.open, b0.close) <= body(b0) && b0.high > b0.low;
            case "m04": // 看涨吞没: a rising body that covers the falling body before it
                return !up(b1) && body(b1) > 0 && up(b0) && b0.open <= b1.close && b0.close >= b1.open;
            default:
                return false;
        }
    }

    /** 1030: the session user's score for a target (0 when not yet rated). */
    private Reply voteState(Map<String, Object> p, User me) {
        if (me == null) return Dispatcher.timeout();
        Integer score = votes.get(me.userId + ":" + Dispatcher.s(p, "type") + ":" + Dispatcher.s(p, "targetId"));
        return Dispatcher.ok(score == null ? 0 : score);
    }

    /** 1040: the session user's score (1 to 5) for a target; a user rates a target once. */
    private Reply vote(Map<String, Object> p, User me) {
        if (me == null) return Dispatcher.timeout();
        String key = me.userId + ":" + Dispatcher.s(p, "type") + ":" + Dispatcher.s(p, "targetId");
        int score = Dispatcher.s(p, "score").isEmpty() ? 0 : Integer.parseInt(Dispatcher.s(p, "score"));
        if (Dispatcher.s(p, "targetId").isEmpty() || score < 1 || score > 5) return Dispatcher.fail("1", "评分无效");
        if (votes.containsKey(key)) return Dispatcher.fail("1", "您已评价过");
        votes.put(key, score);
        int total = 0, count = 0;
        for (Map.Entry<String, Integer> e : votes.entrySet())
            if (e.getKey().endsWith(":" + Dispatcher.s(p, "type") + ":" + Dispatcher.s(p, "targetId"))) {
                total += e.getValue();
                count++;
            }
        return Dispatcher.ok(Dispatcher.map("result", String.valueOf(score), "count", count, "average", fixed((double) total / count)));
    }

    // ============================================================ helpers

    private static boolean up(Bar b) {
        return b.close > b.open;
    }

    private static double body(Bar b) {
        return Math.abs(b.close - b.open);
    }

    private static double[] closes(List<Bar> bars) {
        double[] c = new double[bars.size()];
        for (int i = 0; i < c.length; i++) c[i] = bars.get(i).close;
        return c;
    }

    /** Pearson correlation of two equally long series; 0 when either is flat. */
    static double correlation(double[] a, double[] b) {
        double ma = 0, mb = 0;
        for (int i = 0; i < a.length; i++) {
            ma += a[i] / a.length;
            mb += b[i] / b.length;
        }
        double cov = 0, va = 0, vb = 0;
        for (int i = 0; i < a.length; i++) {
            cov += (a[i] - ma) * (b[i] - mb);
            va += (a[i] - ma) * (a[i] - ma);
            vb += (b[i] - mb) * (b[i] - mb);
        }
        return va == 0 || vb == 0 ? 0 : cov / Math.sqrt(va * vb);
    }

    /** A day parameter (yyyyMMdd, yyyy-MM-dd or epoch millis) as yyyyMMdd; 0 when empty. */
    private static int day(String value) {
        String d = value.replaceAll("[^0-9]", "");
        if (d.length() >= 12) return Integer.parseInt(Store.format(Long.parseLong(d), "yyyyMMdd"));
        return d.length() >= 8 ? Integer.parseInt(d.substring(0, 8)) : 0;
    }

    private static String fixed(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
