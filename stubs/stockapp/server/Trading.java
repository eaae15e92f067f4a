package stockapp.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stockapp.server.StandInServer.Exchange;
import stockapp.server.StandInServer.Reply;
import stockapp.server.Store.Bar;
import stockapp.server.Store.User;

/**
 * Part of the stand-in server (test support, not part of the app): the simulated AI account
 * (10000 signed trade, 10001 account, 9013 its trades, 9016 its daily values), the k-line replay
 * game (7000-7007, and the page a friend opens to give a star), the lessons (7050-7070) and the
 * contests (100200-100205). It keeps the accounts, trades, game records, lesson stars and race
 * entries; it values holdings at the last seed bar and replays each game's trades on the seed bars
 * (seed/game_bars.txt, then seed/bars.txt) to compute its profit. A-share rules: whole lots of 100
 * to buy, prices within 10% of the previous close, shares bought today sold from the next day.
 */
public final class Trading {

    static final double START = 100000;
    static final double MEDAL_ASSETS = 10000000000.0;

    /** How far a test moved the server's clock (moveClock); a new server starts at 0. */
    private static long shift;

    /** Moves the server's clock by days (back when negative): trades dated earlier, T+1 locks ended, a contest week over. */
    public static synchronized void moveClock(int days) {
        shift += days * 86400000L;
    }

    static synchronized long now() {
        return System.currentTimeMillis() + shift;
    }

    /** A holding: shares, their total cost, and the shares bought on lockDate (locked that day). */
    static final class Lot {
        String symbol;
        int shares, locks;
        double cost, todayCost;
        long lockDate, created;
    }

    static final class Trade {
        boolean buy;
        String symbol;
        double price, buyPrice;
        int shares;
        long created;
    }

    /** A trading account: the simulated AI account of a user, or a user's entry in a week's contest. */
    static final class Book {
        String id, userId;
        long created;
        int week;
        boolean announced;
        double funds = START;
        final LinkedHashMap<String, Lot> lots = new LinkedHashMap<>();
        final List<Trade> trades = new ArrayList<>();
    }

    /** A player of the replay game: gains = total assets, cost = the capital given to them. */
    static final class Player {
        String userId;
        double cost = START, gains = START, weekCost = START, stars;
        int times, weekGames, medals, lastWeekRankNo;
    }

    static final class Game {
        String gameId, userId, symbol, log = "[]";
        List<Bar> bars;
        double cost, gains;
        boolean finished;
    }

    final Store store;
    final Random random = new Random();
    /** Older bars of the symbols the game and the lessons replay, joined to seed/bars.txt. */
    final Map<String, List<Bar>> history = new LinkedHashMap<>();
    final List<String[]> subjects = new ArrayList<>();
    final List<String[]> lessons = new ArrayList<>();

    final Map<String, Book> sims = new HashMap<>();            // userId -> simulated account
    final Map<String, Book> entries = new LinkedHashMap<>();   // entryId -> contest entry
    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<String, Game> games = new LinkedHashMap<>();
    final Map<String, Map<String, Integer>> lessonStars = new HashMap<>(); // userId -> lessonId -> stars
    final Map<String, String> lessonRuns = new HashMap<>();   // userId + lessonId -> symbol started
    int week;

    Trading(Store store) {
        this.store = store;
        synchronized (Trading.class) {
            shift = 0;
        }
        try {
            for (String[] f : Store.seed("game_bars.txt", " ")) {
                Bar b = new Bar();
                b.date = Integer.parseInt(f[1]);
                b.millis = Store.millis(b.date, 15, 0);
                b.open = Double.parseDouble(f[2]);
                b.high = Double.parseDouble(f[3]);
                b.low = Double.parseDouble(f[4]);
                b.close = Double.parseDouble(f[5]);
                b.volume = Double.parseDouble(f[6]);
                b.amount = Double.parseDouble(f[7]);
                history.computeIfAbsent(f[0], k -> new ArrayList<>()).add(b);
            }
            for (String[] f : Store.seed("lessons.txt", "\\|")) (f[0].equals("S") ? subjects : lessons).add(f);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, List<Bar>> e : history.entrySet()) e.getValue().addAll(store.barsUpTo(e.getKey(), 0));
    }

