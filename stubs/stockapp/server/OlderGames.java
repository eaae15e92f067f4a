package stockapp.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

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
 * 7000/7003/7004, WeChat coin orders 10000, coin records 9800, share tasks 9900/9901, feedback 2085).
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

    /** A simulation account: game money, average yield, games submitted. */
    static final class Sim {
        double balance = START_BALANCE, averageYield;
        int games;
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
        return ok("true");
    }

    /** 7003/7004: the session user's place by game money among all who played (or among them and their friends); "0" = not ranked. */
    private Reply rank(User me, boolean friends) {
        if (me == null) return timeout();
        Sim mine = sim(me);
        int rank = 0;
        if (mine.games > 0) {
            rank = 1;
            for (Map.Entry<String, Sim> e : sims.entrySet()) {
                if (e.getKey().equals(me.userId) || e.getValue().games == 0) continue;
                User u = store.users.get(e.getKey());
                if (u == null || (friends && !older.extra(me).friends.containsKey(u.userId))) continue;
                if (e.getValue().balance > mine.balance) rank++;
            }
        }
        return ok(map("userid", me.userId, "nickName", me.nickname, "avatars", me.avatar, "rank", String.valueOf(rank),
                "tradeBalance", mine.balance, "averageYield", mine.averageYield));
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
