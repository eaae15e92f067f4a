package stockapp.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stockapp.server.StandInServer.Reply;
import stockapp.server.Store.Bar;

/**
 * Part of the stand-in server (test support, not part of the app): the AI robots of seed/robots.txt
 * (9012-9017), the industry signals (100100), the simulated-account ranks (9040/9041) and the
 * published package that the update check downloads.
 *
 * A robot trades its pool on the trend flag (ms1) of the seed bars: a flip to +1 at a day's close
 * buys one lot at the next day's open (when its cash covers it), a flip to -1 sells the lot at the
 * next day's open. Its holdings, trades, funds, daily report and next-day signals (the flips of the
 * last seed day, still to be traded) all follow from that walk; nothing is stored.
 */
final class Robots {

    private final Store store;
    private final Dispatcher dispatcher;

    Robots(Store store, Dispatcher dispatcher) {
        this.store = store;
        this.dispatcher = dispatcher;
    }

    /** One execution of a robot. */
    static final class Trade {
        String symbol;
        boolean buy;
        int shares, date;
        double price, buyPrice;
    }

    /** An open position of a robot. */
    static final class Position {
        String symbol;
        int shares, date;
        double price;
    }

    /** A robot's walk over the seed days. */
    static final class Run {
        String[] seed;
        double startFunds, cash;
        final List<Trade> trades = new ArrayList<>();
        final Map<String, Position> open = new LinkedHashMap<>();
        final Map<String, Boolean> pending = new LinkedHashMap<>(); // symbol -> buy (true) / sell (false) at the next open
        final List<double[]> days = new ArrayList<>();             // {yyyyMMdd, total value at that close}
        int lastDate;
    }

    Run run(String[] r) {
        Run run = new Run();
        run.seed = r;
        run.startFunds = Double.parseDouble(r[7]);
        run.cash = run.startFunds;
        int created = Integer.parseInt(r[8]);
        Map<String, Integer> lots = new LinkedHashMap<>();
        for (String entry : r[11].split(";")) {
            String[] f = entry.split(":");
            lots.put(f[0], Integer.parseInt(f[1]));
        }
        TreeMap<Integer, Map<String, Integer>> calendar = new TreeMap<>(); // day -> symbol -> bar index
        for (String symbol : lots.keySet()) {
            List<Bar> bars = store.barsUpTo(symbol, 0);
            for (int i = 0; i < bars.size(); i++)
                if (bars.get(i).date >= created) calendar.computeIfAbsent(bars.get(i).date, k -> new LinkedHashMap<>()).put(symbol, i);
        }
        for (Map.Entry<Integer, Map<String, Integer>> day : calendar.entrySet()) {
            for (Map.Entry<String, Integer> e : day.getValue().entrySet()) {
                String symbol = e.getKey();
                Bar bar = store.barsUpTo(symbol, 0).get(e.getValue());
                Boolean order = run.pending.remove(symbol);
                if (order != null) execute(run, symbol, order, lots.get(symbol), bar);
            }
            for (Map.Entry<String, Integer> e : day.getValue().entrySet()) {
                String symbol = e.getKey();
                int i = e.getValue();
                if (i == 0) continue;
                List<Bar> bars = store.barsUpTo(symbol, 0);
                int now = bars.get(i).ms1, before = bars.get(i - 1).ms1;
                if (now > 0 && before < 0 && !run.open.containsKey(symbol)) run.pending.put(symbol, true);
                if (now < 0 && before > 0 && run.open.containsKey(symbol)) run.pending.put(symbol, false);
            }
            run.days.add(new double[]{day.getKey(), value(run, day.getKey())});
            run.lastDate = day.getKey();
        }
        return run;
    }

    private void execute(Run run, String symbol, boolean buy, int lot, Bar bar) {
        double price = r2(bar.open);
        Position held = run.open.get(symbol);
        if (buy) {
            if (held != null || run.cash < lot * price) return;
            Position p = new Position();
            p.symbol = symbol;
            p.shares = lot;
            p.price = price;
            p.date = bar.date;
            run.open.put(symbol, p);
            run.cash -= lot * price;
        } else {
            if (held == null) return;
            run.open.remove(symbol);
            run.cash += held.shares * price;
        }
        Trade t = new Trade();
        t.symbol = symbol;
        t.buy = buy;
        t.shares = buy ? lot : held.shares;
        t.date = bar.date;
        t.price = price;
        t.buyPrice = buy ? price : held.price;
        run.trades.add(t);
    }