    /** The reply to a request this class serves, or null. */
    Reply handle(Exchange ex, String cmd, Map<String, Object> p, User me) {
        if (ex.host.startsWith("web.") && ex.path.startsWith("/share/emulate")) return helpPage(p);
        switch (cmd) {
            case "10000": return simAction(p, me);
            case "10001": return simAccount(p, me);
            case "9013": return sims.containsKey(userOfSim(s(p, "robotId"))) ? simTrades(p) : null;
            case "9016": return sims.containsKey(userOfSim(s(p, "robotId"))) ? simDays(p) : null;
            case "7000": return userRank(p, me);
            case "7001": return createGame(me);
            case "7002": return finishGame(p, me);
            case "7003": return rankList(p);
            case "7004": return refreshStars(p, me);
            case "7005": return reset(p, me);
            case "7006": return gameLogs(p);
            case "7007": return game(p);
            case "7050": return subjectList(me);
            case "7060": return startLesson(p, me);
            case "7070": return finishLesson(p, me);
            case "100200": return raceEntry(me);
            case "100201": return raceAction(p, me);
            case "100202": return raceHold(p);
            case "100203": return raceLogs(p);
            case "100204": return racePrizes(me);
            case "100205": return raceResult(me);
            default: return null;
        }
    }

    // ============================================================ trading rules

    /** A buy (shares > 0) or a sell (shares < 0) at price today; null when done, else why not. */
    String trade(Book book, String symbol, double price, int shares) {
        Bar last = store.lastBar(symbol);
        if (last == null) return "股票代码不存在";
        Bar prev = store.previousBar(symbol, last);
        double base = prev == null ? last.open : prev.close;
        if (price <= 0 || price < r2(base * 0.9) - 1e-6 || price > r2(base * 1.1) + 1e-6) return "委托价格超出涨跌停范围";
        long now = now();
        Lot lot = book.lots.get(symbol);
        Trade t = new Trade();
        t.symbol = symbol;
        t.price = price;
        t.created = now;
        if (shares > 0) {
            if (shares % 100 != 0) return "买入数量须为100股的整数倍";
            double amount = r2(price * shares);
            if (amount > book.funds + 1e-6) return "可用资金不足";
            if (lot == null) {
                lot = new Lot();
                lot.symbol = symbol;
                lot.created = now;
                book.lots.put(symbol, lot);
            }
            if (!sameDay(lot.lockDate, now)) {
                lot.locks = 0;
                lot.todayCost = 0;
            }
            lot.shares += shares;
            lot.cost += amount;
            lot.locks += shares;
            lot.todayCost += amount;
            lot.lockDate = now;
            book.funds = r2(book.funds - amount);
            t.buy = true;
            t.buyPrice = price;
            t.shares = shares;
        } else if (shares < 0) {
            int n = -shares;
            int held = lot == null ? 0 : lot.shares;
            int sellable = lot == null ? 0 : held - (sameDay(lot.lockDate, now) ? lot.locks : 0);
            if (n > held) return "可卖数量不足";
            if (n > sellable) return "当日买入的股票下一交易日才能卖出";
            double average = lot.cost / lot.shares;
            lot.cost -= average * n;
            lot.shares -= n;
            if (lot.shares == 0) book.lots.remove(symbol);
            book.funds = r2(book.funds + price * n);
            t.buyPrice = r2(average);
            t.shares = n;
        } else {
            return "委托数量不能为0";
        }
        book.trades.add(t);
        return null;
    }

    /** {market value, gains since bought, gains today} of a holding at the last seed bar. */
    double[] value(Lot lot) {
        Bar last = store.lastBar(lot.symbol);
        Bar prev = last == null ? null : store.previousBar(lot.symbol, last);
        double close = last == null ? lot.cost / lot.shares : last.close;
        double prevClose = prev == null ? close : prev.close;
        int today = sameDay(lot.lockDate, now()) ? lot.locks : 0;
        double todayGains = (lot.shares - today) * (close - prevClose) + (today == 0 ? 0 : today * close - lot.todayCost);
        return new double[]{lot.shares * close, lot.shares * close - lot.cost, todayGains};
    }

