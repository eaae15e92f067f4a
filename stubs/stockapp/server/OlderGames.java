package stockapp.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import stockapp.server.StandInServer.Reply;
import stockapp.server.Store.Bar;
import stockapp.server.Store.User;

import static stockapp.server.Dispatcher.map;
import static stockapp.server.Dispatcher.s;
import static stockapp.server.OlderApi.fail;
import static stockapp.server.OlderApi.ok;
import static stockapp.server.OlderApi.timeout;

/**
 * Part of the stand-in server (test support, not part of the app): the older program's games,
 * coins and feedback (com.seldelor.app: lessons and simulation 9004, simulation scores and ranks
 * 7000/7003/7004, the simulation's rank list, top player, players, likes, week scores and background
 * 7002/7006-7010 (its picture uploaded with 1005, OlderChat.upload), WeChat coin orders 10000, coin
 * records 9800, share tasks 9900/9901, feedback 2085).
 * Coins only come from an order a test reports paid (StandInServer.payOlderOrders); tasks count
 * what was done and grant nothing.
 */
final class OlderGames {

    /** Coin amounts the pay screen offers (1 yuan = 100 coins). */
    private static final int[] COIN_PACKS = {5000, 10000, 20000, 30000, 50000, 100000};
    /** The share tasks (9900): id, name, reward shown, times a day. */
    private static final String[][] TASKS = {
            {"1", "分享到微信朋友圈", "2颗星", "1"}, {"2", "分享到QQ空间", "2颗星", "1"},
            {"3", "分享给QQ好友", "2颗星", "1"}, {"4", "分享给微信好友", "2颗星", "1"}};
    /** Starting game money of a simulation account. */
    private static final double START_BALANCE = 10000;

    /** A simulation account: game money, average yield, games submitted, who liked it, its background picture. */
    static final class Sim {
        double balance = START_BALANCE, averageYield;
        int games;
        final List<Map<String, Object>> results = new ArrayList<>(); // {tradeBalance after a game, createDate}, oldest first
        final Set<String> likedBy = new LinkedHashSet<>();           // userIds (7008)
        String bgImg = "";                                           // path under the image host (7010)
    }

    private final Store store;
    private final OlderApi older;
    private final Map<String, List<Bar>> history = new LinkedHashMap<>();   // symbol -> older + seed bars
    private final Random random = new Random();
    final Map<String, Sim> sims = new HashMap<>();                            // userId -> simulation account
    final List<Map<String, Object>> orders = new ArrayList<>();               // WeChat coin orders, oldest first
    final Map<String, List<Map<String, Object>>> records = new HashMap<>();   // userId -> coin records, newest first
    final Map<String, Map<String, Integer>> tasks = new HashMap<>();          // userId -> taskId -> times done today
    final List<Map<String, Object>> feedback = new ArrayList<>();

