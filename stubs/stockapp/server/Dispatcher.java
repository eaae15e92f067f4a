package stockapp.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stockapp.server.StandInServer.Exchange;
import stockapp.server.StandInServer.Reply;
import stockapp.server.Store.Bar;
import stockapp.server.Store.User;

/**
 * Part of the stand-in server (test support, not part of the app): answers each request from the
 * request, the state in Store and the seed files. The app posts a JSON body with "cmd" = request
 * code and a "token" header (the session); the reply is {message:{state,message},data}, state "0"
 * = success, "-100" = session timed out. Field names are the ones the app's parsers read.
 *
 * Lists: replies to paged requests carry the page both as "data" (an array) and as "list" with
 * "pageInfo" {pageNo,pageSize,volume,tpage} beside it, since the app reads both layouts.
 */
final class Dispatcher {

    final Store store;
    final Robots robots;

    final Community community;
    final KLines klines;
    final Trading trading;
    final OlderApi older;

    Dispatcher(Store store) {
        this.store = store;
        this.klines = new KLines(store);
        this.community = new Community(store);
        this.robots = new Robots(store, this);
        this.trading = new Trading(store);
        this.older = new OlderApi(store);
    }

    Reply handle(Exchange ex) {
        synchronized (store) {
            Map<String, Object> p = params(ex);
            if (ex.host.equals("api.weixin.qq.com")) return weChat(ex.path, p);
            if (ex.path.endsWith("/notice/security.do")) return captcha(p);
            if (ex.path.startsWith("/app/news/")) return newsPage(ex.path);
            if (ex.path.startsWith("/static/upload/")) return uploaded(ex.path);
            if (ex.path.startsWith("/download/")) return robots.download(ex.path);
            if (ex.path.startsWith("/seldelor/")) return older.handle(ex, p); // the older program (OlderApi)
            String cmd = s(p, "cmd");
            if (cmd.isEmpty() && ex.path.endsWith("/media/upload.json")) cmd = "1010";
            User me = store.userByToken(ex.header("token"));
            Reply traded = trading.handle(ex, cmd, p, me);
            if (traded != null) return traded;
            switch (cmd) {
                // ---- start
                case "9010": return symbols(p);
                case "100070": return settings();
                case "1020": return deviceStatistic(p);
                case "100060": return version(p);
                case "6020": return tradeTime();
                // ---- accounts
                case "2001": return accessKey(p);
                case "3000": return captcha(p);
                case "2000": return smsCode(p);
                case "2010": return login(p);
                case "2015": return refreshToken(p, me);
                case "2016": return logout(me);
                case "2020": return register(p);
                case "2070": return forgotPassword(p);
                case "2050": return userInfo(p, me);
                case "2060": return updateUser(p, me);
                case "1010": return upload(ex, me);
                case "100040": return notices(p, me);
                // ---- watchlist
                case "5000": return watchlist(p, me);
                case "5001": return addStock(p, me);
                case "5002": return removeStock(p, me);
                // ---- market data
                case "9003": return quotes(p);
                case "9001": return dayBars(p);
                case "9005": return minutes(p);
                case "9012": return robots.list(p);
                case "9013": return robots.history(p);
                case "9014": return robots.holdings(p);
                case "9015": return robots.get(p);
                case "9016": return robots.report(p);
                case "9017": return robots.tip(p);
                case "100100": return robots.classSignals(p);
                case "9040": return robots.tradeRank(p);
                case "9041": return robots.profitRank(p);
                case "9007": return news(p);
                case "9008": case "9002": case "9080": case "9090": case "1030": case "1040": return klines.handle(cmd, p, me);
                case "100080": return banners(p);
                case "9021": case "9022": case "9023": case "9024": case "9025": return signalRank(p);
                // old screens: today's recommendation (9034) = the newest buys still held; 9011 = each symbol's signal
                case "9034": p.put("flag", "3"); return signalRank(p);
                case "9011": return symbolSignals(p);
                // ---- comments, forecasts, cards, feedback (Community)
                case "6013": case "9009": case "6001": case "6002": case "6003": case "6022": case "9030": case "9031": case "9032":
                case "8030": case "8040": case "8060": case "8070": case "100050": return community.handle(cmd, p, me);
                // ---- follows, shares
                case "8000": return followCheck(p, me);
                case "8010": return follow(p, me, true);
                case "8020": return follow(p, me, false);
                case "9993": return shareUrl(p);
                case "8080": return createRelation(p, me);
                case "1070": return inviter(me);
                case "1080": return bindInviter(p, me);
                case "1050": return unregister(p, me);
                case "1060": return unregisterState(me);
                // ---- VIP and pay: unpaid unless a test granted it
                case "100030": return vipList(me);
                case "10004": return coupons(p, me);
                case "9992": return makeVip(p, me);
                case "10005": return couponFinish(p, me);
                default:
                    return fail("1", "stand-in server does not serve cmd " + (cmd.isEmpty() ? ex.path : cmd));
            }
        }
    }

    // ============================================================ start