    double marketValue(Book book) {
        double sum = 0;
        for (Lot lot : book.lots.values()) sum += value(lot)[0];
        return sum;
    }

    // ============================================================ simulated AI account

    static String simId(String userId) {
        return "sim-" + userId;
    }

    static String userOfSim(String robotId) {
        return robotId.startsWith("sim-") ? robotId.substring(4) : "";
    }

    Book sim(String userId) {
        Book b = sims.get(userId);
        if (b == null) {
            b = new Book();
            b.id = simId(userId);
            b.userId = userId;
            b.created = now();
            sims.put(userId, b);
        }
        return b;
    }

    /** 10001: a user's simulated account (the session's own when userId is empty), valued at the last seed bar. */
    private Reply simAccount(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String userId = s(p, "userId").isEmpty() ? me.userId : s(p, "userId");
        User u = store.users.get(userId);
        if (u == null) return fail("用户不存在");
        Book b = sim(userId);
        List<Object> logs = new ArrayList<>();
        double marketValue = 0, today = 0;
        for (Lot lot : b.lots.values()) {
            double[] v = value(lot);
            marketValue += v[0];
            today += v[2];
            Bar last = store.lastBar(lot.symbol);
            logs.add(Dispatcher.map("symbol", lot.symbol, "stockName", store.name(lot.symbol), "price", String.valueOf(r2(lot.cost / lot.shares)),
                    "shares", lot.shares, "locks", lot.locks, "lockDate", String.valueOf(lot.lockDate), "created", String.valueOf(lot.created),
                    "nominal", last == null ? 0.0 : r2(last.close), "marketValue", String.valueOf(r2(v[0])),
                    "totalGains", String.valueOf(r2(v[1])), "todayGains", String.valueOf(r2(v[2]))));
        }
        double total = b.funds + marketValue;
        return ok(Dispatcher.map("robotId", b.id, "name", u.nickname + "的模拟账户", "avatar", u.avatar, "remark", "", "marketType", "CN",
                "industryId", "", "stockType", 0, "risk", 0, "startFunds", START, "funds", r2(b.funds), "totalBalance", r2(total),
                "marketValue", r2(marketValue), "sellMarketValue", 0.0, "totalProfit", r2(total - START),
                "totalProfitRate", r4((total - START) / START), "totalGains", r2(total - START), "todayGains", r2(today),
                "created", String.valueOf(b.created), "tradeCount", String.valueOf(b.trades.size()), "logs", logs));
    }

    /** 10000: a buy (shares > 0) or sell (shares < 0) in the session's simulated account, signed md5(md5(price) + token). */
    private Reply simAction(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        double price = d(p, "price");
        String sign = Store.md5(Store.md5(Float.toString((float) price)) + me.token);
        if (!sign.equals(s(p, "sign"))) return fail("签名错误");
        String why = trade(sim(me.userId), s(p, "symbol"), price, (int) d(p, "shares"));
        return why == null ? ok(Dispatcher.map("result", "1")) : fail(why);
    }

    /** 9013 for a simulated account: its trades, newest first ("1" buy at buyPrice, "0" sell at price). */
    private Reply simTrades(Map<String, Object> p) {
        Book b = sims.get(userOfSim(s(p, "robotId")));
        List<Object> list = new ArrayList<>();
        for (int i = b.trades.size() - 1; i >= 0; i--) {
            Trade t = b.trades.get(i);
            list.add(Dispatcher.map("type", t.buy ? "1" : "0", "symbol", t.symbol, "symbolName", store.name(t.symbol),
                    "buyPrice", String.valueOf(t.buyPrice), "price", String.valueOf(t.price), "tradePrice", t.price,
                    "shares", String.valueOf(t.buy ? t.shares : -t.shares), "created", String.valueOf(t.created),
                    "balance", String.valueOf(r2(t.buy ? -t.price * t.shares : t.price * t.shares))));
        }
        return page(list, p, null);
    }

