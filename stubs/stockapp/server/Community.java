package stockapp.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stockapp.server.StandInServer.Reply;
import stockapp.server.Store.Bar;
import stockapp.server.Store.User;

/**
 * Part of the stand-in server (test support, not part of the app): what users post and read back
 * in the community. Stock and forecast comments (6013 post, 9009 list), forecasts (6002 post, 6001
 * one, 6003 list, 9030 latest, 6022 a user's summary, 9031 by symbol, 9032 by user), cards and the
 * activity feed (8030 post/edit, 8040 list, 8060 one, 8070 remove) and feedback (100050).
 *
 * A forecast is judged on the daily bars after the day it was posted: it succeeds on the first bar
 * whose high reaches price * (1 + rate / 100) within its days, fails when its days pass without
 * that, and runs until then. Posting one also puts a "发布预测" entry (flag 0) in the poster's feed.
 */
final class Community {

    private final Store store;

    private final List<Map<String, Object>> comments = new ArrayList<>();   // oldest first
    private final List<Map<String, Object>> forecasts = new ArrayList<>();  // oldest first; stored fields
    private final List<Map<String, Object>> topics = new ArrayList<>();     // oldest first
    private final List<Map<String, Object>> feeds = new ArrayList<>();
    private int nextId = 1;

    Community(Store store) {
        this.store = store;
    }

    Reply handle(String cmd, Map<String, Object> p, User me) {
        switch (cmd) {
            case "6013": return postComment(p, me);
            case "9009": return listComments(p);
            case "6002": return postForecast(p, me);
            case "6001": return forecast(p);
            case "6003": return forecastList(p);
            case "9030": return Dispatcher.page(forecastViews(null, null), p);
            case "6022": return summary(p, me);
            case "9031": return symbolReport(p);
            case "9032": return userReport(p);
            case "8030": return postTopic(p, me);
            case "8040": return topicList(p, me);
            case "8060": return topic(p);
            case "8070": return removeTopic(p, me);
            case "100050": return postFeed(p, me);
            default: return Dispatcher.fail("1", "stand-in server does not serve cmd " + cmd);
        }
    }

    // ============================================================ comments

    /** 6013: a comment (remark, files = comma list of uploaded urls) on a stock (flag 0) or a forecast (flag 1). */
    private Reply postComment(Map<String, Object> p, User me) {
        if (me == null) return Dispatcher.timeout();
        String target = Dispatcher.s(p, "target"), remark = Dispatcher.s(p, "remark");
        if (target.isEmpty()) return Dispatcher.fail("1", "缺少评论对象");
        if (remark.isEmpty()) return Dispatcher.fail("1", "请输入评论内容");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("commentId", "c" + nextId++);
        c.put("target", target);
        c.put("flag", Dispatcher.s(p, "flag").isEmpty() ? "0" : Dispatcher.s(p, "flag"));
        c.put("remark", remark);
        c.put("files", Dispatcher.s(p, "files"));
        c.put("created", String.valueOf(System.currentTimeMillis()));
        c.put("userId", me.userId);
        comments.add(c);
        return Dispatcher.ok(Dispatcher.map("result", c.get("commentId")));
    }