    OlderGames(Store store, OlderApi older) {
        this.store = store;
        this.older = older;
        try {
            for (String[] f : Store.seed("game_bars.txt", " ")) {
                Bar b = new Bar();
                b.date = Integer.parseInt(f[1]);
                b.open = Double.parseDouble(f[2]);
                b.high = Double.parseDouble(f[3]);
                b.low = Double.parseDouble(f[4]);
                b.close = Double.parseDouble(f[5]);
                b.volume = Double.parseDouble(f[6]);
                b.amount = Double.parseDouble(f[7]);
                history.computeIfAbsent(f[0], k -> new ArrayList<>()).add(b);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<String, List<Bar>> e : history.entrySet()) e.getValue().addAll(store.barsUpTo(e.getKey(), 0));
    }

    /** The reply to a request this class serves, or null. */
    Reply handle(String cmd, Map<String, Object> p, User me) {
        switch (cmd) {
            case "9004": return gameBars();
            case "7000": return submitScore(p, me);
            case "7003": return rank(me, false);
            case "7004": return rank(me, true);
            case "7002": return rankList(p, me);
            case "7006": return player(p, me);
            case "7007": return topPlayer(me);
            case "7008": return like(p, me);
            case "7009": return weekScores(p, me);
            case "7010": return saveBackground(p, me);
            case "10000": return createOrder(p, me);
            case "9800": return coinRecords(p, me);
            case "9900": return taskList(me);
            case "9901": return taskDone(p, me);
            case "2085": return saveFeedback(p, me);
            default: return null;
        }
    }

    /** 9004: 300 daily bars of a seed stock from a random day, oldest first ("B" sh, "A" sz as the app codes them). */
    private Reply gameBars() {
        Map<String, Object> bars = randomBars();
        return bars == null ? fail("1", "没有可用的行情数据") : ok(bars);
    }

    /** What 9004 (and a PK game, PkRooms) plays: {stockCode, stockName, stockData}, or null with no stock of 300 bars. */
    Map<String, Object> randomBars() {
        List<String> symbols = new ArrayList<>();
        for (Map.Entry<String, List<Bar>> e : history.entrySet()) if (e.getValue().size() >= 300) symbols.add(e.getKey());
        if (symbols.isEmpty()) return null;
        String symbol = symbols.get(random.nextInt(symbols.size()));
        List<Bar> bars = history.get(symbol);
        int from = random.nextInt(bars.size() - 300 + 1);
        String code = (symbol.startsWith("sh") ? "B" : "A") + symbol.substring(2);
        List<Object> data = new ArrayList<>();
        for (int i = from; i < from + 300; i++) {
            Bar b = bars.get(i);
            double prev = i > 0 ? bars.get(i - 1).close : b.open;
            data.add(map("itemCode", code, "date", String.valueOf(b.date), "time", 150000, "open", b.open, "high", b.high,
                    "low", b.low, "nominal", b.close, "prvClose", prev, "share", b.volume, "turnover", b.amount));
        }
        return map("stockCode", code, "stockName", store.name(symbol), "stockData", data);
    }

    Sim sim(User u) {
        return sims.computeIfAbsent(u.userId, k -> new Sim());
    }

    /**
     * 7000: a finished simulation game: its gain (shareIncome) is added to the game money and the
     * average yield is kept; sign = md5(md5(userId + tradeBalance + shareIncome + averageYield)).
     */
    private Reply submitScore(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String balance = s(p, "tradeBalance"), income = s(p, "shareIncome"), yield = s(p, "averageYield");
        if (!Store.md5(Store.md5(me.userId + balance + income + yield)).equals(s(p, "sign"))) return fail("1", "签名错误");
        Sim sim = sim(me);
        try {
            sim.balance += Integer.parseInt(income);
            sim.averageYield = Double.parseDouble(yield);
        } catch (NumberFormatException e) {
            return fail("1", "成绩无效");
        }
        sim.games++;
        sim.results.add(map("tradeBalance", sim.balance, "createDate", System.currentTimeMillis()));
        return ok("true");
    }

    /** The users who played (7000), most game money first (the first to register first on a tie). */
    private List<User> players() {
        List<User> list = new ArrayList<>();
        for (User u : store.users.values()) if (sims.containsKey(u.userId) && sims.get(u.userId).games > 0) list.add(u);
        list.sort((a, b) -> Double.compare(sim(b).balance, sim(a).balance));
        return list;
    }

    /** A user's place by game money among all who played (or among the user's friends who did): 1 + those with more; 0 = not played. */
    private int place(User u, boolean friends) {
        Sim mine = sim(u);
        if (mine.games == 0) return 0;
        int place = 1;
        for (User o : players())
            if (sim(o).balance > mine.balance && (!friends || older.extra(u).friends.containsKey(o.userId))) place++;
        return place;
    }

    /** 7003/7004: the session user's place by game money among all who played (or among them and their friends); "0" = not ranked. */
    private Reply rank(User me, boolean friends) {
        if (me == null) return timeout();
        Sim mine = sim(me);
        return ok(map("userid", me.userId, "nickName", me.nickname, "avatars", me.avatar, "rank", String.valueOf(place(me, friends)),
                "tradeBalance", mine.balance, "averageYield", mine.averageYield));
    }

    /** A player's simulation as SimulationSortElement and UserElement read it; beLiked = the session user liked them. */
    private Map<String, Object> simulation(User u, User me) {
        Sim sim = sim(u);
        return map("userid", u.userId, "nickName", u.nickname, "avatars", u.avatar, "rank", String.valueOf(place(u, false)),
                "tradeBalance", sim.balance, "averageYield", sim.averageYield, "likeCnt", String.valueOf(sim.likedBy.size()),
                "beLiked", sim.likedBy.contains(me.userId), "bgImg", sim.bgImg);
    }

    /** 7002: the players by game money (players()), a page of pageSize. */
    private Reply rankList(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        return OlderApi.page(players(), p, u -> simulation(u, me));
    }

    /** The user a request's "userId" names ("" = the session user), or null. */
    private User named(Map<String, Object> p, User me) {
        return s(p, "userId").isEmpty() ? me : store.users.get(s(p, "userId"));
    }

    /** 7006: a player's simulation ("" = the session user's). */
    private Reply player(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        User u = named(p, me);
        return u == null ? fail("1", "用户不存在") : ok(simulation(u, me));
    }

    /** 7007: the player with the most game money (the first of 7002). */
    private Reply topPlayer(User me) {
        if (me == null) return timeout();
        List<User> all = players();
        return all.isEmpty() ? fail("1", "还没有人上榜") : ok(simulation(all.get(0), me));
    }

    /** 7008: the session user likes a player, once. */
    private Reply like(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        User u = store.users.get(s(p, "userId"));
        if (u == null) return fail("1", "用户不存在");
        if (!sim(u).likedBy.add(me.userId)) return fail("1", "已经点过赞了");
        return ok("true");
    }

    /** 7009: a player's game money after each game of the last 7 days, oldest first ("" = the session user's). */
    private Reply weekScores(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        User u = named(p, me);
        if (u == null) return fail("1", "用户不存在");
        long since = System.currentTimeMillis() - 7 * 24 * 3600 * 1000L;
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> r : sim(u).results) if ((Long) r.get("createDate") >= since) list.add(r);
        return ok(list);
    }

