package stockapp.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stockapp.server.StandInServer.Exchange;
import stockapp.server.StandInServer.Reply;
import stockapp.server.Store.Bar;
import stockapp.server.Store.User;

import static stockapp.server.Dispatcher.map;
import static stockapp.server.Dispatcher.s;
import static stockapp.server.OlderApi.fail;
import static stockapp.server.OlderApi.ok;
import static stockapp.server.OlderApi.timeout;

/**
 * Part of the stand-in server (test support, not part of the app): the older program's market,
 * news, watchlist, forecast and robot requests (com.seldelor.app ConnectionManager), which OlderApi
 * hands on. Field names are the ones com.seldelor.app.response/elements read.
 *
 * The older program names a stock "B" + code on Shanghai and "A" + code on Shenzhen ("B1A0001" is
 * the Shanghai index), or by the bare 6 digits; the seed names it sh/sz + code. Quotes are the last
 * seed day. Prices the older parsers divide by 100 are sent in fen. Its buy/sell flag (ms1) is
 * negative while a stock is to be held, the opposite of the seed's trend flag. A stock's AI trades
 * follow that flag: a flip to hold buys at the next day's open, a flip back sells at the next open.
 * Forecasts, comments, votes, rewards and the watchlists are kept here; coins only move from one
 * user to another or into a stake, they are never made here.
 */
final class OlderMarket {

    /** One forecast (6002). */
    static final class Forecast {
        String id, userId, code, name, reason;
        int percent, days, coins;
        double price;                     // the close when it was made (yuan)
        long start;
        boolean settled;
        final List<Map<String, Object>> cmts = new ArrayList<>();   // replies and rewards, oldest first
        final Set<String> likes = new LinkedHashSet<>();
        final Map<String, String> opinions = new LinkedHashMap<>(); // userId -> "1" rise / "2" fall
        final Map<String, Integer> rewards = new LinkedHashMap<>(); // userId -> coins given
    }

    private final Store store;
    private final OlderApi older;
    private final Robots robots;
    private final Map<String, String[]> finance = new LinkedHashMap<>();
    final Map<String, LinkedHashMap<String, String>> selfStocks = new HashMap<>(); // userId -> code -> name
    final List<Forecast> forecasts = new ArrayList<>();
    final Map<String, List<Map<String, Object>>> stockCmts = new HashMap<>();       // symbol -> comments, oldest first
    private int nextId = 1;