    /** 9009: the comments on a target of a kind (flag), newest first. */
    private Reply listComments(Map<String, Object> p) {
        String target = Dispatcher.s(p, "target"), flag = Dispatcher.s(p, "flag").isEmpty() ? "0" : Dispatcher.s(p, "flag");
        List<Object> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Map<String, Object> c = comments.get(i);
            if (!c.get("target").equals(target) || !c.get("flag").equals(flag)) continue;
            list.add(Dispatcher.map("commentId", c.get("commentId"), "stockCode", flag.equals("0") ? target : "",
                    "remark", c.get("remark"), "files", c.get("files"), "created", c.get("created"),
                    "userinfo", userinfo((String) c.get("userId"))));
        }
        return Dispatcher.page(list, p);
    }

    // ============================================================ forecasts

    /**
     * 6002: a forecast that the symbol rises rate% (1-30) within days (2-30) trading days from
     * price; sign = md5(md5(price as the app's float text) + session token).
     */
    private Reply postForecast(Map<String, Object> p, User me) {
        if (me == null) return Dispatcher.timeout();
        String symbol = Dispatcher.s(p, "symbol");
        if (!store.symbols.containsKey(symbol)) return Dispatcher.fail("1", "没有该股票");
        float price;
        int rate, days;
        try {
            price = (float) Double.parseDouble(Dispatcher.s(p, "price"));
            rate = Integer.parseInt(Dispatcher.s(p, "rate"));
            days = Integer.parseInt(Dispatcher.s(p, "days"));
        } catch (NumberFormatException e) {
            return Dispatcher.fail("1", "参数错误");
        }
        if (!Dispatcher.s(p, "sign").equals(Store.md5(Store.md5(String.valueOf(price)) + me.token)))
            return Dispatcher.fail("1", "签名错误");
        if (price <= 0 || rate < 1 || rate > 30 || days < 2 || days > 30) return Dispatcher.fail("1", "预测参数超出范围");
        long now = System.currentTimeMillis();
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("forecastId", "f" + nextId++);
        f.put("symbol", symbol);
        f.put("price", price);
        f.put("rate", rate);
        f.put("days", days);
        f.put("created", now);
        f.put("userId", me.userId);
        forecasts.add(f);
        addTopic(me.userId, 0, (String) f.get("forecastId"), "发布预测：[code" + symbol + "]" + store.name(symbol) + "[/code] "
                + days + "个交易日内上涨" + rate + "%");
        return Dispatcher.ok(Dispatcher.map("result", f.get("forecastId")));
    }

    /** A forecast as the app reads it (Forecast.parseForecast), judged on the bars after its day. */
    private Map<String, Object> view(Map<String, Object> f) {
        String symbol = (String) f.get("symbol");
        float price = (Float) f.get("price");
        int rate = (Integer) f.get("rate"), days = (Integer) f.get("days");
        long created = (Long) f.get("created");
        int day = Integer.parseInt(Store.format(created, "yyyyMMdd"));
        double target = price * (1 + rate / 100.0), high = price;
        int finishDays = 0;
        String status = "1";
        long finishDate = 0;
        for (Bar b : store.barsUpTo(symbol, 0)) {
            if (b.date <= day || finishDays >= days) continue;
            finishDays++;
            high = Math.max(high, b.high);
            if (b.high >= target) {
                status = "0";
                finishDate = b.millis;
                break;
            }
        }
        if (status.equals("1") && finishDays >= days) status = "2";
        Map<String, Object> ability = stats((String) f.get("userId"));
        return Dispatcher.map("forecastId", f.get("forecastId"), "symbol", symbol, "price", String.valueOf(price),
                "rate", String.valueOf(rate), "days", days, "status", status, "created", String.valueOf(created),
                "startDate", String.valueOf(created), "expired", String.valueOf(tradingDaysAfter(created, days)),
                "finishDate", String.valueOf(finishDate), "finishDays", finishDays,
                "finishRate", String.valueOf(Math.round((high - price) / price * 10000) / 100.0),
                "userinfo", userinfo((String) f.get("userId")), "forecastUser", Dispatcher.map("ability", ability.get("ability")));
    }

    /** The forecasts of a user and/or a symbol (null = any), newest first. */
    private List<Object> forecastViews(String userId, String symbol) {
        List<Object> list = new ArrayList<>();
        for (int i = forecasts.size() - 1; i >= 0; i--) {
            Map<String, Object> f = forecasts.get(i);
            if (userId != null && !f.get("userId").equals(userId)) continue;
            if (symbol != null && !f.get("symbol").equals(symbol)) continue;
            list.add(view(f));
        }
        return list;
    }

    /** 6001: one forecast. */
    private Reply forecast(Map<String, Object> p) {
        for (Map<String, Object> f : forecasts)
            if (f.get("forecastId").equals(Dispatcher.s(p, "forecastId"))) return Dispatcher.ok(view(f));
        return Dispatcher.fail("1", "预测不存在");
    }

    /** 6003: the forecasts of a user and/or a symbol (either may be absent). */
    private Reply forecastList(Map<String, Object> p) {
        String userId = Dispatcher.s(p, "userId"), symbol = Dispatcher.s(p, "symbol");
        return Dispatcher.page(forecastViews(userId.isEmpty() ? null : userId, symbol.isEmpty() ? null : symbol), p);
    }

    /**
     * A user's forecast record: total, success, and ability = 240 * successes / judged forecasts
     * (0 before any is judged); rankRate = the percent of forecasting users with a lower ability.
     */
    private Map<String, Object> stats(String userId) {
        int total = 0, success = 0, judged = 0;
        for (Map<String, Object> f : forecasts) {
            if (!f.get("userId").equals(userId)) continue;
            total++;
            String status = statusOf(f);
            if (status.equals("0")) success++;
            if (!status.equals("1")) judged++;
        }
        double ability = judged == 0 ? 0 : Math.round(2400.0 * success / judged) / 10.0;
        return Dispatcher.map("ability", String.valueOf(ability), "maxAbility", "240", "total", total, "success", success,
                "userinfo", userinfo(userId));
    }

    private String statusOf(Map<String, Object> f) {
        String symbol = (String) f.get("symbol");
        float price = (Float) f.get("price");
        int rate = (Integer) f.get("rate"), days = (Integer) f.get("days");
        int day = Integer.parseInt(Store.format((Long) f.get("created"), "yyyyMMdd")), n = 0;
        for (Bar b : store.barsUpTo(symbol, 0)) {
            if (b.date <= day) continue;
            if (++n > days) break;
            if (b.high >= price * (1 + rate / 100.0)) return "0";
        }
        return n >= days ? "2" : "1";
    }

    /** The users who posted forecasts, best ability first, with their stats and rankRate. */
    private List<Map<String, Object>> ranked() {
        List<String> users = new ArrayList<>();
        for (Map<String, Object> f : forecasts) if (!users.contains(f.get("userId"))) users.add((String) f.get("userId"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String u : users) rows.add(stats(u));
        rows.sort((a, b) -> Double.compare(Double.parseDouble((String) b.get("ability")), Double.parseDouble((String) a.get("ability"))));
        for (Map<String, Object> r : rows) {
            int lower = 0;
            for (Map<String, Object> o : rows)
                if (Double.parseDouble((String) o.get("ability")) < Double.parseDouble((String) r.get("ability"))) lower++;
            r.put("rankRate", rows.size() <= 1 ? 0 : lower * 100 / (rows.size() - 1));
        }
        return rows;
    }

    /** 6022: a user's forecast summary. */
    private Reply summary(Map<String, Object> p, User me) {
        String userId = Dispatcher.s(p, "userId");
        if (userId.isEmpty()) {
            if (me == null) return Dispatcher.timeout();
            userId = me.userId;
        }
        for (Map<String, Object> r : ranked()) if (((Map<?, ?>) r.get("userinfo")).get("userId").equals(userId)) return Dispatcher.ok(r);
        Map<String, Object> none = stats(userId);
        none.put("rankRate", 0);
        return Dispatcher.ok(none);
    }

    /** 9031: forecasts by symbol (total, rankRate = percent of the judged ones that succeeded), most forecast first. */
    private Reply symbolReport(Map<String, Object> p) {
        Map<String, int[]> bySymbol = new LinkedHashMap<>();   // symbol -> total, judged, success
        for (Map<String, Object> f : forecasts) {
            int[] n = bySymbol.computeIfAbsent((String) f.get("symbol"), k -> new int[3]);
            String status = statusOf(f);
            n[0]++;
            if (!status.equals("1")) n[1]++;
            if (status.equals("0")) n[2]++;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, int[]> e : bySymbol.entrySet()) {
            int[] n = e.getValue();
            rows.add(Dispatcher.map("symbol", e.getKey(), "total", String.valueOf(n[0]),
                    "rankRate", String.valueOf(n[1] == 0 ? 0 : n[2] * 100 / n[1])));
        }
        rows.sort((a, b) -> Integer.parseInt((String) b.get("total")) - Integer.parseInt((String) a.get("total")));
        return Dispatcher.page(new ArrayList<Object>(rows), p);
    }

    /** 9032: forecasting users by ability. */
    private Reply userReport(Map<String, Object> p) {
        return Dispatcher.page(new ArrayList<Object>(ranked()), p);
    }

    // ============================================================ cards and the feed

    private Map<String, Object> addTopic(String userId, int flag, String target, String info) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("topicId", "t" + nextId++);
        t.put("flag", flag);
        t.put("target", target);
        t.put("info", info);
        t.put("created", System.currentTimeMillis());
        t.put("userId", userId);
        topics.add(t);
        return t;
    }

    private Map<String, Object> topicView(Map<String, Object> t) {
        return Dispatcher.map("topicId", t.get("topicId"), "info", t.get("info"), "created", String.valueOf(t.get("created")),
                "flag", String.valueOf(t.get("flag")), "target", t.get("target"), "comments", "0",
                "userinfo", userinfo((String) t.get("userId")), "posts", new ArrayList<>());
    }

    private Map<String, Object> findTopic(String topicId) {
        for (Map<String, Object> t : topics) if (t.get("topicId").equals(topicId)) return t;
        return null;
    }

    /** 8030: posts a card (flag 1), or with topicId edits the session user's own card. */
    private Reply postTopic(Map<String, Object> p, User me) {
        if (me == null) return Dispatcher.timeout();
        String info = Dispatcher.s(p, "info"), topicId = Dispatcher.s(p, "topicId");
        if (info.isEmpty()) return Dispatcher.fail("1", "请输入内容");
        if (!topicId.isEmpty()) {
            Map<String, Object> t = findTopic(topicId);
            if (t == null || !t.get("userId").equals(me.userId)) return Dispatcher.fail("1", "卡片不存在");
            t.put("info", info);
            return Dispatcher.ok(Dispatcher.map("result", topicId));
        }
        return Dispatcher.ok(Dispatcher.map("result", addTopic(me.userId, 1, "", info).get("topicId")));
    }

    /** 8040: the feed, newest first: everyone's (type 0) or one user's (type 1, userId). */
    private Reply topicList(Map<String, Object> p, User me) {
        boolean oneUser = Dispatcher.s(p, "type").equals("1");
        String userId = Dispatcher.s(p, "userId");
        List<Object> list = new ArrayList<>();
        for (int i = topics.size() - 1; i >= 0; i--) {
            Map<String, Object> t = topics.get(i);
            if (oneUser && !t.get("userId").equals(userId)) continue;
            list.add(topicView(t));
        }
        return Dispatcher.page(list, p);
    }

    /** 8060: one card. */
    private Reply topic(Map<String, Object> p) {
        Map<String, Object> t = findTopic(Dispatcher.s(p, "topicId"));
        return t == null ? Dispatcher.fail("1", "卡片不存在") : Dispatcher.ok(topicView(t));
    }

    /** 8070: removes one of the session user's own cards. */
    private Reply removeTopic(Map<String, Object> p, User me) {
        if (me == null) return Dispatcher.timeout();
        for (Iterator<Map<String, Object>> it = topics.iterator(); it.hasNext(); ) {
            Map<String, Object> t = it.next();
            if (!t.get("topicId").equals(Dispatcher.s(p, "topicId"))) continue;
            if (!t.get("userId").equals(me.userId)) return Dispatcher.fail("1", "只能删除自己的卡片");
            it.remove();
            return Dispatcher.ok(Dispatcher.map("result", "1"));
        }
        return Dispatcher.fail("1", "卡片不存在");
    }

    /** 100050: feedback (info, type) from the session user; kept. */
    private Reply postFeed(Map<String, Object> p, User me) {
        if (me == null) return Dispatcher.timeout();
        if (Dispatcher.s(p, "info").isEmpty()) return Dispatcher.fail("1", "请输入内容");
        feeds.add(Dispatcher.map("userId", me.userId, "type", Dispatcher.s(p, "type"), "info", Dispatcher.s(p, "info"),
                "created", String.valueOf(System.currentTimeMillis())));
        return Dispatcher.ok(Dispatcher.map("result", String.valueOf(feeds.size())));
    }

    // ============================================================ helpers

    /** A poster as UserInfo.parseUser reads it. */
    private Map<String, Object> userinfo(String userId) {
        User u = store.users.get(userId);
        if (u == null) return Dispatcher.map("userId", userId, "nickname", "", "avatar", "");
        return Dispatcher.map("userId", u.userId, "name", u.name, "nickname", u.nickname, "avatar", u.avatar);
    }

    /** The end of a forecast: days weekdays after the day it was posted (Beijing time), at 15:00. */
    private static long tradingDaysAfter(long millis, int days) {
        Calendar c = Calendar.getInstance(Store.CN);
        c.setTimeInMillis(millis);
        for (int n = 0; n < days; ) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            int d = c.get(Calendar.DAY_OF_WEEK);
            if (d != Calendar.SATURDAY && d != Calendar.SUNDAY) n++;
        }
        c.set(Calendar.HOUR_OF_DAY, 15);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }
}