    /** 7010: the session user's background picture, a path that an upload (1005) answered. */
    private Reply saveBackground(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String path = s(p, "bgImg");
        if (path.isEmpty() || !store.files.containsKey("/static/" + path)) return fail("1", "背景图片不存在");
        sim(me).bgImg = path;
        return ok("true");
    }

    /**
     * 10000: a WeChat order for one of the coin packs (orderMoney coins, sign =
     * md5(md5(userId + orderMoney + orderDesc))). It stays unpaid until WeChat Pay reports it
     * (StandInServer.payOlderOrders, called by tests only).
     */
    private Reply createOrder(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String money = s(p, "orderMoney"), desc = s(p, "orderDesc");
        if (!Store.md5(Store.md5(me.userId + money + desc)).equals(s(p, "sign"))) return fail("1", "签名错误");
        int coins = -1;
        for (int c : COIN_PACKS) if (String.valueOf(c).equals(money)) coins = c;
        if (coins < 0) return fail("1", "充值金额无效");
        String prepayId = "wx" + store.hex(14), nonce = store.hex(16), time = String.valueOf(System.currentTimeMillis() / 1000);
        orders.add(map("orderId", store.digits(16), "userId", me.userId, "prepayId", prepayId, "coins", coins, "orderDesc", desc,
                "status", "UNPAID", "created", System.currentTimeMillis()));
        String sign = Store.md5("appid=WX_APP_ID_PLACEHOLDER&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=WX_PARTNER_ID_PLACEHOLDER&prepayid="
                + prepayId + "&timestamp=" + time).toUpperCase();
        return ok(map("prepayId", prepayId, "nonceStr", nonce, "timestamp", time, "sign", sign));
    }