    /** Cash plus the open positions at their last close up to the day. */
    private double value(Run run, int date) {
        double v = run.cash;
        for (Position p : run.open.values()) {
            List<Bar> bars = store.barsUpTo(p.symbol, date);
            v += p.shares * (bars.isEmpty() ? p.price : bars.get(bars.size() - 1).close);
        }
        return v;
    }

    String[] seed(String robotId) {
        for (String[] r : store.robots) if (r[0].equals(robotId)) return r;
        return null;
    }

    /** The id of the first robot holding a symbol now, or "". */
    String holder(String symbol) {
        for (String[] r : store.robots) if (run(r).open.containsKey(symbol)) return r[0];
        return "";
    }

    // ============================================================ requests

    /**
     * 9012: the robots of a market (empty = all). industryId "" gives the system robots, a market
     * code ("CN", "US") all its industry robots, anything else that industry's robots. A userId other
     * than "0" asks for the robots the user bought; the stand-in sells none, so that list is empty.
     */
    Reply list(Map<String, Object> p) {
        String user = Dispatcher.s(p, "userId"), market = Dispatcher.s(p, "marketType"), industry = Dispatcher.s(p, "industryId");
        List<Object> list = new ArrayList<>();
        if (!user.isEmpty() && !user.equals("0")) return Dispatcher.ok(list);
        for (String[] r : store.robots) {
            if (!market.isEmpty() && !market.equalsIgnoreCase(r[3])) continue;
            boolean byMarket = industry.equalsIgnoreCase("CN") || industry.equalsIgnoreCase("US");
            if (industry.isEmpty() ? !r[4].isEmpty() : byMarket ? r[4].isEmpty() || !industry.equalsIgnoreCase(r[3]) : !industry.equals(r[4]))
                continue;
            list.add(robot(run(r)));
        }
        return Dispatcher.ok(list);
    }

    /** 9015: one robot. */
    Reply get(Map<String, Object> p) {
        String[] r = seed(Dispatcher.s(p, "robotId"));
        return r == null ? Dispatcher.fail("1", "机器人不存在") : Dispatcher.ok(robot(run(r)));
    }

    /** 9014: a robot's holdings. */
    Reply holdings(Map<String, Object> p) {
        String[] r = seed(Dispatcher.s(p, "robotId"));
        return r == null ? Dispatcher.fail("1", "机器人不存在") : Dispatcher.ok(positions(run(r)));
    }

    /**
     * 9013: a robot's trades, newest first: type -1 every execution (buys "1", sells "0"), type 0
     * the closed trades (sells, with the price they were bought at).
     */
    Reply history(Map<String, Object> p) {
        String[] r = seed(Dispatcher.s(p, "robotId"));
        if (r == null) return Dispatcher.fail("1", "机器人不存在");
        boolean closedOnly = Dispatcher.s(p, "type").equals("0");
        List<Object> list = new ArrayList<>();
        List<Trade> trades = new ArrayList<>(run(r).trades);
        Collections.reverse(trades);
        for (Trade t : trades) {
            if (closedOnly && t.buy) continue;
            list.add(Dispatcher.map("type", t.buy ? "1" : "0", "symbol", t.symbol, "shares", String.valueOf(t.shares),
                    "price", String.valueOf(t.price), "tradePrice", t.price, "buyPrice", String.valueOf(t.buyPrice),
                    "balance", String.valueOf(r2(t.shares * t.price)), "created", String.valueOf(Store.millis(t.date, 9, 30))));
        }
        return Dispatcher.page(list, p);
    }

    /** 9016: a robot's value at each day's close, with its reference index's open and close that day. */
    Reply report(Map<String, Object> p) {
        String[] r = seed(Dispatcher.s(p, "robotId"));
        if (r == null) return Dispatcher.fail("1", "机器人不存在");
        Run run = run(r);
        List<Object> list = new ArrayList<>();
        for (double[] day : run.days) {
            List<Bar> index = store.barsUpTo(r[9], (int) day[0]);
            if (index.isEmpty() || index.get(index.size() - 1).date != (int) day[0]) continue;
            Bar b = index.get(index.size() - 1);
            list.add(Dispatcher.map("startFunds", String.valueOf(run.startFunds), "totalFund", String.valueOf(r2(day[1])),
                    "created", String.valueOf(b.millis), "open", String.valueOf(r2(b.open)), "close", String.valueOf(r2(b.close))));
        }
        return Dispatcher.ok(list);
    }