    /** 9016 for a simulated account: its total value at the end of each day since it opened, beside the index. */
    private Reply simDays(Map<String, Object> p) {
        Book b = sims.get(userOfSim(s(p, "robotId")));
        Bar index = store.lastBar("sh000001");
        List<Object> list = new ArrayList<>();
        int today = day(now());
        for (int d = day(b.created); d <= today; d = nextDay(d)) {
            double funds = START;
            Map<String, Integer> shares = new HashMap<>();
            for (Trade t : b.trades) {
                if (day(t.created) > d) break;
                funds += (t.buy ? -1 : 1) * t.price * t.shares;
                shares.merge(t.symbol, t.buy ? t.shares : -t.shares, Integer::sum);
            }
            double total = funds;
            for (Map.Entry<String, Integer> e : shares.entrySet()) total += e.getValue() * store.lastBar(e.getKey()).close;
            list.add(Dispatcher.map("startFunds", String.valueOf(START), "totalFund", String.valueOf(r2(total)),
                    "created", String.valueOf(Store.millis(d, 15, 0)), "open", String.valueOf(index.open), "close", String.valueOf(index.close)));
        }
        return ok(list);
    }

    // ============================================================ replay game

    Player player(String userId) {
        return players.computeIfAbsent(userId, k -> {
            Player p = new Player();
            p.userId = k;
            return p;
        });
    }

    /** At the start of a week: last week's weekly ranks are kept and the week's profit starts again. */
    void rollWeek() {
        int w = week(now());
        if (w == week) return;
        List<Player> last = ranked(0);
        for (Player p : players.values()) {
            p.lastWeekRankNo = week == 0 ? 0 : last.indexOf(p) + 1;
            p.weekCost = p.gains;
            p.weekGames = 0;
        }
        week = w;
    }

    /** Players ranked: 0 by this week's return, 1 by average return per game, 2 by medals. */
    List<Player> ranked(int type) {
        List<Player> list = new ArrayList<>();
        for (Player p : players.values()) {
            if ((type == 0 && p.weekGames > 0) || (type == 1 && p.times > 0) || (type == 2 && p.medals > 0)) list.add(p);
        }
        Comparator<Player> order;
        if (type == 0) order = Comparator.comparingDouble(p -> -(p.gains - p.weekCost) / p.weekCost);
        else if (type == 1) order = Comparator.comparingDouble(p -> -(p.gains - p.cost) / p.cost / p.times);
        else order = Comparator.<Player>comparingInt(p -> -p.medals).thenComparingDouble(p -> -p.gains);
        list.sort(order);
        return list;
    }

    Map<String, Object> rankStats(Player p) {
        return Dispatcher.map("cost", String.valueOf(r2(p.cost)), "weekCost", String.valueOf(r2(p.weekCost)), "gains", String.valueOf(r2(p.gains)),
                "lastWeekRankNo", p.lastWeekRankNo, "weekRankNo", ranked(0).indexOf(p) + 1, "rankNo", ranked(1).indexOf(p) + 1,
                "medalRankNo", ranked(2).indexOf(p) + 1, "medals", p.medals, "times", Math.max(1, p.times),
                "userinfo", publicUser(store.users.get(p.userId)));
    }

    /** 7000: a player's assets and ranks (the session's own when userId is empty). */
    private Reply userRank(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String userId = s(p, "userId").isEmpty() ? me.userId : s(p, "userId");
        if (!store.users.containsKey(userId)) return fail("用户不存在");
        rollWeek();
        return ok(rankStats(player(userId)));
    }

    /** 7003: the players of a rank (0 week, 1 average, 2 medals). */
    private Reply rankList(Map<String, Object> p) {
        rollWeek();
        List<Object> list = new ArrayList<>();
        for (Player player : ranked((int) d(p, "type"))) list.add(rankStats(player));
        return page(list, p, null);
    }

    /** 7001: a new game: 300 daily bars of a seed stock from a random day, oldest first; play starts after bar 149. */
    private Reply createGame(User me) {
        if (me == null) return timeout();
        rollWeek();
        List<String> symbols = new ArrayList<>(history.keySet());
        String symbol = symbols.get(random.nextInt(symbols.size()));
        List<Bar> all = history.get(symbol);
        int from = random.nextInt(all.size() - 300 + 1);
        Game g = new Game();
        g.gameId = store.hex(12);
        g.userId = me.userId;
        g.symbol = symbol;
        g.bars = new ArrayList<>(all.subList(from, from + 300));
        g.cost = player(me.userId).gains;
        games.put(g.gameId, g);
        return ok(Dispatcher.map("gameId", g.gameId, "symbol", symbol, "stockName", store.name(symbol),
                "start", String.valueOf(g.bars.get(150).millis), "items", bars(g.bars)));
    }