    /** WeChat Pay's report of a user's unpaid orders as paid: their coins are credited and recorded; returns the coins. */
    int pay(String userId) {
        int total = 0;
        for (Map<String, Object> o : orders) {
            if (!o.get("userId").equals(userId) || !o.get("status").equals("UNPAID")) continue;
            o.put("status", "PAID");
            int coins = (Integer) o.get("coins");
            older.extra(store.users.get(userId)).coins += coins;
            record(userId, "INCOME", "CHARGE", coins);
            total += coins;
        }
        return total;
    }

    /** Keeps a coin record of a user (type INCOME or OUTGOINGS, purpose as PayOrderListAdapter names them, time in epoch millis). */
    void record(String userId, String type, String purpose, int coins) {
        records.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, map("transactionId", store.digits(12), "transactionType", type,
                "transactionPurpose", purpose, "transactionValue", String.valueOf(coins),
                "transactionTime", String.valueOf(System.currentTimeMillis())));
    }

    /** 9800: the session user's coin records, newest first, a page of pageSize. */
    private Reply coinRecords(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        List<Map<String, Object>> all = records.getOrDefault(me.userId, new ArrayList<>());
        int pageNo = Math.max(1, Integer.parseInt(s(p, "pageNo").isEmpty() ? "1" : s(p, "pageNo")));
        int pageSize = Math.max(1, Integer.parseInt(s(p, "pageSize").isEmpty() ? "20" : s(p, "pageSize")));
        List<Object> list = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(all.size(), pageNo * pageSize); i++) list.add(all.get(i));
        int pages = (all.size() + pageSize - 1) / pageSize;
        return ok(map("pageInfo", map("curPage", pageNo, "pageSize", pageSize, "totalRecords", all.size(), "totalPage", pages), "list", list));
    }

    private Map<String, Integer> tasksToday(User me) {
        String today = Store.format(System.currentTimeMillis(), "yyyyMMdd");
        Map<String, Integer> done = tasks.computeIfAbsent(me.userId + ":" + today, k -> new HashMap<>());
        return done;
    }

    /** 9900: the share tasks with how often the session user did each today. */
    private Reply taskList(User me) {
        if (me == null) return timeout();
        Map<String, Integer> done = tasksToday(me);
        List<Object> list = new ArrayList<>();
        for (String[] t : TASKS)
            list.add(map("taskId", t[0], "taskName", t[1], "taskIcon", "", "taskReward", t[2], "taskTimesLimit", Integer.parseInt(t[3]),
                    "taskDesc", t[1] + "，每天" + t[3] + "次", "accompCount", done.getOrDefault(t[0], 0)));
        return ok(list);
    }

    /** 9901: one more time a task was done today, up to its daily limit. */
    private Reply taskDone(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        for (String[] t : TASKS) {
            if (!t[0].equals(s(p, "taskId"))) continue;
            Map<String, Integer> done = tasksToday(me);
            int n = done.getOrDefault(t[0], 0);
            if (n >= Integer.parseInt(t[3])) return fail("1", "今日任务已完成");
            done.put(t[0], n + 1);
            return ok("true");
        }
        return fail("1", "任务不存在");
    }

    /** 2085: keeps a user's feedback. */
    private Reply saveFeedback(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        if (s(p, "content").trim().isEmpty()) return fail("1", "请输入反馈内容");
        feedback.add(map("userId", me.userId, "content", s(p, "content"), "appVersion", s(p, "appVersion"),
                "operSysVersion", s(p, "operSysVersion"), "deviceType", s(p, "deviceType")));
        return ok("true");
    }
}