    /** 9010: the symbol table; with a date, only the symbols changed after it (incremental). */
    private Reply symbols(Map<String, Object> p) {
        String market = s(p, "marketType");
        int since = day(s(p, "date"));
        List<Object> list = new ArrayList<>();
        for (Map<String, String> sym : store.symbols.values()) {
            String m = sym.get("market");
            boolean inMarket = market.isEmpty() || market.equalsIgnoreCase("all") || market.equalsIgnoreCase(m)
                    || (market.equals("CN") && !m.equals("us")) || (market.equals("US") && m.equals("us"));
            boolean changed = since == 0 || Integer.parseInt(sym.get("updated").replace("-", "")) > since;
            if (!inMarket || !changed) continue;
            boolean index = sym.get("type").equals("1");
            // The app reads "indexing" as "1" for a tradable stock and "0" for an index (search labels,
            // the quote screens' index checks, the order book panel).
            list.add(map("symbol", sym.get("symbol"), "name", sym.get("name"), "market", m, "type", sym.get("type"),
                    "indexing", index ? "0" : "1", "acronym", sym.get("acronym"), "pinyin", sym.get("pinyin"),
                    "industry", sym.get("industry"), "area", sym.get("area"), "openDate", sym.get("openDate"),
                    "stopDate", "", "reopenDate", ""));
        }
        return ok(list);
    }