    /**
     * 7002: ends a game. Its profit is replayed from the trade log ("date" yyyy/MM/dd, "action" 1 buy
     * the "shares", -1 or 0 sell all) on the game's bars from bar 149 (shown when play starts), with
     * the player's assets at the start; what is still held is sold at the last bar. Without a log
     * (log "1") the sent gains count.
     */
    private Reply finishGame(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        Game g = games.get(s(p, "gameId"));
        if (g == null || !g.userId.equals(me.userId)) return fail("游戏不存在");
        if (g.finished) return fail("该局游戏已提交");
        rollWeek();
        Object log = p.get("log");
        if (log instanceof String && ((String) log).trim().startsWith("[")) log = Json.parse((String) log);
        double gains;
        if (log instanceof List) {
            Double replayed = replay(g, (List<?>) log);
            if (replayed == null) return fail("交易记录无效");
            gains = replayed;
            g.log = Json.write(log);
        } else {
            gains = d(p, "gains");
        }
        Player player = player(me.userId);
        g.finished = true;
        g.gains = r2(gains);
        player.gains = r2(player.gains + gains);
        player.times++;
        player.weekGames++;
        return ok(Dispatcher.map("result", "1"));
    }

    /** The profit of a game's trade log, or null when the log does not fit the game. */
    Double replay(Game g, List<?> log) {
        double cash = g.cost;
        long held = 0;
        int at = 149;
        for (Object o : log) {
            if (!(o instanceof Map)) return null;
            Map<?, ?> t = (Map<?, ?>) o;
            String date = String.valueOf(t.get("date")).replaceAll("[^0-9]", "");
            int i = at;
            while (i < g.bars.size() && !String.valueOf(g.bars.get(i).date).equals(date)) i++;
            if (i >= g.bars.size()) return null;
            at = i;
            double close = g.bars.get(i).close;
            long shares = t.get("shares") instanceof Number ? ((Number) t.get("shares")).longValue() : 0;
            int action = t.get("action") instanceof Number ? ((Number) t.get("action")).intValue() : 0;
            if (action == 1) {
                if (held > 0 || shares <= 0 || shares % 100 != 0 || shares * close > cash) return null;
                cash -= shares * close;
                held = shares;
            } else {
                if (held == 0) return null;
                cash += held * close;
                held = 0;
            }
        }
        cash += held * g.bars.get(g.bars.size() - 1).close;
        return cash - g.cost;
    }

    /** 7004: the stars friends gave since the last refresh, then set to the sent "stars". */
    private Reply refreshStars(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        Player player = player(me.userId);
        double stars = player.stars;
        player.stars = d(p, "stars");
        return ok(Dispatcher.map("stars", String.valueOf(stars)));
    }