    OlderMarket(Store store, OlderApi older) {
        this.store = store;
        this.older = older;
        this.robots = new Robots(store, null);
        try {
            for (String[] f : Store.seed("finance.txt", "\\|")) finance.put(f[0], f);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply to a request this class serves, or null. */
    Reply handle(Exchange ex, String cmd, Map<String, Object> p, User me) {
        if (ex.path.endsWith("/jsp/newsDetail.jsp")) return newsPage(s(p, "newsId"));
        switch (cmd) {
            case "1000": return version(p);
            case "1002": return banners();
            case "2060": return searchUsers(p, me);
            // ---- watchlist, quotes
            case "5000": return selfStocks(me);
            case "5001": return addSelfStock(p, me);
            case "5002": return removeSelfStock(p, me);
            case "5005": return movers();
            case "5006": return ranked(p, true);
            case "5007": return ranked(p, false);
            case "9003": return quotes(p);
            case "9001": return dayBars(p);
            case "9005": return minutes(p);
            case "9021": return weekBars(ex.path);
            case "9002": return signalBars(ex.path);
            case "9006": return news(p);
            case "9007": return financial(p);
            case "9009": return hasAiStock(p, me);
            case "9010": return buyAiStock(p, me);
            // ---- AI picks and robots
            case "5010": return picks(p, "earnings");
            case "5011": return picks(p, "buy");
            case "5012": return picks(p, "sell");
            case "5013": return picks(p, "held");
            case "5014": return picks(p, "sold");
            case "5015": return picks(p, "annual");
            case "9012": return robotList();
            case "9013": return robotTrades(p);
            case "9014": return robotHoldings(p);
            case "9015": return robotInfo(p);
            case "9017": return robotFinance(p);
            // ---- comments and forecasts
            case "6012": return stockComments(p);
            case "6013": return addStockComment(p, me);
            case "6000": return userForecasts(p);
            case "6001": return myStockForecasts(p, me);
            case "6002": return addForecast(p, me);
            case "6003": return stockForecasts(p);
            case "6004": return newestForecasts(p);
            case "6005": return hotStocks(p);
            case "6006": return bestForecasters(p);
            case "6007": return likes(p);
            case "6008": return like(p, me);
            case "6009": return replies(p);
            case "6010": return addReply(p, me);
            case "6011": return forecastInfo(p);
            case "6014": return reward(p, me);
            case "6015": return rewardInfo(p, me);
            case "6016": return friendsForecasts(p, me);
            case "6017": return opinionCounts(p);
            case "6018": return myOpinion(p, me);
            case "6019": return saveOpinion(p, me);
            default: return null;
        }
    }

    // ============================================================ codes

    /** The seed symbol of an older-program code ("B600519", "A000001", "B1A0001", or 6 bare digits). */
    static String symbol(String code) {
        if (code.equalsIgnoreCase("B1A0001") || code.equalsIgnoreCase("1A0001")) return "sh000001";
        if (code.matches("[AB]\\d{6}")) return (code.charAt(0) == 'B' ? "sh" : "sz") + code.substring(1);
        if (code.matches("\\d{6}")) return (code.startsWith("6") ? "sh" : "sz") + code;
        return code;
    }

    /** The older program's code of a seed symbol. */
    static String code(String symbol) {
        return symbol.equals("sh000001") ? "B1A0001" : (symbol.startsWith("sh") ? "B" : "A") + symbol.substring(2);
    }

    /** The A-share stocks (not indexes) of the seed that have bars. */
    private List<String> stocks() {
        List<String> out = new ArrayList<>();
        for (Map<String, String> sym : store.symbols.values()) {
            String m = sym.get("market");
            if ((m.equals("sh") || m.equals("sz")) && sym.get("type").equals("0") && store.lastBar(sym.get("symbol")) != null)
                out.add(sym.get("symbol"));
        }
        return out;
    }

    private double change(String symbol) {
        Bar last = store.lastBar(symbol), prev = store.previousBar(symbol, last);
        return prev == null ? 0 : (last.close - prev.close) * 100 / prev.close;
    }

    // ============================================================ home

    /** 1000: the published Android version (seed settings "software.Android."); updateType "1" = forced. */
    private Reply version(Map<String, Object> p) {
        String prefix = "software." + (s(p, "clientOs").isEmpty() ? "Android" : s(p, "clientOs")) + ".";
        if (store.settings.get(prefix + "code") == null) return fail("1", "没有该平台的版本");
        return ok(map("versionCode", store.settings.get(prefix + "code"), "versionDesc", store.settings.get(prefix + "version"),
                "updateDesc", store.settings.get(prefix + "remark"), "updateType", "1".equals(store.settings.get(prefix + "enforce")) ? "1" : "2",
                "downloadUrl", store.settings.get(prefix + "url")));
    }

    /** 1002: the home banners (seed banners.txt). */
    private Reply banners() {
        List<Object> list = new ArrayList<>();
        for (String[] b : store.banners)
            list.add(map("id", b[0], "title", b[4], "picUrl", b[5], "adLinks", b[6], "createTime", b[3]));
        return ok(list);
    }

    /** 2060: the users whose nickname holds the words (the searcher left out). */
    private Reply searchUsers(Map<String, Object> p, User me) {
        String key = s(p, "nickName");
        List<Object> list = new ArrayList<>();
        if (!key.isEmpty())
            for (User u : store.users.values())
                if (u != me && u.nickname != null && u.nickname.toLowerCase().contains(key.toLowerCase())) list.add(older.user(u, false));
        return ok(map("userList", list, "investUserList", new ArrayList<>()));
    }

    // ============================================================ watchlist and quotes

    /** 5000: the session user's stocks, in the order added. */
    private Reply selfStocks(User me) {
        if (me == null) return timeout();
        List<Object> list = new ArrayList<>();
        Map<String, String> mine = selfStocks.get(me.userId);
        if (mine != null) for (Map.Entry<String, String> e : mine.entrySet()) list.add(map("stockCode", e.getKey(), "stockName", e.getValue()));
        return ok(list);
    }

    /** 5001: adds a stock of the symbol table to the session user's stocks. */
    private Reply addSelfStock(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String code = s(p, "stockCode");
        if (!store.symbols.containsKey(symbol(code))) return fail("1", "股票代码不存在");
        LinkedHashMap<String, String> mine = selfStocks.computeIfAbsent(me.userId, k -> new LinkedHashMap<>());
        if (mine.containsKey(code)) return fail("1", "该股票已在自选股中");
        mine.put(code, s(p, "stockName").isEmpty() ? store.name(symbol(code)) : s(p, "stockName"));
        return ok("true", "添加成功");
    }

    /** 5002: removes a stock from the session user's stocks. */
    private Reply removeSelfStock(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        Map<String, String> mine = selfStocks.get(me.userId);
        if (mine == null || mine.remove(s(p, "stockCode")) == null) return fail("1", "该股票不在自选股中");
        return ok("true", "删除成功");
    }

    private Map<String, Object> mover(String symbol) {
        return map("stockCode", code(symbol), "stockName", store.name(symbol), "increase", String.format("%.2f", change(symbol)),
                "curPrice", String.format("%.2f", store.lastBar(symbol).close));
    }

    /** The stocks by their last day's change, biggest rise first (rise) or biggest fall first. */
    private List<String> byChange(boolean rise) {
        List<String> list = stocks();
        list.sort((a, b) -> rise ? Double.compare(change(b), change(a)) : Double.compare(change(a), change(b)));
        return list;
    }

    /** 5005: the five biggest risers and fallers of the last day (a stock that rose is no faller). */
    private Reply movers() {
        List<Object> up = new ArrayList<>(), down = new ArrayList<>();
        for (String symbol : byChange(true)) if (change(symbol) > 0 && up.size() < 5) up.add(mover(symbol));
        for (String symbol : byChange(false)) if (change(symbol) < 0 && down.size() < 5) down.add(mover(symbol));
        return ok(map("increase", up, "drop", down));
    }

    /** 5006/5007: all the stocks by their last day's change, the first pageSize of them. */
    private Reply ranked(Map<String, Object> p, boolean rise) {
        int size = s(p, "pageSize").isEmpty() ? 20 : Integer.parseInt(s(p, "pageSize"));
        List<Object> list = new ArrayList<>();
        for (String symbol : byChange(rise)) if (list.size() < size) list.add(mover(symbol));
        return ok(list);
    }

    /** 9003: the quotes of the comma list of codes (last seed day), keyed by the code as sent; codes without bars are left out. */
    private Reply quotes(Map<String, Object> p) {
        List<Object> list = new ArrayList<>();
        for (String code : s(p, "stockCode").split(",")) {
            Bar b = store.lastBar(symbol(code.trim()));
            if (b != null) list.add(quote(code.trim(), symbol(code.trim()), b));
        }
        return ok(list);
    }

    private Map<String, Object> quote(String code, String symbol, Bar b) {
        Bar prev = store.previousBar(symbol, b);
        List<Object> buyPrice = new ArrayList<>(), buyVolume = new ArrayList<>(), sellPrice = new ArrayList<>(), sellVolume = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            buyPrice.add(r2(b.close - 0.01 * i));
            sellPrice.add(r2(b.close + 0.01 * (i + 1)));
            // book depth: a share of the day's volume, thinning away from the price (whole lots)
            buyVolume.add((double) (Math.round(b.volume / 2000 / (i + 1) / 100) * 100));
            sellVolume.add((double) (Math.round(b.volume / 2400 / (i + 1) / 100) * 100));
        }
        return map("itemCode", code, "date", String.valueOf(b.date), "time", 150000, "open", r2(b.open), "high", r2(b.high),
                "low", r2(b.low), "nominal", r2(b.close), "prvClose", r2(prev == null ? b.open : prev.close), "share", b.volume,
                "turnover", b.amount, "buyPrice", buyPrice, "buyVolume", buyVolume, "sellPrice", sellPrice, "sellVolume", sellVolume);
    }

    /** 9001: a stock's daily bars, oldest first. */
    private Reply dayBars(Map<String, Object> p) {
        String code = s(p, "stockCode"), symbol = symbol(code);
        List<Bar> bars = store.barsUpTo(symbol, 0);
        if (bars.isEmpty()) return fail("1", "没有该股票的K线数据");
        List<Object> list = new ArrayList<>();
        for (Bar b : bars) list.add(quote(code, symbol, b));
        return ok(list);
    }

    /** 9005: the minute line of the last seed day, 9:30-11:30 and 13:01-15:00, through its open, high, low and close. */
    private Reply minutes(Map<String, Object> p) {
        Bar b = store.lastBar(symbol(s(p, "stockCode")));
        if (b == null) return fail("1", "没有该股票的分时数据");
        boolean upFirst = b.close < b.open; // a falling day reaches its high first
        double[] stops = {b.open, upFirst ? b.high : b.low, upFirst ? b.low : b.high, b.close};
        int[] at = {0, 70, 170, 240};
        List<Object> list = new ArrayList<>();
        for (int m = 0; m <= 240; m++) {
            int leg = m <= at[1] ? 0 : m <= at[2] ? 1 : 2;
            double t = (double) (m - at[leg]) / (at[leg + 1] - at[leg]);
            double price = stops[leg] + (stops[leg + 1] - stops[leg]) * t;
            int minuteOfDay = m <= 120 ? 9 * 60 + 30 + m : 13 * 60 + (m - 120);
            list.add(map("time", minuteOfDay / 60 * 100 + minuteOfDay % 60, "nominal", r2(price),
                    "share", (double) Math.round(b.volume * (m + 1) / 241.0)));
        }
        return ok(list);
    }

    /** A bar as parseRecommendJson reads it, with the older flag (negative = hold the stock). */
    private Map<String, Object> signalBar(String date, double open, double high, double low, double close, double volume, double amount, int ms1) {
        return map("date", date, "open", r2(open), "high", r2(high), "low", r2(low), "close", r2(close), "volume", volume,
                "amount", amount, "ms1", String.valueOf(-ms1));
    }

    private static String dashed(int yyyymmdd) {
        return String.format("%04d-%02d-%02d", yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100);
    }

    /** GET .../getCSVStockData/{6 digits}/{days}.json (9002): the last "days" bars with the buy/sell flag. */
    private Reply signalBars(String path) {
        String[] parts = path.replace(".json", "").split("/");
        String symbol = symbol(parts[parts.length - 2]);
        int days = Integer.parseInt(parts[parts.length - 1]);
        List<Bar> bars = store.barsUpTo(symbol, 0);
        if (bars.isEmpty()) return fail("1", "没有该股票的K线数据");
        List<Object> list = new ArrayList<>();
        for (Bar b : bars.subList(Math.max(0, bars.size() - days), bars.size()))
            list.add(signalBar(dashed(b.date), b.open, b.high, b.low, b.close, b.volume, b.amount, b.ms1));
        return ok(list);
    }

    /** GET .../getKlineOfStockWeekFromCsv/{code}.json (9021): the weekly bars (Monday to Friday), oldest first. */
    private Reply weekBars(String path) {
        String symbol = symbol(path.substring(path.lastIndexOf('/') + 1).replace(".json", ""));
        List<Bar> bars = store.barsUpTo(symbol, 0);
        if (bars.isEmpty()) return fail("1", "没有该股票的K线数据");
        List<Object> list = new ArrayList<>();
        Calendar c = Calendar.getInstance(Store.CN);
        for (int i = 0; i < bars.size(); ) {
            c.setTimeInMillis(bars.get(i).millis);
            int week = c.get(Calendar.YEAR) * 100 + c.get(Calendar.WEEK_OF_YEAR);
            Bar first = bars.get(i), last = first;
            double high = first.high, low = first.low, volume = 0, amount = 0;
            for (; i < bars.size(); i++) {
                c.setTimeInMillis(bars.get(i).millis);
                if (c.get(Calendar.YEAR) * 100 + c.get(Calendar.WEEK_OF_YEAR) != week) break;
                last = bars.get(i);
                high = Math.max(high, last.high);
                low = Math.min(low, last.low);
                volume += last.volume;
                amount += last.amount;
            }
            list.add(signalBar(dashed(last.date), first.open, high, low, last.close, volume, amount, last.ms1));
        }
        return ok(list);
    }

    /** 9006: news, newest first, of a stock (its 6 digits) or of the A-share market (no stockCode), a page of them. */
    private Reply news(Map<String, Object> p) {
        String digits = s(p, "stockCode");
        List<String[]> rows = new ArrayList<>(store.news);
        rows.sort((a, b) -> b[2].compareTo(a[2]));
        List<Object> list = new ArrayList<>();
        for (String[] n : rows) {
            boolean related = digits.isEmpty() && !n[1].startsWith("us."); // the A-share market's news
            for (String symbol : n[1].split(",")) related |= !symbol.isEmpty() && symbol.equals(symbol(digits));
            if (!related) continue;
            String d = n[2].replaceAll("[^0-9]", "");
            long millis = Store.millis(Integer.parseInt(d.substring(0, 8)), Integer.parseInt(d.substring(8, 10)), Integer.parseInt(d.substring(10, 12)));
            list.add(map("id", n[0], "title", n[4], "externalLinks", "http://www.stockapp.example/app/news/" + n[0] + ".html", "newsTime", millis));
        }
        return page(list, p);
    }

    /** GET /seldelor/jsp/newsDetail.jsp?newsId=: the page of a news item. */
    private Reply newsPage(String id) {
        for (String[] n : store.news) {
            if (!n[0].equals(id)) continue;
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n[4] + "</title></head><body><h1>" + n[4]
                    + "</h1><p>" + n[3] + " " + n[2] + "</p></body></html>";
            return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(404, "text/html", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    /** 9007: a stock's seed fundamentals, pe and pb at its last close; timeToMarket in epoch millis. */
    private Reply financial(Map<String, Object> p) {
        String code = s(p, "stockCode"), symbol = symbol(code);
        String[] f = finance.get(symbol);
        Bar last = store.lastBar(symbol);
        if (f == null || last == null) return fail("1", "暂无该股票的财务数据");
        Map<String, String> sym = store.symbols.get(symbol);
        double totals = Double.parseDouble(f[1]);
        int open = Integer.parseInt(sym.get("openDate").replace("-", ""));
        return ok(map("stockCode", code, "stockName", store.name(symbol), "totals", f[1], "outstanding", f[2],
                "totalassets", f[3], "liquidassets", f[4], "fixedassets", f[5], "pe", fixed(last.close / Double.parseDouble(f[6])),
                "pb", fixed(last.close / Double.parseDouble(f[7])), "esp", f[6], "bvps", f[7],
                "reserved", fixed(Double.parseDouble(f[8]) * totals), "reservedpershare", f[8], "gpr", f[9], "npr", f[10],
                "rev", f[11], "profit", f[12], "perundp", f[13], "undp", fixed(Double.parseDouble(f[13]) * totals),
                "industry", sym.get("industry"), "area", sym.get("area"), "timetomarket", String.valueOf(Store.millis(open, 9, 30)),
                "holders", f[14]));
    }

    /** 9009: whether the session user has the right to a stock's AI signals. */
    private Reply hasAiStock(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        return ok(older.extra(me).aiStocks.containsKey(s(p, "stockCode")));
    }

    /**
     * 9010: buys the right to a stock's AI signals with one of the session user's usable coupons
     * (couponNo), or else with coins (seed settings older.aistock.coins); data false when neither covers it.
     */
    private Reply buyAiStock(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        OlderApi.Extra x = older.extra(me);
        String code = s(p, "stockCode");
        if (!store.symbols.containsKey(symbol(code))) return fail("1", "股票代码不存在");
        if (x.aiStocks.containsKey(code)) return ok(true);
        String couponNo = s(p, "couponNo");
        if (!couponNo.isEmpty()) {
            String today = Store.format(System.currentTimeMillis(), "yyyy-MM-dd");
            for (Map<String, Object> c : x.coupons) {
                if (!couponNo.equals(c.get("couponNo"))) continue;
                if ("USED".equals(c.get("status")) || String.valueOf(c.get("endTime")).compareTo(today) < 0) return fail("1", "该优惠券已失效");
                c.put("status", "USED");
                x.aiStocks.put(code, s(p, "stockName"));
                return ok(true);
            }
            return fail("1", "优惠券不存在");
        }
        int price = Integer.parseInt(store.settings.get("older.aistock.coins"));
        if (x.coins < price) return fail("1", "您的玩币不足哦");
        x.coins -= price;
        x.aiStocks.put(code, s(p, "stockName"));
        return ok(true);
    }

    // ============================================================ AI picks

    /** A stock's AI trades: {buyDate, buy price, sellDate (0 = held), sell price}, oldest first. */
    private List<double[]> trades(String symbol) {
        List<Bar> bars = store.barsUpTo(symbol, 0);
        List<double[]> out = new ArrayList<>();
        double[] open = null;
        for (int i = 1; i < bars.size(); i++) {
            Bar before = bars.get(i - 1);
            boolean flipUp = i >= 2 && before.ms1 > 0 && bars.get(i - 2).ms1 < 0;
            boolean flipDown = i >= 2 && before.ms1 < 0 && bars.get(i - 2).ms1 > 0;
            if (open == null && flipUp) {
                open = new double[]{bars.get(i).date, bars.get(i).open, 0, 0};
                out.add(open);
            } else if (open != null && flipDown) {
                open[2] = bars.get(i).date;
                open[3] = bars.get(i).open;
                open = null;
            }
        }
        return out;
    }

    /** The first day of a stock's present flag (its latest flip), yyyyMMdd. */
    private int flipDate(String symbol) {
        Bar start = store.signalStart(symbol);
        return start == null ? 0 : start.date;
    }

    private int tradingDays(String symbol, int from, int to) {
        int n = 0;
        for (Bar b : store.barsUpTo(symbol, 0)) if (b.date >= from && b.date <= to) n++;
        return n;
    }

    private Map<String, Object> pick(String symbol, double[] t, double total) {
        Bar last = store.lastBar(symbol);
        double exit = t == null ? last.close : t[2] == 0 ? last.close : t[3];
        return map("stockCode", code(symbol), "stockName", store.name(symbol),
                "marketDay", t == null ? "0" : String.valueOf(tradingDays(symbol, (int) t[0], t[2] == 0 ? last.date : (int) t[2])),
                "buyPrice", t == null ? 0.0 : r2(t[1]), "sellPrice", t == null || t[2] == 0 ? 0.0 : r2(t[3]), "nowPrice", r2(last.close),
                "stockEarnings", t == null ? 0.0 : r4((exit - t[1]) / t[1]),
                "time", dashed(t == null ? flipDate(symbol) : t[2] == 0 ? (int) t[0] : (int) t[2]), "annualEarnings", r4(total));
    }

    /**
     * 5010-5015, the first pageSize of: earnings = the latest trade of each stock, best return first;
     * buy / sell = the stocks whose flag says hold / sell now, newest flip first; held = the open
     * trades, best return first; sold = the closed latest trades, newest sale first; annual = every
     * stock's compounded return of all its trades, best first.
     */
    private Reply picks(Map<String, Object> p, String kind) {
        int size = s(p, "pageSize").isEmpty() ? 20 : Integer.parseInt(s(p, "pageSize"));
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<Map<String, Object>, Double> key = new java.util.IdentityHashMap<>();
        for (String symbol : stocks()) {
            List<double[]> trades = trades(symbol);
            double[] t = trades.isEmpty() ? null : trades.get(trades.size() - 1);
            double total = 1;
            for (double[] x : trades) total *= (x[2] == 0 ? store.lastBar(symbol).close : x[3]) / x[1];
            Map<String, Object> row = pick(symbol, t, total - 1);
            int flag = store.lastBar(symbol).ms1;
            switch (kind) {
                case "earnings": if (t == null) continue; key.put(row, (Double) row.get("stockEarnings")); break;
                case "buy": if (flag < 0) continue; key.put(row, (double) flipDate(symbol)); break;
                case "sell": if (flag > 0) continue; key.put(row, (double) flipDate(symbol)); break;
                case "held": if (t == null || t[2] != 0) continue; key.put(row, (Double) row.get("stockEarnings")); break;
                case "sold": if (t == null || t[2] == 0) continue; key.put(row, t[2]); break;
                default: if (trades.isEmpty()) continue; key.put(row, total); break;
            }
            rows.add(row);
        }
        rows.sort((a, b) -> Double.compare(key.get(b), key.get(a)));
        return ok(new ArrayList<Object>(rows.subList(0, Math.min(size, rows.size()))));
    }

    // ============================================================ robots

    private Robots.Run run(String robotId) {
        String[] r = robots.seed(robotId);
        return r == null ? null : robots.run(r);
    }

    /** An image path under /static/ (the app prefixes IMG_SERVER_HOST). */
    private static String staticPath(String url) {
        int i = url.indexOf("/static/");
        return i < 0 ? url : url.substring(i + 8);
    }

    private List<Object> holdings(Robots.Run run) {
        List<Object> list = new ArrayList<>();
        for (Robots.Position h : run.open.values()) {
            Bar last = store.lastBar(h.symbol);
            double now = last == null ? h.price : last.close;
            list.add(map("stockCode", code(h.symbol), "stockName", store.name(h.symbol), "profit", r2(h.shares * (now - h.price)),
                    "profitRate", r4((now - h.price) / h.price), "nowPrice", r2(now * 100), "stockPrice", r2(h.price * 100),
                    "stockQuantity", String.valueOf(h.shares), "salableQuantity", String.valueOf(h.date == run.lastDate ? 0 : h.shares)));
        }
        return list;
    }

    private Map<String, Object> robot(Robots.Run run) {
        String[] r = run.seed;
        double marketValue = 0;
        StringBuilder names = new StringBuilder();
        for (Robots.Position h : run.open.values()) {
            Bar last = store.lastBar(h.symbol);
            marketValue += h.shares * (last == null ? h.price : last.close);
            names.append(names.length() == 0 ? "" : ",").append(store.name(h.symbol));
        }
        double total = run.cash + marketValue;
        return map("robotId", r[0], "robotName", r[1], "robotAvatars", staticPath(r[2]), "robotDesc", r[10], "stockName", names.toString(),
                "startBalance", run.startFunds, "balance", r2(run.cash), "totalBalance", r2(total * 100), "marketValue", r2(marketValue * 100),
                "totalProfit", r2((total - run.startFunds) * 100), "totalProfitRate", r4((total - run.startFunds) / run.startFunds),
                "createTime", String.valueOf(Store.millis(Integer.parseInt(r[8]), 9, 30)), "tradeCount", String.valueOf(run.trades.size()),
                "holdingStocks", holdings(run));
    }

    /** 9012: the A-share system robots. */
    private Reply robotList() {
        List<Object> list = new ArrayList<>();
        for (String[] r : store.robots) if (r[3].equals("CN") && r[4].isEmpty()) list.add(robot(robots.run(r)));
        return ok(list);
    }

    /** 9015: one robot. */
    private Reply robotInfo(Map<String, Object> p) {
        Robots.Run run = run(s(p, "robotId"));
        return run == null ? fail("1", "机器人不存在") : ok(robot(run));
    }

    /** 9014: a robot's holdings at the last seed close (shares bought on the last day cannot be sold yet). */
    private Reply robotHoldings(Map<String, Object> p) {
        Robots.Run run = run(s(p, "robotId"));
        return run == null ? fail("1", "机器人不存在") : ok(holdings(run));
    }

    /** 9013: a robot's trades, newest first, each with its cash after it; a page of them. */
    private Reply robotTrades(Map<String, Object> p) {
        Robots.Run run = run(s(p, "robotId"));
        if (run == null) return fail("1", "机器人不存在");
        List<Object> list = new ArrayList<>();
        double cash = run.startFunds;
        for (Robots.Trade t : run.trades) {
            cash += (t.buy ? -1 : 1) * t.shares * t.price;
            list.add(map("stockCode", code(t.symbol), "stockName", store.name(t.symbol), "tradeType", t.buy ? "B" : "S",
                    "tradePrice", r2(t.price * 100), "tradeBalance", r2(cash * 100), "tradeShares", String.valueOf(t.shares),
                    "tradeDate", String.valueOf(Store.millis(t.date, 9, 30))));
        }
        Collections.reverse(list);
        return page(list, p);
    }

    /** 9017: a robot's value at each day's close. */
    private Reply robotFinance(Map<String, Object> p) {
        Robots.Run run = run(s(p, "robotId"));
        if (run == null) return fail("1", "机器人不存在");
        List<Object> list = new ArrayList<>();
        for (double[] day : run.days)
            list.add(map("totalValue", String.valueOf(r2(day[1] * 100)), "createDate", dashed((int) day[0]),
                    "profitRate", String.valueOf(r4((day[1] - run.startFunds) / run.startFunds))));
        return ok(list);
    }

    // ============================================================ stock comments

    /** 6012: a stock's comments, newest first; a page of them. */
    private Reply stockComments(Map<String, Object> p) {
        List<Object> list = new ArrayList<>(stockCmts.getOrDefault(symbol(s(p, "stockCode")), new ArrayList<>()));
        Collections.reverse(list);
        return page(list, p);
    }

    /** 6013: the session user comments on a stock. */
    private Reply addStockComment(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String code = s(p, "stockCode");
        if (!store.symbols.containsKey(symbol(code))) return fail("1", "股票代码不存在");
        if (s(p, "cmtContent").isEmpty()) return fail("1", "评论内容不能为空");
        stockCmts.computeIfAbsent(symbol(code), k -> new ArrayList<>()).add(map("cmtId", "c" + nextId++, "stockCode", code,
                "cmtUserId", me.userId, "cmtContent", s(p, "cmtContent"), "createTime", String.valueOf(System.currentTimeMillis()),
                "nickName", me.nickname, "avatars", me.avatar));
        return ok("true", "发布成功");
    }

    // ============================================================ forecasts

    private Forecast forecast(Map<String, Object> p) {
        String id = s(p, "forecastId").isEmpty() ? s(p, "forecastid") : s(p, "forecastId");
        for (Forecast f : forecasts) if (f.id.equals(id)) return f;
        return null;
    }

    /** Weekdays after the day of millis up to today (Beijing time). */
    private static int workdaysSince(long millis) {
        Calendar c = Calendar.getInstance(Store.CN), now = Calendar.getInstance(Store.CN);
        c.setTimeInMillis(millis);
        int n = 0;
        while (true) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            if (c.after(now)) return n;
            if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) n++;
        }
    }

    /** The best move (percent) of a forecast's stock since it was made, from the bars after its day. */
    private double bestMove(Forecast f) {
        int day = Integer.parseInt(Store.format(f.start, "yyyyMMdd"));
        double best = 0;
        for (Bar b : store.barsUpTo(symbol(f.code), 0)) {
            if (b.date <= day) continue;
            double move = ((f.percent >= 0 ? b.high : b.low) - f.price) * 100 / f.price;
            if (f.percent >= 0 ? move > best : move < best) best = move;
        }
        return best;
    }

    /**
     * A forecast is over once its trading days have passed: it succeeds when the stock reached the
     * target since (the stake comes back doubled), else it fails (the stake is lost).
     */
    private String result(Forecast f) {
        if (workdaysSince(f.start) < f.days) return "";
        boolean reached = f.percent >= 0 ? bestMove(f) >= f.percent : bestMove(f) <= f.percent;
        if (!f.settled) {
            f.settled = true;
            User u = store.users.get(f.userId);
            if (reached && u != null) older.extra(u).coins += 2 * f.coins;
        }
        return reached ? "success" : "fail";
    }

    /** {finished, succeeded} of a user's forecasts. */
    private int[] record(String userId) {
        int[] n = new int[2];
        for (Forecast f : forecasts) {
            if (!f.userId.equals(userId)) continue;
            String r = result(f);
            if (!r.isEmpty()) n[0]++;
            if (r.equals("success")) n[1]++;
        }
        return n;
    }

    private static String rate(int[] record) {
        return record[0] == 0 ? "0" : String.valueOf(Math.round(record[1] * 100.0 / record[0]));
    }

    /** A forecast as ForecastElement.parseJson reads it (prices in fen). */
    private Map<String, Object> json(Forecast f) {
        User u = store.users.get(f.userId);
        String result = result(f);
        int rewarded = 0, replies = 0;
        for (int c : f.rewards.values()) rewarded += c;
        for (Map<String, Object> c : f.cmts) if ("REPLY".equals(c.get("cmtType"))) replies++;
        Calendar end = Calendar.getInstance(Store.CN);
        end.setTimeInMillis(f.start);
        for (int n = 0; n < f.days; ) {
            end.add(Calendar.DAY_OF_MONTH, 1);
            if (end.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && end.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) n++;
        }
        return map("forecastId", f.id, "stockCode", f.code, "stockName", f.name, "forecastType", f.percent >= 0 ? "rise" : "drop",
                "forecastTime", String.valueOf(f.days), "currentPrice", r2(f.price * 100), "forecastPrice", r2(f.price * (100 + f.percent)),
                "forecastCoins", String.valueOf(f.coins), "profitcoins", result.equals("success") ? String.valueOf(2 * f.coins) : "0",
                "highgains", r2(bestMove(f)), "forecastReason", f.reason, "forecastResult", result, "forecastPercent", (double) f.percent,
                "forecastStatus", result.isEmpty() ? "underway" : "finish", "createTime", String.valueOf(f.start),
                "startTime", String.valueOf(f.start), "endTime", result.isEmpty() ? "" : String.valueOf(end.getTimeInMillis()),
                "nowTime", Store.format(System.currentTimeMillis(), "yyyy-MM-dd"), "forecastSuccessPro", rate(record(f.userId)),
                "userId", f.userId, "yield", "0", "userSex", u == null ? "" : u.sex, "avatars", u == null ? "" : u.avatar,
                "nickName", u == null ? "" : u.nickname, "level", 1, "likesCount", String.valueOf(f.likes.size()),
                "cmtCount", String.valueOf(replies), "rewardedCoins", String.valueOf(rewarded));
    }

    private List<Object> jsons(List<Forecast> list) {
        List<Object> out = new ArrayList<>();
        for (Forecast f : list) out.add(json(f));
        return out;
    }

    /** The forecasts that pass the test, newest first. */
    private List<Forecast> newest(java.util.function.Predicate<Forecast> test) {
        List<Forecast> out = new ArrayList<>();
        for (int i = forecasts.size() - 1; i >= 0; i--) if (test.test(forecasts.get(i))) out.add(forecasts.get(i));
        return out;
    }

    /**
     * 6002: the session user forecasts a stock will rise (or fall) forecastPercent within
     * forecastTime trading days, staking forecastCoins of their coins (500 or 1000).
     */
    private Reply addForecast(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String code = s(p, "stockCode");
        Bar last = store.lastBar(symbol(code));
        if (last == null) return fail("1", "股票代码不存在");
        int percent, days, coins;
        try {
            percent = Integer.parseInt(s(p, "forecastPercent"));
            days = Integer.parseInt(s(p, "forecastTime"));
            coins = Integer.parseInt(s(p, "forecastCoins"));
        } catch (NumberFormatException e) {
            return fail("1", "预测参数错误");
        }
        if (percent == 0 || Math.abs(percent) > 20) return fail("1", "预测涨幅须在1%到20%之间");
        if (days < 2 || days > 30) return fail("1", "预测周期须在2到30个交易日之间");
        if (coins != 500 && coins != 1000) return fail("1", "请选择预测筹码档次");
        OlderApi.Extra x = older.extra(me);
        if (x.coins < coins) return fail("1", "您的玩币不足哦");
        x.coins -= coins;
        Forecast f = new Forecast();
        f.id = "f" + nextId++;
        f.userId = me.userId;
        f.code = code;
        f.name = s(p, "stockName").isEmpty() ? store.name(symbol(code)) : s(p, "stockName");
        f.reason = s(p, "forecastReason");
        f.percent = percent;
        f.days = days;
        f.coins = coins;
        f.price = last.close;
        f.start = System.currentTimeMillis();
        forecasts.add(f);
        return ok(map("forecastId", f.id), "发布成功");
    }

    /** 6000: a user's forecasts (forecastResult "" all, else only that result), with their record. */
    private Reply userForecasts(Map<String, Object> p) {
        String userId = s(p, "userId"), wanted = s(p, "forecastResult");
        List<Object> list = jsons(newest(f -> f.userId.equals(userId) && (wanted.isEmpty() || wanted.equals(result(f)))));
        int[] rec = record(userId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("forecastFinishTotal", String.valueOf(rec[0]));
        data.put("forecastSuccessTotal", String.valueOf(rec[1]));
        data.put("forecastSuccessPro", rate(rec));
        data.put("PagedResult", pageOf(list, p));
        return ok(data);
    }

    /** 6001: the session user's forecasts of a stock. */
    private Reply myStockForecasts(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String code = s(p, "stockCode");
        return page(jsons(newest(f -> f.userId.equals(me.userId) && f.code.equals(code))), p);
    }

    /** 6003: all the forecasts of a stock. */
    private Reply stockForecasts(Map<String, Object> p) {
        String code = s(p, "stockCode");
        return page(jsons(newest(f -> f.code.equals(code))), p);
    }

    /** 6004: the newest forecasts. */
    private Reply newestForecasts(Map<String, Object> p) {
        return page(jsons(newest(f -> true)), p);
    }

    /** 6016: the newest forecasts of the session user's friends. */
    private Reply friendsForecasts(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        Set<String> friends = older.extra(me).friends.keySet();
        return page(jsons(newest(f -> friends.contains(f.userId))), p);
    }

    /** 6005: the stocks most forecast, with how often and the share of their finished forecasts that succeeded. */
    private Reply hotStocks(Map<String, Object> p) {
        Map<String, int[]> counts = new LinkedHashMap<>();   // code -> {all, finished, succeeded}
        Map<String, String> names = new HashMap<>();
        for (Forecast f : newest(f -> true)) {
            int[] n = counts.computeIfAbsent(f.code, k -> new int[3]);
            names.put(f.code, f.name);
            n[0]++;
            String r = result(f);
            if (!r.isEmpty()) n[1]++;
            if (r.equals("success")) n[2]++;
        }
        List<Map.Entry<String, int[]>> rows = new ArrayList<>(counts.entrySet());
        rows.sort((a, b) -> b.getValue()[0] - a.getValue()[0]);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, int[]> e : rows)
            list.add(map("stockCode", e.getKey(), "stockName", names.get(e.getKey()), "frequency", String.valueOf(e.getValue()[0]),
                    "forecastSuccessPro", rate(new int[]{e.getValue()[1], e.getValue()[2]})));
        return page(list, p);
    }

    /** 6006: the users with finished forecasts, best success rate first (then most finished). */
    private Reply bestForecasters(Map<String, Object> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<Map<String, Object>, int[]> recs = new java.util.IdentityHashMap<>();
        for (User u : store.users.values()) {
            int[] rec = record(u.userId);
            if (rec[0] == 0) continue;
            Map<String, Object> row = older.user(u, false);
            row.put("forecastSuccessPro", rate(rec));
            row.put("forecastFinishTotal", String.valueOf(rec[0]));
            rows.add(row);
            recs.put(row, rec);
        }
        rows.sort((a, b) -> {
            int[] x = recs.get(a), y = recs.get(b);
            int byRate = Long.compare((long) y[1] * x[0], (long) x[1] * y[0]);
            return byRate != 0 ? byRate : y[0] - x[0];
        });
        return page(new ArrayList<Object>(rows), p);
    }

    /** 6011: one forecast. */
    private Reply forecastInfo(Map<String, Object> p) {
        Forecast f = forecast(p);
        return f == null ? fail("1", "该预测不存在") : ok(json(f));
    }

    /** 6007: who liked a forecast. */
    private Reply likes(Map<String, Object> p) {
        Forecast f = forecast(p);
        if (f == null) return fail("1", "该预测不存在");
        List<Object> list = new ArrayList<>();
        for (String id : f.likes) if (store.users.containsKey(id)) list.add(older.user(store.users.get(id), false));
        return ok(map("likeUserList", list, "likeUserCount", String.valueOf(list.size())));
    }

    /** 6008: the session user likes a forecast (once). */
    private Reply like(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        Forecast f = forecast(p);
        if (f == null) return fail("1", "该预测不存在");
        if (!f.likes.add(me.userId)) return fail("1", "您已经赞过了");
        return ok("true");
    }

    private Map<String, Object> cmt(Forecast f, User me, String content, String type) {
        return map("cmtId", "c" + nextId++, "forecastId", f.id, "stockCode", f.code, "cmtUserId", me.userId, "cmtContent", content,
                "createTimeStr", Store.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"), "nickName", me.nickname,
                "avatars", me.avatar, "cmtType", type);
    }

    /** 6009: a forecast's replies and rewards, newest first, with the number of replies. */
    private Reply replies(Map<String, Object> p) {
        Forecast f = forecast(p);
        if (f == null) return fail("1", "该预测不存在");
        List<Object> list = new ArrayList<>(f.cmts);
        Collections.reverse(list);
        Map<String, Object> data = pageOf(list, p);
        int replies = 0;
        for (Map<String, Object> c : f.cmts) if ("REPLY".equals(c.get("cmtType"))) replies++;
        data.put("totalNum", String.valueOf(replies));
        return ok(data);
    }

    /** 6010: the session user replies to a forecast. */
    private Reply addReply(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        Forecast f = forecast(p);
        if (f == null) return fail("1", "该预测不存在");
        if (s(p, "cmtContent").isEmpty()) return fail("1", "请输入评论内容");
        f.cmts.add(cmt(f, me, s(p, "cmtContent"), "REPLY"));
        return ok("true");
    }

    /**
     * 6014: the session user gives rewardCoins of their coins to the forecast's author; sign =
     * md5(md5(forecastId + rewardCoins + own userId + toUserId)).
     */
    private Reply reward(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        Forecast f = forecast(p);
        if (f == null) return fail("1", "该预测不存在");
        String coins = s(p, "rewardCoins");
        if (!s(p, "sign").equals(Store.md5(Store.md5(f.id + coins + me.userId + s(p, "toUserId"))))) return fail("1", "签名错误");
        if (!f.userId.equals(s(p, "toUserId"))) return fail("1", "打赏对象错误");
        int n = Integer.parseInt(coins);
        if (n <= 0) return fail("1", "打赏数量错误");
        OlderApi.Extra x = older.extra(me);
        if (x.coins < n) return fail("1", "您的玩币不足哦");
        x.coins -= n;
        User author = store.users.get(f.userId);
        if (author != null) older.extra(author).coins += n;
        f.rewards.merge(me.userId, n, Integer::sum);
        f.cmts.add(cmt(f, me, coins, "REWARD"));
        return ok("true", "打赏成功");
    }

    /** 6015: the coins a forecast was given, and whether the session user gave some. */
    private Reply rewardInfo(Map<String, Object> p, User me) {
        Forecast f = forecast(p);
        if (f == null) return fail("1", "该预测不存在");
        int total = 0;
        for (int c : f.rewards.values()) total += c;
        return ok(map("rewardCoins", String.valueOf(total), "isCurUserReward", me != null && f.rewards.containsKey(me.userId)));
    }

    /** 6017: the rise ("bullish") and fall ("bearish") votes on a forecast. */
    private Reply opinionCounts(Map<String, Object> p) {
        Forecast f = forecast(p);
        if (f == null) return fail("1", "该预测不存在");
        int rise = 0, fall = 0;
        for (String v : f.opinions.values()) {
            if (v.equals("1")) rise++;
            else fall++;
        }
        return ok(map("bullish", rise, "bearish", fall));
    }

    /** 6018: the session user's vote on a forecast: "1" rise, "2" fall, "false" none yet. */
    private Reply myOpinion(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        Forecast f = forecast(p);
        if (f == null) return fail("1", "该预测不存在");
        return ok(map("seeRf", f.opinions.getOrDefault(me.userId, "false")));
    }

    /** 6019: the session user votes on a forecast (seerf 1 rise, 2 fall), once. */
    private Reply saveOpinion(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        Forecast f = forecast(p);
        if (f == null) return fail("1", "该预测不存在");
        String v = s(p, "seerf");
        if (!v.equals("1") && !v.equals("2")) return fail("1", "请选择看涨或看跌");
        if (f.opinions.containsKey(me.userId)) return fail("1", "您已经表过态了");
        f.opinions.put(me.userId, v);
        return ok("true");
    }

    // ============================================================ replies

    /** {pageInfo, list}: a page of a list (pageNo from 1, pageSize). */
    private static Map<String, Object> pageOf(List<Object> all, Map<String, Object> p) {
        int no = Math.max(1, s(p, "pageNo").isEmpty() ? 1 : Integer.parseInt(s(p, "pageNo")));
        int size = s(p, "pageSize").isEmpty() ? 20 : Math.max(1, Integer.parseInt(s(p, "pageSize")));
        List<Object> items = new ArrayList<>(all.subList(Math.min(all.size(), (no - 1) * size), Math.min(all.size(), no * size)));
        return map("pageInfo", map("pageNo", no, "pageSize", size, "total", all.size(), "tpage", (all.size() + size - 1) / size),
                "list", items);
    }

    private static Reply page(List<Object> all, Map<String, Object> p) {
        return ok(pageOf(all, p));
    }

    private static String fixed(double v) {
        return String.format("%.2f", v);
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double r4(double v) {
        return Math.round(v * 10000) / 10000.0;
    }
}