    /** 100070: the settings, keyed by their dotted names. */
    private Reply settings() {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : store.settings.entrySet())
            if (e.getKey().startsWith("settings.")) data.put(e.getKey().substring(9), e.getValue());
        return ok(data);
    }

    /** 1020: the device statistics the start uploads; counted per device id. */
    private Reply deviceStatistic(Map<String, Object> p) {
        String device = s(p, "imei").isEmpty() ? s(p, "platform") : s(p, "imei");
        Integer n = store.devices.get(device);
        store.devices.put(device, n == null ? 1 : n + 1);
        return ok(map("result", String.valueOf(store.devices.get(device))));
    }

    /** 100060: the published version of the platform (both the old and the new field names). */
    private Reply version(Map<String, Object> p) {
        String prefix = "software." + (s(p, "platform").isEmpty() ? "Android" : s(p, "platform")) + ".";
        String code = store.settings.get(prefix + "code");
        if (code == null) return fail("1", "没有该平台的版本");
        String version = store.settings.get(prefix + "version"), remark = store.settings.get(prefix + "remark");
        String enforce = store.settings.get(prefix + "enforce"), url = store.settings.get(prefix + "url");
        // The seed's enforce is 1 for a forced update; the new app reads "enforce" "0" as forced, the
        // older one "updateType" "1" as forced ("2" not).
        boolean forced = "1".equals(enforce);
        return ok(map("code", code, "version", version, "remark", remark, "enforce", forced ? "0" : "1", "url", url,
                "versionCode", code, "versionDesc", version, "updateDesc", remark, "updateType", forced ? "1" : "2", "downloadUrl", url));
    }

    /** 6020: "1" while the A-share market trades (Beijing time, weekdays 9:30-11:30, 13:00-15:00). */
    private Reply tradeTime() {
        Calendar c = Calendar.getInstance(Store.CN);
        int day = c.get(Calendar.DAY_OF_WEEK), hm = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
        boolean open = day != Calendar.SATURDAY && day != Calendar.SUNDAY
                && ((hm >= 930 && hm <= 1130) || (hm >= 1300 && hm <= 1500));
        return ok(open ? "1" : "0");
    }

    // ============================================================ accounts

    /** 2001: a signing key; the login password is md5(md5(password) + key). */
    private Reply accessKey(Map<String, Object> p) {
        if (s(p, "platform").isEmpty()) return fail("1", "缺少平台参数");
        String key = store.hex(16);
        store.accessKeys.add(key);
        return ok(key);
    }

    /** security.do / 3000: a 6-digit picture code for a phone number, as a PNG. */
    private Reply captcha(Map<String, Object> p) {
        String code = store.digits(6);
        store.captchas.put(s(p, "target"), code);
        return new Reply(200, "image/png", png(code));
    }

    /**
     * 2000: checks the picture code, then issues and keeps a 6-digit SMS code (type 1 sign-in or
     * register by SMS code, 2010 flag 1; type 0 reset, for registered numbers only).
     */
    private Reply smsCode(Map<String, Object> p) {
        String phone = s(p, "target"), type = s(p, "type");
        if (!phone.matches("1\\d{10}")) return fail("1", "请输入有效的手机号");
        String captcha = store.captchas.remove(phone);
        if (captcha == null || !captcha.equalsIgnoreCase(s(p, "securityCode"))) return fail("1", "图形验证码错误");
        boolean exists = store.userByName(phone) != null;
        if (type.equals("0") && !exists) return fail("1", "该手机号未注册");
        store.smsCodes.put(phone, store.digits(6));
        return ok(phone.substring(0, 3) + "****" + phone.substring(7));
    }

    /**
     * 2010: password login (password = md5(md5(pw) + access key)), SMS-code login/register
     * (flag 1, password = md5(pw)) and WeChat/QQ login (userFrom set, password = md5(md5(openId) + key)).
     */
    private Reply login(Map<String, Object> p) {
        String key = s(p, "access"), name = s(p, "name"), password = s(p, "password"), from = s(p, "userFrom");
        if (!store.accessKeys.contains(key)) return fail("1", "身份认证失败，请重试");
        if (name.isEmpty()) return fail("1", "请输入账号");
        User u = store.userByName(name);
        if (!from.isEmpty()) {
            if (!password.equals(Store.md5(Store.md5(name) + key))) return fail("1", "签名错误");
            if (u == null) u = store.createUser(name, "", s(p, "nickname"), s(p, "avatar"), from);
        } else if (s(p, "flag").equals("1")) {
            String code = store.smsCodes.get(name);
            if (code == null || !code.equals(s(p, "verify"))) return fail("1", "验证码错误");
            store.smsCodes.remove(name);
            if (u == null) u = store.createUser(name, password, s(p, "nickname"), "", "");
        } else {
            if (u == null) return fail("1", "用户不存在");
            if (u.pwdMd5.isEmpty() || !password.equals(Store.md5(u.pwdMd5 + key))) return fail("1", "密码错误");
        }
        store.issueToken(u);
        return ok(user(u, true));
    }

    /** 2015: keeps the session of the token header alive (access = a key from 2001). */
    private Reply refreshToken(Map<String, Object> p, User me) {
        if (!store.accessKeys.contains(s(p, "access"))) return fail("1", "身份认证失败，请重试");
        if (me == null) return fail("1", "登录已失效，请重新登录");
        me.loginTime = System.currentTimeMillis();
        return ok(user(me, true));
    }

    /** 2016: ends the session. */
    private Reply logout(User me) {
        if (me == null) return timeout();
        store.tokens.remove(me.token);
        me.token = null;
        return ok(map("result", "1"));
    }

    /** 2020: the old register request (loginName, loginPwd = md5(pw), smsCode). */
    private Reply register(Map<String, Object> p) {
        String name = s(p, "loginName");
        String code = store.smsCodes.get(name);
        if (code == null || !code.equals(s(p, "smsCode"))) return fail("1", "验证码错误");
        if (store.userByName(name) != null) return fail("1", "该手机号已注册");
        store.smsCodes.remove(name);
        User u = store.createUser(name, s(p, "loginPwd"), "用户" + name.substring(Math.max(0, name.length() - 4)), "", "");
        store.issueToken(u);
        return ok(user(u, true));
    }

    /** 2070: sets a new password after checking the SMS code (password sent in clear). */
    private Reply forgotPassword(Map<String, Object> p) {
        String name = s(p, "name");
        User u = store.userByName(name);
        if (u == null) return fail("1", "该手机号未注册");
        String code = store.smsCodes.get(name);
        if (code == null || !code.equals(s(p, "verify"))) return fail("1", "验证码错误");
        if (s(p, "password").length() < 3) return fail("1", "密码长度不能小于3位");
        store.smsCodes.remove(name);
        u.pwdMd5 = Store.md5(s(p, "password"));
        return ok(map("result", "1"));
    }

    /** 2050: a user's profile (the session's own when userId is empty). */
    private Reply userInfo(Map<String, Object> p, User me) {
        String id = s(p, "userId");
        if (id.isEmpty()) {
            if (me == null) return timeout();
            return ok(user(me, true));
        }
        User u = store.users.get(id);
        if (u == null) return fail("1", "用户不存在");
        return ok(user(u, u == me));
    }

    /** 2060: updates the session user's profile fields. */
    private Reply updateUser(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        if (p.containsKey("nickname")) me.nickname = s(p, "nickname");
        if (p.containsKey("avatar")) me.avatar = s(p, "avatar");
        if (p.containsKey("sex")) me.sex = s(p, "sex");
        if (p.containsKey("sign")) me.sign = s(p, "sign");
        if (p.containsKey("investType")) me.investType = s(p, "investType");
        if (p.containsKey("email")) me.email = s(p, "email");
        return ok(user(me, true));
    }

    /** A user as both generations of the app read it (UserInfo.parseUser and UserElement.parseJson). */
    Map<String, Object> user(User u, boolean self) {
        return map("userId", u.userId, "id", u.userId, "name", u.name, "loginName", u.name,
                "nickname", u.nickname, "nickName", u.nickname, "avatar", u.avatar, "avatars", u.avatar,
                "mobileNo", u.mobileNo, "sex", u.sex, "userSex", u.sex, "sign", u.sign, "investType", u.investType,
                "email", u.email, "level", 1, "focused", 0, "userFrom", u.userFrom, "userSource", u.userFrom,
                "created", String.valueOf(u.registered), "loginTime", String.valueOf(u.loginTime),
                "token", self && u.token != null ? u.token : "");
    }

    // ============================================================ WeChat (api.weixin.qq.com)

    /** 9990 /sns/oauth2/access_token (code exchange) and 9991 /sns/userinfo, in WeChat's own format. */
    private Reply weChat(String path, Map<String, Object> p) {
        if (path.endsWith("/sns/oauth2/access_token")) {
            String code = s(p, "code");
            if (!s(p, "grant_type").equals("authorization_code") || s(p, "appid").isEmpty())
                return Reply.json(map("errcode", 40013, "errmsg", "invalid appid or grant_type"));
            if (code.isEmpty()) return Reply.json(map("errcode", 40029, "errmsg", "invalid code"));
            if (!store.wxCodes.add(code)) return Reply.json(map("errcode", 40163, "errmsg", "code been used"));
            String openId = "o" + Store.md5("openid:" + code).substring(0, 27);
            String token = store.hex(24);
            store.wxTokens.put(token, openId);
            return Reply.json(map("access_token", token, "expires_in", 7200, "refresh_token", store.hex(24),
                    "openid", openId, "scope", "snsapi_userinfo", "unionid", "u" + Store.md5("unionid:" + openId).substring(0, 27)));
        }
        if (path.endsWith("/sns/userinfo")) {
            String openId = store.wxTokens.get(s(p, "access_token"));
            if (openId == null) return Reply.json(map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid"));
            if (!openId.equals(s(p, "openid"))) return Reply.json(map("errcode", 40003, "errmsg", "invalid openid"));
            return Reply.json(map("openid", openId, "nickname", "微信用户" + openId.substring(openId.length() - 4), "sex", 0,
                    "province", "", "city", "", "country", "CN", "headimgurl", "", "privilege", new ArrayList<>(),
                    "unionid", "u" + Store.md5("unionid:" + openId).substring(0, 27)));
        }
        return new Reply(404, "application/json", "{\"errcode\":-1,\"errmsg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    }

    // ============================================================ watchlist

    /** 5000: the session's watchlist for a market (CN/US, empty = all), with each stock's present signal. */
    private Reply watchlist(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String market = s(p, "marketType");
        List<Object> list = new ArrayList<>();
        Map<String, String> mine = store.watchlists.get(me.userId);
        if (mine != null) {
            List<String> symbols = new ArrayList<>(mine.keySet());
            Collections.reverse(symbols); // newest first
            for (String symbol : symbols) {
                if (!market.isEmpty() && !market.equalsIgnoreCase(store.marketType(symbol))) continue;
                Bar start = store.signalStart(symbol);
                list.add(map("symbol", symbol, "stockName", store.name(symbol), "marketType", store.marketType(symbol),
                        "signal", start == null ? map("flag", "0", "firstDate", "0")
                                : map("flag", String.valueOf(start.ms1), "firstDate", String.valueOf(start.millis)),
                        "identification", robotHolding(symbol)));
            }
        }
        return page(list, p);
    }

    /** 5001: adds a stock to the session's watchlist. */
    private Reply addStock(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String symbol = s(p, "symbol");
        if (!store.symbols.containsKey(symbol)) return fail("1", "股票代码不存在");
        LinkedHashMap<String, String> mine = store.watchlists.computeIfAbsent(me.userId, k -> new LinkedHashMap<>());
        if (mine.containsKey(symbol)) return fail("1", "已在自选股中");
        mine.put(symbol, s(p, "marketType").isEmpty() ? store.marketType(symbol) : s(p, "marketType"));
        return ok(map("result", symbol));
    }

    /** 5002: removes a stock from the session's watchlist. */
    private Reply removeStock(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String symbol = s(p, "symbol");
        Map<String, String> mine = store.watchlists.get(me.userId);
        if (mine == null || mine.remove(symbol) == null) return fail("1", "不在自选股中");
        return ok(map("result", symbol));
    }

    // ============================================================ market data

    /** 9003: quotes of the last seed day, keyed by symbol; symbols without bars are left out (halted). */
    private Reply quotes(Map<String, Object> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String symbol : list(p, "symbols")) {
            Bar b = store.lastBar(symbol);
            if (b != null) data.put(symbol, quote(symbol, b));
        }
        return ok(data);
    }

    private Map<String, Object> quote(String symbol, Bar b) {
        Bar prev = store.previousBar(symbol, b);
        double prvClose = prev == null ? b.open : prev.close;
        double tick = 0.01;
        List<Object> buyPrice = new ArrayList<>(), buyVolume = new ArrayList<>(), sellPrice = new ArrayList<>(), sellVolume = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            buyPrice.add(r2(b.close - tick * i));
            sellPrice.add(r2(b.close + tick * (i + 1)));
            // Book depth: a share of the day's volume, thinning away from the price (whole lots).
            buyVolume.add((double) (Math.round(b.volume / 2000 / (i + 1) / 100) * 100));
            sellVolume.add((double) (Math.round(b.volume / 2400 / (i + 1) / 100) * 100));
        }
        return map("itemCode", symbol, "symbol", symbol, "stockname", store.name(symbol), "stockName", store.name(symbol),
                "date", String.valueOf(b.date), "time", 150000, "nominal", r2(b.close), "open", r2(b.open),
                "high", r2(b.high), "low", r2(b.low), "prvClose", r2(prvClose), "share", b.volume, "turnover", b.amount,
                "buyPrice", buyPrice, "buyVolume", buyVolume, "sellPrice", sellPrice, "sellVolume", sellVolume,
                "sequence", String.valueOf(b.millis));
    }

    /** 9001: up to "offset" daily bars up to "date" (latest when empty), newest first. */
    private Reply dayBars(Map<String, Object> p) {
        String symbol = s(p, "symbol");
        if (!store.symbols.containsKey(symbol)) return fail("1", "股票代码不存在");
        List<Bar> bars = store.barsUpTo(symbol, day(s(p, "date")));
        int count = s(p, "offset").isEmpty() ? bars.size() : Integer.parseInt(s(p, "offset"));
        List<Object> list = new ArrayList<>();
        for (int i = bars.size() - 1; i >= 0 && list.size() < count; i--) {
            Bar b = bars.get(i);
            list.add(map("date", String.valueOf(b.millis), "open", r2(b.open), "high", r2(b.high), "low", r2(b.low),
                    "close", r2(b.close), "volume", b.volume, "amount", b.amount, "ms1", String.valueOf(b.ms1)));
        }
        return ok(list);
    }

    /**
     * 9005: the minute line of a day (the latest when "date" is empty): 241 points from 9:30 to 15:00
     * passing through the day's open, high, low and close, with the cumulative volume in "share".
     */
    private Reply minutes(Map<String, Object> p) {
        String symbol = s(p, "symbol");
        List<Bar> bars = store.barsUpTo(symbol, day(s(p, "date")));
        if (bars.isEmpty()) return fail("1", "没有该股票的分时数据");
        Bar b = bars.get(bars.size() - 1);
        boolean upFirst = b.close < b.open; // a falling day reaches its high first
        double[] stops = {b.open, upFirst ? b.high : b.low, upFirst ? b.low : b.high, b.close};
        int[] at = {0, 70, 170, 240};
        List<Object> list = new ArrayList<>();
        double cumulative = 0, weightSum = 0;
        for (int m = 0; m <= 240; m++) weightSum += weight(m);
        for (int m = 0; m <= 240; m++) {
            int leg = m <= at[1] ? 0 : m <= at[2] ? 1 : 2;
            double t = (double) (m - at[leg]) / (at[leg + 1] - at[leg]);
            double price = stops[leg] + (stops[leg + 1] - stops[leg]) * t;
            price += Math.sin(m * 0.7 + b.date % 7) * (b.high - b.low) * 0.04 * Math.sin(Math.PI * t);
            price = Math.max(b.low, Math.min(b.high, price));
            cumulative += b.volume * weight(m) / weightSum;
            int minuteOfDay = m <= 120 ? 9 * 60 + 30 + m : 13 * 60 + (m - 120);
            int clock = minuteOfDay / 60 * 100 + minuteOfDay % 60; // HHmm
            list.add(map("date", b.date, "time", clock, "nominal", r2(price), "share", (double) Math.round(cumulative)));
        }
        return ok(list);
    }

    /** Trading is busiest at the open and the close. */
    private static double weight(int minute) {
        double x = (minute - 120) / 120.0;
        return 0.4 + x * x;
    }

    /** The id of the first robot holding a symbol, or "". */
    private String robotHolding(String symbol) {
        return robots.holder(symbol);
    }

    /** 9007: news, newest first; "stockCode" = comma list of symbols (empty = all news). */
    private Reply news(Map<String, Object> p) {
        List<String> wanted = list(p, "stockCode");
        List<String[]> rows = new ArrayList<>(store.news);
        rows.sort((a, b) -> b[2].compareTo(a[2]));
        List<Object> list = new ArrayList<>();
        for (String[] n : rows) {
            if (!wanted.isEmpty() && Collections.disjoint(wanted, Arrays.asList(n[1].split(",")))) continue;
            list.add(map("newsId", n[0], "title", n[4], "author", n[3], "icon", n[5],
                    "url", "http://www.stockapp.example/app/news/" + n[0] + ".html", "symbols", n[1],
                    "publishDate", newsMillis(n)));
        }
        return page(list, p);
    }

    private static long newsMillis(String[] n) {
        String d = n[2].replaceAll("[^0-9]", "");
        return Store.millis(Integer.parseInt(d.substring(0, 8)), Integer.parseInt(d.substring(8, 10)), Integer.parseInt(d.substring(10, 12)));
    }

    /** GET http://www.stockapp.example/app/news/{newsId}.html: the page a news item's url opens. */
    private Reply newsPage(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        for (String[] n : store.news) {
            if (!n[0].equals(id)) continue;
            StringBuilder related = new StringBuilder();
            for (String symbol : n[1].split(",")) if (!symbol.isEmpty()) related.append(store.name(symbol)).append("（").append(symbol).append("） ");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + n[4] + "</title></head><body><h1>" + n[4]
                    + "</h1><p>" + n[3] + " " + n[2] + "</p><p>" + related + "</p></body></html>";
            return new Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(404, "text/html", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    /** 100080: the banners of a type ("*" rows belong to every type), at most "size". */
    private Reply banners(Map<String, Object> p) {
        int size = s(p, "size").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(s(p, "size"));
        List<Object> list = new ArrayList<>();
        for (String[] b : store.banners) {
            if (list.size() >= size) break;
            if (!b[1].equals("*") && !b[1].equals(s(p, "typeId"))) continue;
            list.add(map("bannerId", b[0], "type", Integer.parseInt(b[2]), "created", b[3], "title", b[4], "icon", b[5], "url", b[6]));
        }
        return ok(list);
    }

    /** 9011: for each asked symbol, its current signal (flag 1 buy / -1 sell) and when it began, from its bars. */
    private Reply symbolSignals(Map<String, Object> p) {
        Map<String, Object> data = new LinkedHashMap<>();
        Object asked = p.get("symbols");
        if (asked instanceof List) for (Object o : (List<?>) asked) {
            Bar start = store.signalStart(String.valueOf(o));
            if (start == null) continue;
            data.put(String.valueOf(data.size()), map("symbol", String.valueOf(o), "flag", String.valueOf(start.ms1),
                    "firstDate", String.valueOf(start.millis)));
        }
        return ok(data);
    }

    /**
     * 9021-9025 (flag 1 holding, 0 sold, 3 newest buy, 2 best yearly): the stocks' buy/sell signals
     * from their bars: a buy where ms1 turns +1, a sell where it turns -1.
     */
    private Reply signalRank(Map<String, Object> p) {
        String flag = s(p, "flag"), market = s(p, "marketType");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> sym : store.symbols.values()) {
            String symbol = sym.get("symbol");
            List<Bar> bars = store.barsUpTo(symbol, 0);
            if (sym.get("type").equals("1") || bars.size() < 2) continue;
            if (!market.isEmpty() && !market.equalsIgnoreCase(store.marketType(symbol))) continue;
            Bar last = bars.get(bars.size() - 1), prev = bars.get(bars.size() - 2), buy = null, sell = null;
            double yearly = 1, lastTrade = 0;
            for (int i = 1; i < bars.size(); i++) {
                Bar b = bars.get(i);
                if (b.ms1 > 0 && bars.get(i - 1).ms1 < 0) buy = b;
                if (b.ms1 < 0 && bars.get(i - 1).ms1 > 0 && buy != null) {
                    sell = b;
                    lastTrade = (b.close - buy.close) / buy.close;
                    yearly *= 1 + lastTrade;
                }
            }
            if (buy == null) continue;
            boolean holding = last.ms1 > 0;
            if ((flag.equals("1") || flag.equals("3")) && !holding) continue;
            if (flag.equals("0") && (holding || sell == null)) continue;
            Bar tip = holding ? buy : sell;
            double earning = holding ? (last.close - buy.close) / buy.close : lastTrade;
            rows.add(map("symbol", symbol, "stockName", sym.get("name"), "marketDay", String.valueOf(last.date),
                    "date", String.valueOf(last.date), "tipDate", String.valueOf(tip.millis),
                    "lastBuyPrice", r2(buy.close), "buyPrice", r2(buy.close), "sellPrice", sell == null ? 0.0 : r2(sell.close),
                    "nominal", String.valueOf(r2(last.close)), "prvClose", String.valueOf(r2(prev.close)),
                    "earning", r4(earning), "annualEarnings", r4(yearly - 1)));
        }
        String key = flag.equals("2") ? "annualEarnings" : flag.equals("1") ? "earning" : "tipDate";
        rows.sort((a, b) -> Double.compare(Double.parseDouble(String.valueOf(b.get(key))), Double.parseDouble(String.valueOf(a.get(key)))));
        return page(new ArrayList<Object>(rows), p);
    }

    /** 8000: "0" when the session follows the target (flag = kind of target), "1" when not. */
    private Reply followCheck(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        return ok(store.follows.getOrDefault(me.userId, Collections.emptySet()).contains(s(p, "flag") + ":" + s(p, "target")) ? "0" : "1");
    }

    /** 8010 / 8020: follows or stops following a target. */
    private Reply follow(Map<String, Object> p, User me, boolean on) {
        if (me == null) return timeout();
        if (s(p, "target").isEmpty()) return fail("1", "缺少关注对象");
        java.util.Set<String> mine = store.follows.computeIfAbsent(me.userId, k -> new java.util.LinkedHashSet<>());
        String key = s(p, "flag") + ":" + s(p, "target");
        if (on ? !mine.add(key) : !mine.remove(key)) return fail("1", on ? "已关注" : "未关注");
        return ok(map("result", on ? "0" : "1"));
    }

    /** 9993: the web page that shares a target of a type. */
    private Reply shareUrl(Map<String, Object> p) {
        String type = s(p, "type"), target = s(p, "target");
        if (type.isEmpty()) return fail("1", "缺少分享类型");
        return ok(map("url", "http://web.stockapp.example/share/" + type + ".html?target=" + target,
                "icon", "http://www.stockapp.example/static/share/" + type + ".png"));
    }

    /**
     * 8080: binds the session user to the user whose QR code they scanned (the one who invited
     * them). flag 1 = bound now; 0 = not bound (their own code, or already bound to someone).
     */
    private Reply createRelation(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        User target = store.users.get(s(p, "targetId"));
        if (target == null) return fail("1", "用户不存在");
        boolean bound = !target.userId.equals(me.userId) && !store.relations.containsKey(me.userId);
        if (bound) store.relations.put(me.userId, target.userId);
        return ok(map("flag", bound ? 1 : 0, "target", user(target, false)));
    }

    /** 1070: the invite code (a user's code is their user id, as their QR code carries it) the session is bound to; "" when none. */
    private Reply inviter(User me) {
        if (me == null) return timeout();
        return ok(store.relations.getOrDefault(me.userId, ""));
    }

    /** 1080: binds the session user to the user whose invite code ("inviteCode") they entered, as 8080 does. */
    private Reply bindInviter(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        User target = store.users.get(s(p, "inviteCode"));
        if (target == null) return fail("1", "邀请码不存在");
        if (target == me) return fail("1", "不能绑定自己的邀请码");
        if (store.relations.containsKey(me.userId)) return fail("1", "已绑定邀请人");
        store.relations.put(me.userId, target.userId);
        return ok(map("result", "1"));
    }

    /** 1050: keeps the session user's unregister application (contact phone, uploaded agreement), state 0 = waiting for review. */
    private Reply unregister(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        store.unregisters.put(me.userId, map("phone", s(p, "phone"), "agreement", s(p, "agreement"), "state", "0"));
        return ok(map("result", "1"));
    }

    /** 1060: the session user's unregister application. */
    private Reply unregisterState(User me) {
        if (me == null) return timeout();
        Map<String, Object> kept = store.unregisters.get(me.userId);
        return kept == null ? fail("1", "没有注销申请") : ok(kept);
    }

    /** 100040: the session's notices, newest first. */
    private Reply notices(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        List<Object> list = new ArrayList<>(store.notices.getOrDefault(me.userId, Collections.emptyList()));
        Collections.reverse(list);
        return page(list, p);
    }

    /** 1010: stores an uploaded file (the app's multipart body) and answers its url. */
    private Reply upload(Exchange ex, User me) {
        if (me == null) return timeout();
        String type = ex.header("content-type") == null ? "" : ex.header("content-type");
        String boundary = type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9) : "";
        String body = new String(ex.body, StandardCharsets.ISO_8859_1);
        int start = body.indexOf("\r\n\r\n"), end = body.indexOf("\r\n--" + boundary, start);
        if (boundary.isEmpty() || start < 0 || end < 0) return fail("1", "没有上传文件");
        String head = body.substring(0, start);
        String name = head.contains("filename=\"") ? head.substring(head.indexOf("filename=\"") + 10) : "file";
        name = name.substring(0, Math.max(0, name.indexOf('"')));
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String path = "/static/upload/" + store.hex(8) + ext;
        store.files.put(path, Arrays.copyOfRange(ex.body, start + 4, end));
        return ok(map("url", "http://www.stockapp.example" + path, "type", "image", "duration", ""));
    }

    /** GET http://www.stockapp.example/static/upload/...: a file uploaded with 1010. */
    private Reply uploaded(String path) {
        byte[] data = store.files.get(path);
        if (data == null) return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        String p = path.toLowerCase();
        return new Reply(200, p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", data);
    }

    // ============================================================ VIP

    /** 100030: the session's VIP services still running; empty (unpaid) unless a test called grantVip. */
    private Reply vipList(User me) {
        if (me == null) return timeout();
        List<Object> list = new ArrayList<>();
        for (Store.Vip v : store.activeVips(me.userId))
            list.add(map("vipId", v.vipId, "expired", String.valueOf(v.expired), "vipServiceType", map("code", v.code, "name", v.code)));
        return ok(list);
    }

    /** 10004: the session's coupons (none unless a test called grantCoupon); state 1 = only those neither used nor expired. */
    private Reply coupons(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        List<Object> list = new ArrayList<>();
        for (Store.Coupon c : store.coupons.getOrDefault(me.userId, Collections.emptyList())) {
            if (s(p, "state").equals("1") && !c.usable()) continue;
            list.add(map("couponId", c.couponId, "giftId", c.couponId, "type", c.type, "quality", c.quality, "minQuality", c.minQuality,
                    "remark", c.remark, "created", String.valueOf(c.created), "expired", String.valueOf(c.expired)));
        }
        return ok(list);
    }

    /** The session's coupon of that id; null when it holds none such. */
    private Store.Coupon heldCoupon(User me, String couponId) {
        for (Store.Coupon c : store.coupons.getOrDefault(me.userId, Collections.emptyList()))
            if (c.couponId.equals(couponId)) return c;
        return null;
    }

    /**
     * 9992: an unpaid WeChat Pay order for a VIP service (money in fen); the reply holds what the
     * app puts in its PayReq, signed as WeChat Pay signs (md5 of the sorted fields and the key).
     * No payment is taken here: only a test's grantVip makes the user a VIP. A coupon (giftId) the
     * user holds is marked used and kept with the order (the app takes its discount off "money").
     */
    private Reply makeVip(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        if (s(p, "vipId").isEmpty()) return fail("1", "缺少会员服务");
        if (!s(p, "money").matches("\\d+") || Integer.parseInt(s(p, "money")) <= 0) return fail("1", "支付金额有误");
        Store.Coupon coupon = heldCoupon(me, s(p, "giftId"));
        if (!s(p, "giftId").isEmpty() && (coupon == null || !coupon.usable())) return fail("1", "优惠券不可用");
        if (coupon != null) coupon.used = true;
        String partner = store.settings.get("pay.wechat.partner"), prepay = "wx" + store.hex(14);
        String nonce = store.hex(16), time = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = Store.md5("appid=" + store.settings.get("pay.wechat.appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + partner + "&prepayid=" + prepay + "&timestamp=" + time + "&key=" + store.settings.get("pay.wechat.key")).toUpperCase();
        store.orders.put(prepay, map("userId", me.userId, "vipId", s(p, "vipId"), "money", s(p, "money"), "targetId", s(p, "targetId"), "giftId", s(p, "giftId"), "paid", false));
        return ok(map("partnerId", partner, "prepayId", prepay, "nonceStr", nonce, "timestamp", time, "signature", sign));
    }

    /** 10005: finishes (marks used) a coupon of the session. */
    private Reply couponFinish(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        if (s(p, "giftId").isEmpty()) return fail("1", "缺少优惠券");
        Store.Coupon coupon = heldCoupon(me, s(p, "giftId"));
        if (coupon == null) return fail("1", "优惠券不存在");
        coupon.used = true;
        return ok(map("result", "1"));
    }

    // ============================================================ helpers

    /** The request's parameters: the query, then the JSON (or form) body. */
    private static Map<String, Object> params(Exchange ex) {
        Map<String, Object> p = new LinkedHashMap<>(StandInServer.decodePairs(ex.query));
        String body = new String(ex.body, StandardCharsets.UTF_8).trim();
        String type = ex.header("content-type") == null ? "" : ex.header("content-type");
        if (body.startsWith("{")) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> json = (Map<String, Object>) Json.parse(body);
                p.putAll(json);
            } catch (IllegalArgumentException notJson) {
                // left as it is
            }
        } else if (!body.isEmpty() && !type.startsWith("multipart")) {
            p.putAll(StandInServer.decodePairs(body));
        }
        return p;
    }

    /** A parameter as text ("" when absent); whole numbers without ".0". */
    static String s(Map<String, Object> p, String key) {
        Object v = p.get(key);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v).trim();
    }

    /** A list parameter, sent as a JSON array, as an array's text, or comma-separated. */
    private static List<String> list(Map<String, Object> p, String key) {
        Object v = p.get(key);
        List<String> out = new ArrayList<>();
        if (v instanceof String && ((String) v).trim().startsWith("[")) v = Json.parse((String) v);
        if (v instanceof List) {
            for (Object o : (List<?>) v) out.add(String.valueOf(o).trim());
        } else if (v != null) {
            for (String x : String.valueOf(v).split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        }
        return out;
    }

    /** A day parameter (yyyyMMdd, yyyy-MM-dd or epoch millis) as yyyyMMdd; 0 when empty. */
    private static int day(String value) {
        String d = value.replaceAll("[^0-9]", "");
        if (d.length() >= 12) return Integer.parseInt(Store.format(Long.parseLong(d), "yyyyMMdd"));
        return d.length() >= 8 ? Integer.parseInt(d.substring(0, 8)) : 0;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double r4(double v) {
        return Math.round(v * 10000) / 10000.0;
    }

    static Reply ok(Object data) {
        return Reply.json(map("message", map("state", "0", "message", "成功"), "data", data));
    }

    static Reply fail(String state, String message) {
        return Reply.json(map("message", map("state", state, "message", message)));
    }

    static Reply timeout() {
        return fail("-100", "会话超时，请重新登录");
    }

    /** A page of a list ("index" or "pageNo" from 1, "pageSize"), in both layouts the app reads. */
    static Reply page(List<Object> all, Map<String, Object> p) {
        int index = Math.max(1, Integer.parseInt(s(p, "index").isEmpty() ? (s(p, "pageNo").isEmpty() ? "1" : s(p, "pageNo")) : s(p, "index")));
        int size = s(p, "pageSize").isEmpty() ? 20 : Math.max(1, Integer.parseInt(s(p, "pageSize")));
        List<Object> items = new ArrayList<>(all.subList(Math.min(all.size(), (index - 1) * size), Math.min(all.size(), index * size)));
        Map<String, Object> info = map("pageNo", index, "pageSize", size, "volume", all.size(), "tpage", (all.size() + size - 1) / size);
        return Reply.json(map("message", map("state", "0", "message", "成功"), "data", items, "list", items, "pageInfo", info));
    }

    /** The picture code drawn as seven-segment digits (no fonts needed). */
    private static byte[] png(String code) {
        int w = 24, h = 40;
        BufferedImage img = new BufferedImage(w * code.length() + 16, h + 16, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new java.awt.Color(0x1F4E9A));
        // segments a b c d e f g, per digit 0-9
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int k = 0; k < code.length(); k++) {
            int m = masks[code.charAt(k) - '0'], x = 8 + k * w + 3, y = 8, sw = w - 8, sh = h / 2 - 2, t = 3;
            if ((m & 0x01) != 0) g.fillRect(x, y, sw, t);
            if ((m & 0x02) != 0) g.fillRect(x + sw - t, y, t, sh);
            if ((m & 0x04) != 0) g.fillRect(x + sw - t, y + sh, t, sh);
            if ((m & 0x08) != 0) g.fillRect(x, y + 2 * sh - t, sw, t);
            if ((m & 0x10) != 0) g.fillRect(x, y + sh, t, sh);
            if ((m & 0x20) != 0) g.fillRect(x, y, t, sh);
            if ((m & 0x40) != 0) g.fillRect(x, y + sh - t / 2, sw, t);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