    /** GET web.../share/emulate.html?target=userId (the page the game's share sends): a friend gives the player a star, up to 5 waiting. */
    private Reply helpPage(Map<String, Object> p) {
        String target = s(p, "target");
        String text;
        if (!store.users.containsKey(target)) {
            text = "链接无效";
        } else {
            Player player = player(target);
            player.stars = Math.min(5, player.stars + 1);
            text = "你已帮好友获得一颗星";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>仿真交易</title></head><body><p>" + text + "</p></body></html>";
        return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** 7005: flag 1 grants 100000 more capital; flag 0 turns 10 billion of assets into a medal and starts again. */
    private Reply reset(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        rollWeek();
        Player player = player(me.userId);
        if (s(p, "flag").equals("1")) {
            player.cost += START;
            player.gains += START;
            player.weekCost += START;
        } else {
            if (player.gains < MEDAL_ASSETS) return fail("总资产未达到100亿，暂不能兑换勋章");
            player.medals++;
            player.cost = START;
            player.gains = START;
            player.weekCost = START;
        }
        return ok(Dispatcher.map("result", "1"));
    }

    /** 7006: a player's finished games, newest first, with the player's assets and medals. */
    private Reply gameLogs(Map<String, Object> p) {
        Player player = player(s(p, "userId"));
        List<Object> list = new ArrayList<>();
        List<Game> mine = new ArrayList<>();
        for (Game g : games.values()) if (g.finished && g.userId.equals(player.userId)) mine.add(0, g);
        for (Game g : mine) list.add(gameSummary(g));
        return page(list, p, Dispatcher.map("gains", String.valueOf(r2(player.gains)), "medals", player.medals));
    }

    /** 7007: one finished game with its trades and bars. */
    private Reply game(Map<String, Object> p) {
        Game g = games.get(s(p, "gameId"));
        if (g == null || !g.finished) return fail("游戏不存在");
        Map<String, Object> m = gameSummary(g);
        m.put("gameLog", Dispatcher.map("info", g.log));
        m.put("items", bars(g.bars));
        return ok(m);
    }

    Map<String, Object> gameSummary(Game g) {
        return Dispatcher.map("gameId", g.gameId, "symbol", g.symbol, "stockName", store.name(g.symbol), "status", 1,
                "start", String.valueOf(g.bars.get(150).millis), "cost", String.valueOf(r2(g.cost)), "gains", String.valueOf(g.gains));
    }

    // ============================================================ lessons

    static String lessonId(String subjectId, String stageId) {
        return "L" + subjectId + stageId;
    }

    int stars(String userId, String lessonId) {
        Integer n = lessonStars.getOrDefault(userId, new HashMap<>()).get(lessonId);
        return n == null ? 0 : n;
    }

    /** 7050: the subjects and their lessons, with the session's stars on each lesson played. */
    private Reply subjectList(User me) {
        if (me == null) return timeout();
        List<Object> list = new ArrayList<>();
        for (String[] s : subjects) {
            List<Object> mine = new ArrayList<>();
            for (String[] l : lessons) {
                if (!l[1].equals(s[1])) continue;
                String id = lessonId(l[1], l[2]);
                Map<String, Object> lesson = Dispatcher.map("lessonId", id, "name", l[3], "stageId", Integer.parseInt(l[2]), "remark", l[4]);
                Integer stars = lessonStars.getOrDefault(me.userId, new HashMap<>()).get(id);
                if (stars != null) lesson.put("log", Dispatcher.map("logId", me.userId + id, "lessonId", id, "state", stars > 0 ? "0" : "1", "stars", stars));
                mine.add(lesson);
            }
            list.add(Dispatcher.map("subjectId", s[1], "name", s[2], "subName", s[3], "descriptionUrl", "", "lessons", mine));
        }
        return ok(list);
    }

    /** 7060: starts a lesson (open once the lesson before it has a star) with 300 daily bars of a seed stock, oldest first. */
    private Reply startLesson(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String id = s(p, "lessonId");
        String[] lesson = null;
        for (String[] l : lessons) if (lessonId(l[1], l[2]).equals(id)) lesson = l;
        if (lesson == null) return fail("课程不存在");
        int stage = Integer.parseInt(lesson[2]), subject = Integer.parseInt(lesson[1]);
        boolean open = stage > 1 ? stars(me.userId, lessonId(lesson[1], String.valueOf(stage - 1))) > 0 : true;
        for (int k = 1; subject > 1 && stage == 1 && k <= 6; k++) open &= stars(me.userId, lessonId(String.valueOf(subject - 1), String.valueOf(k))) > 0;
        if (!open) return fail("通关前置关卡后方可进入下一关");
        List<String> symbols = new ArrayList<>(history.keySet());
        String symbol = symbols.get(random.nextInt(symbols.size()));
        List<Bar> all = history.get(symbol);
        int from = random.nextInt(all.size() - 300 + 1);
        lessonRuns.put(me.userId + id, symbol);
        return ok(Dispatcher.map("log", Dispatcher.map("symbol", symbol, "tickets", bars(all.subList(from, from + 300)))));
    }

    /** 7070: the stars (1-3) of a lesson started with 7060; the best result is kept. */
    private Reply finishLesson(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String id = s(p, "lessonId");
        String symbol = lessonRuns.get(me.userId + id);
        if (symbol == null || !symbol.equals(s(p, "symbol"))) return fail("未开始该课程");
        int stars = (int) d(p, "stars");
        if (stars < 1 || stars > 3) return fail("星数无效");
        lessonRuns.remove(me.userId + id);
        lessonStars.computeIfAbsent(me.userId, k -> new HashMap<>()).merge(id, stars, Math::max);
        return ok(Dispatcher.map("result", "1"));
    }

    // ============================================================ contests (one a week)

    Book entry(String userId, int week) {
        for (Book b : entries.values()) if (b.userId.equals(userId) && b.week == week) return b;
        return null;
    }

    static String raceName(int week) {
        return "模拟炒股大赛" + week / 100 + "年第" + week % 100 + "期";
    }

    /** A week's entries by total assets, best first. */
    List<Book> raceRanks(int week) {
        List<Book> list = new ArrayList<>();
        for (Book b : entries.values()) if (b.week == week) list.add(b);
        list.sort(Comparator.comparingDouble(b -> -(b.funds + marketValue(b))));
        return list;
    }

    /** 100200: the session's entry in this week's contest (joined on the first call). */
    private Reply raceEntry(User me) {
        if (me == null) return timeout();
        int w = week(now());
        Book b = entry(me.userId, w);
        if (b == null) {
            b = new Book();
            b.id = store.hex(10);
            b.userId = me.userId;
            b.week = w;
            b.created = now();
            entries.put(b.id, b);
        }
        return ok(Dispatcher.map("entryId", b.id, "cash", (int) Math.floor(b.funds), "raceName", raceName(w)));
    }

    /** 100201: a buy (quality > 0) or sell (quality < 0) in the session's entry this week. */
    private Reply raceAction(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        Book b = entry(me.userId, week(now()));
        if (b == null) return fail("请先报名参赛");
        String why = trade(b, s(p, "symbol"), d(p, "price"), (int) d(p, "quality"));
        return why == null ? ok(Dispatcher.map("result", "1")) : fail(why);
    }

    /** 100202: an entry's rank, totals and holdings. */
    private Reply raceHold(Map<String, Object> p) {
        Book b = entries.get(s(p, "entryId"));
        if (b == null) return fail("参赛信息不存在");
        List<Object> holdings = new ArrayList<>();
        for (Lot lot : b.lots.values()) {
            double[] v = value(lot);
            double average = lot.cost / lot.shares, close = v[0] / lot.shares;
            holdings.add(Dispatcher.map("symbol", lot.symbol, "symbolName", store.name(lot.symbol), "price", String.valueOf(r2(average)),
                    "nominal", String.valueOf(r2(close)), "quality", lot.shares, "buyLockQuality", sameDay(lot.lockDate, now()) ? lot.locks : 0,
                    "buyLockDate", lot.lockDate, "gains", r2((close - average) / average * 100)));
        }
        double marketValue = marketValue(b), total = b.funds + marketValue;
        return ok(Dispatcher.map("entryId", b.id, "rankNo", String.valueOf(raceRanks(b.week).indexOf(b) + 1),
                "totalRate", String.valueOf(r2((total - START) / START * 100)), "totalCash", (int) Math.round(total),
                "totalMarkeValue", (int) Math.round(marketValue), "totalGains", (int) Math.round(total - START),
                "userinfo", publicUser(store.users.get(b.userId)), "stockRaceHoldShares", holdings));
    }

    /** 100203: an entry's trades, newest first ("0" buy at buyPrice, "1" sell at price). */
    private Reply raceLogs(Map<String, Object> p) {
        Book b = entries.get(s(p, "entryId"));
        if (b == null) return fail("参赛信息不存在");
        List<Object> list = new ArrayList<>();
        for (int i = b.trades.size() - 1; i >= 0; i--) {
            Trade t = b.trades.get(i);
            list.add(Dispatcher.map("flag", t.buy ? "0" : "1", "symbol", t.symbol, "symbolName", store.name(t.symbol),
                    "buyPrice", String.valueOf(t.buyPrice), "price", String.valueOf(t.price), "quality", String.valueOf(t.shares),
                    "created", String.valueOf(t.created)));
        }
        return ok(list);
    }

    /** 100204: the session's places in the contests that have ended. */
    private Reply racePrizes(User me) {
        if (me == null) return timeout();
        int w = week(now());
        List<Object> list = new ArrayList<>();
        for (Book b : entries.values()) {
            if (!b.userId.equals(me.userId) || b.week == w) continue;
            list.add(0, Dispatcher.map("raceName", raceName(b.week), "rankNo", String.valueOf(raceRanks(b.week).indexOf(b) + 1)));
        }
        return ok(list);
    }

    /** 100205: the session's place in the last contest it entered that has ended, once (status 1); else status 0. */
    private Reply raceResult(User me) {
        if (me == null) return timeout();
        int w = week(now());
        Book last = null;
        for (Book b : entries.values()) if (b.userId.equals(me.userId) && b.week != w && !b.announced) last = b;
        if (last == null) return ok(Dispatcher.map("status", 0));
        last.announced = true;
        int rank = raceRanks(last.week).indexOf(last) + 1;
        double total = last.funds + marketValue(last);
        return ok(Dispatcher.map("status", 1, "raceName", raceName(last.week), "rankNo", rank,
                "name", "收益率" + r2((total - START) / START * 100) + "%", "icon", ""));
    }

    // ============================================================ helpers

    static Map<String, Object> publicUser(User u) {
        if (u == null) return Dispatcher.map("userId", "", "nickname", "", "avatar", "");
        return Dispatcher.map("userId", u.userId, "name", u.nickname, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex,
                "sign", u.sign, "investType", u.investType, "focused", 0);
    }

    static List<Object> bars(List<Bar> bars) {
        List<Object> list = new ArrayList<>();
        for (Bar b : bars) {
            list.add(Dispatcher.map("date", String.valueOf(b.millis), "open", r2(b.open), "high", r2(b.high), "low", r2(b.low),
                    "close", r2(b.close), "volume", b.volume, "amount", b.amount));
        }
        return list;
    }

    static int day(long millis) {
        return Integer.parseInt(Store.format(millis, "yyyyMMdd"));
    }

    static int nextDay(int yyyymmdd) {
        return day(Store.millis(yyyymmdd, 12, 0) + 86400000L);
    }

    static boolean sameDay(long a, long b) {
        return day(a) == day(b);
    }

    /** yyyyww, weeks from Monday. */
    static int week(long millis) {
        Calendar c = Calendar.getInstance(Store.CN);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        c.setTimeInMillis(millis);
        return c.getWeekYear() * 100 + c.get(Calendar.WEEK_OF_YEAR);
    }

    static String s(Map<String, Object> p, String key) {
        Object v = p.get(key);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v).trim();
    }

    static double d(Map<String, Object> p, String key) {
        try {
            return Double.parseDouble(s(p, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double r4(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    static Reply ok(Object data) {
        return Reply.json(Dispatcher.map("message", Dispatcher.map("state", "0", "message", "成功"), "data", data));
    }

    static Reply fail(String message) {
        return Reply.json(Dispatcher.map("message", Dispatcher.map("state", "1", "message", message)));
    }

    static Reply timeout() {
        return Reply.json(Dispatcher.map("message", Dispatcher.map("state", "-100", "message", "会话超时，请重新登录")));
    }

    /** A page ("index" from 1, "pageSize") in both layouts the app reads, with extra root fields. */
    static Reply page(List<Object> all, Map<String, Object> p, Map<String, Object> rankInfo) {
        int index = Math.max(1, (int) d(p, "index"));
        int size = s(p, "pageSize").isEmpty() ? 20 : Math.max(1, (int) d(p, "pageSize"));
        List<Object> items = new ArrayList<>(all.subList(Math.min(all.size(), (index - 1) * size), Math.min(all.size(), index * size)));
        Map<String, Object> info = Dispatcher.map("pageNo", index, "pageSize", size, "volume", all.size(), "tpage", (all.size() + size - 1) / size);
        Map<String, Object> reply = Dispatcher.map("message", Dispatcher.map("state", "0", "message", "成功"), "data", items, "list", items, "pageInfo", info);
        if (rankInfo != null) reply.put("rankInfo", rankInfo);
        return Reply.json(reply);
    }
}