    /** 9017: the orders the last seed day's flips leave for the next trading day (sells first). */
    Reply tip(Map<String, Object> p) {
        String[] r = seed(Dispatcher.s(p, "robotId"));
        if (r == null) return Dispatcher.fail("1", "机器人不存在");
        Run run = run(r);
        long next = nextTradingDay(run.lastDate);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : run.pending.entrySet())
            list.add(Dispatcher.map("symbol", e.getKey(), "tradeDate", String.valueOf(next), "type", e.getValue() ? 1 : 0,
                    "state", e.getValue() ? -1 : 3));
        return Dispatcher.ok(list);
    }

    /**
     * 100100: the signals of an industry's stocks (classId = the industry of seed/symbols.txt):
     * "rate" 1 while the trend flag says sell / hold cash, -1 while it says buy / hold stock, "days"
     * the days since that state began (0 = it began on the last seed day).
     */
    Reply classSignals(Map<String, Object> p) {
        String industry = Dispatcher.s(p, "classId");
        if (industry.isEmpty()) return Dispatcher.fail("1", "缺少行业");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> sym : store.symbols.values()) {
            if (!industry.equals(sym.get("industry")) || sym.get("type").equals("1")) continue;
            List<Bar> bars = store.barsUpTo(sym.get("symbol"), 0);
            if (bars.isEmpty()) continue;
            int i = bars.size() - 1, state = bars.get(i).ms1;
            while (i > 0 && bars.get(i - 1).ms1 == state) i--;
            list.add(Dispatcher.map("symbol", sym.get("symbol"), "name", sym.get("name"), "rate", String.valueOf(-state),
                    "days", bars.size() - 1 - i));
        }
        return Dispatcher.ok(list);
    }

    /**
     * 9041: the users' simulated accounts (Trading) ranked, flag 1 by today's rate (percent), else
     * by total assets; a page of them.
     */
    Reply profitRank(Map<String, Object> p) {
        boolean byToday = Dispatcher.s(p, "flag").equals("1");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Trading.Book b : dispatcher.trading.sims.values()) {
            Store.User u = store.users.get(b.userId);
            if (u == null) continue;
            double marketValue = 0, today = 0;
            for (Trading.Lot lot : b.lots.values()) {
                double[] v = dispatcher.trading.value(lot);
                marketValue += v[0];
                today += v[2];
            }
            double total = b.funds + marketValue;
            rows.add(Dispatcher.map("funds", String.valueOf(r2(b.funds)), "marketValue", String.valueOf(r2(marketValue)),
                    "totalGains", String.valueOf(r2(total - Trading.START)), "todayRate", String.valueOf(r2(today * 100 / (total - today))),
                    "userinfo", dispatcher.user(u, false), "rankKey", byToday ? today / (total - today) : total));
        }
        rows.sort((a, b) -> Double.compare((Double) b.get("rankKey"), (Double) a.get("rankKey")));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            row.remove("rankKey");
            list.add(row);
        }
        return Dispatcher.page(list, p);
    }

    /** 9040: the holdings of the users' simulated accounts, best gain since bought first; a page of them. */
    Reply tradeRank(Map<String, Object> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Trading.Book b : dispatcher.trading.sims.values()) {
            Store.User u = store.users.get(b.userId);
            if (u == null) continue;
            for (Trading.Lot lot : b.lots.values()) {
                Bar last = store.lastBar(lot.symbol);
                if (last == null) continue;
                Bar prev = store.previousBar(lot.symbol, last);
                double price = lot.cost / lot.shares;
                rows.add(Dispatcher.map("symbol", lot.symbol, "price", String.valueOf(r2(price)), "nominal", String.valueOf(r2(last.close)),
                        "prvClose", String.valueOf(r2(prev == null ? last.open : prev.close)), "userinfo", dispatcher.user(u, false),
                        "rankKey", (last.close - price) / price));
            }
        }
        rows.sort((a, b) -> Double.compare((Double) b.get("rankKey"), (Double) a.get("rankKey")));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            row.remove("rankKey");
            list.add(row);
        }
        return Dispatcher.page(list, p);
    }

    /** GET http://www.stockapp.example/download/...: the published package of 100060 (a zip naming the version). */
    Reply download(String path) {
        String url = store.settings.get("software.Android.url");
        if (url == null || !url.endsWith(path)) return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(("versionCode=" + store.settings.get("software.Android.code") + "\nversionName="
                        + store.settings.get("software.Android.version") + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ============================================================ replies

    /** A robot as Robot.parseJson reads it. */
    private Map<String, Object> robot(Run run) {
        String[] r = run.seed;
        List<Object> logs = positions(run);
        double marketValue = 0, todayGains = 0;
        for (Object o : logs) {
            @SuppressWarnings("unchecked") Map<String, Object> h = (Map<String, Object>) o;
            marketValue += Double.parseDouble((String) h.get("marketValue"));
            todayGains += Double.parseDouble((String) h.get("todayGains"));
        }
        for (Trade t : run.trades) {
            if (t.buy || t.date != run.lastDate) continue;
            Bar last = store.lastBar(t.symbol), prev = last == null ? null : store.previousBar(t.symbol, last);
            todayGains += t.shares * (t.price - (prev == null ? t.buyPrice : prev.close));
        }
        double total = run.cash + marketValue;
        return Dispatcher.map("robotId", r[0], "name", r[1], "avatar", r[2], "marketType", r[3], "industryId", r[4],
                "stockType", Integer.parseInt(r[5]), "risk", Integer.parseInt(r[6]), "startFunds", run.startFunds,
                "funds", r2(run.cash), "totalBalance", r2(total), "marketValue", r2(marketValue), "sellMarketValue", 0.0,
                "totalProfit", r2(total - run.startFunds), "totalProfitRate", r4((total - run.startFunds) / run.startFunds),
                "totalGains", r2(total - run.startFunds), "todayGains", r2(todayGains),
                "todayRate", r4(todayGains / (total - todayGains)),
                "amountOfMonth", r2(valueBefore(run, Calendar.MONTH)), "amountOfYear", r2(valueBefore(run, Calendar.YEAR)),
                "created", String.valueOf(Store.millis(Integer.parseInt(r[8]), 9, 30)), "tradeCount", String.valueOf(run.trades.size()),
                "consult", r[9], "remark", r[10], "logs", logs);
    }

    /** The robot's value at the last close a month (or a year) before its last day; its start funds when younger. */
    private static double valueBefore(Run run, int field) {
        Calendar c = Calendar.getInstance(Store.CN);
        c.setTimeInMillis(Store.millis(run.lastDate, 15, 0));
        c.add(field, -1);
        int since = Integer.parseInt(Store.format(c.getTimeInMillis(), "yyyyMMdd"));
        double value = run.startFunds;
        for (double[] day : run.days) if (day[0] <= since) value = day[1];
        return value;
    }

    /** The open positions valued at the last seed close, as Holding.parseJson reads them. */
    private List<Object> positions(Run run) {
        List<Object> logs = new ArrayList<>();
        for (Position h : run.open.values()) {
            Bar last = store.lastBar(h.symbol);
            Bar prev = last == null ? null : store.previousBar(h.symbol, last);
            double nominal = last == null ? h.price : last.close;
            double base = h.date == run.lastDate || prev == null ? h.price : prev.close;
            logs.add(Dispatcher.map("symbol", h.symbol, "stockName", store.name(h.symbol), "price", String.valueOf(h.price),
                    "shares", h.shares, "locks", h.date == run.lastDate ? h.shares : 0,
                    "lockDate", h.date == run.lastDate ? String.valueOf(Store.millis(h.date, 15, 0)) : "",
                    "created", String.valueOf(Store.millis(h.date, 9, 30)), "nominal", r2(nominal),
                    "marketValue", String.valueOf(r2(h.shares * nominal)),
                    "totalGains", String.valueOf(r2(h.shares * (nominal - h.price))),
                    "todayGains", String.valueOf(r2(h.shares * (nominal - base)))));
        }
        return logs;
    }

    /** Epoch millis (9:30 Beijing time) of the weekday after a yyyyMMdd day. */
    static long nextTradingDay(int yyyymmdd) {
        Calendar c = Calendar.getInstance(Store.CN);
        c.setTimeInMillis(Store.millis(yyyymmdd, 9, 30));
        do {
            c.add(Calendar.DAY_OF_MONTH, 1);
        } while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return c.getTimeInMillis();
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double r4(double v) {
        return Math.round(v * 10000) / 10000.0;
    }
}
