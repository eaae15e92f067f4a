package stockapp.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import stockapp.server.StandInServer.Exchange;
import stockapp.server.StandInServer.Reply;
import stockapp.server.Store.User;

import static stockapp.server.Dispatcher.map;
import static stockapp.server.Dispatcher.s;

/**
 * Part of the stand-in server (test support, not part of the app): the older program's protocol
 * (com.seldelor.app, ConnectionManager: https://www.stockapp.example/seldelor/*.json). Dispatcher
 * hands it every request whose path starts with /seldelor/. The app posts a JSON body holding
 * "cmd" = request code beside the form fields, with the headers "token" (the session) and
 * "from: Android"; the reply is {code, message, data}, code "0" = success, "-100" = session
 * timed out. Field names are the ones com.seldelor.app.response/elements read.
 *
 * It keeps its users in the same Store as the main program (users, tokens, SMS codes: a phone
 * registered here can sign in on either program); what only the older program keeps (city, stock
 * age, chat token, its settings, friends, AI-stock rights, coupons, joined activities) is kept here.
 */
final class OlderApi {

    /** What the older program keeps on a user beside Store.User. */
    static final class Extra {
        String city = "", stockAge = "", pushId = "", deviceNo = "", chatToken = "";
        int coins; // 玩币: bought only (never granted here)
        int pkWins, pkLosses; // PK duels played out (PkRooms), 8008
        final Map<String, String> config = new LinkedHashMap<>();        // 2041/2042
        final Map<String, String> friends = new LinkedHashMap<>();       // friend userId -> remark
        final Map<String, String> aiStocks = new LinkedHashMap<>();      // stockCode -> stockName (9011)
        final List<Map<String, Object>> coupons = new ArrayList<>();     // 10020
        final Set<String> joined = new LinkedHashSet<>();                // activity ids taken part in
    }

    private final Store store;
    final Map<String, Extra> extras = new HashMap<>();          // userId -> Extra
    final Map<String, String> smsPurpose = new HashMap<>();     // phone -> REGISTER / FORGOTPWD / BINDMOBILE
    final Map<String, String> thirdParty = new HashMap<>();     // "WEIXIN:openid" -> userId
    final List<String[]> activities;                            // seed/older_activities.txt
    final Set<String> pkRooms = new HashSet<>();                // ids of the PK rooms open on PkRooms (3080), kept by PkRooms
    final OlderMarket market;                                   // quotes, news, forecasts, robots
    final OlderChat chat;                                       // friends, groups, red packets, chat relay
    final OlderGames games;                                     // game bars, simulation ranks, coin orders, tasks, feedback

    OlderApi(Store store) {
        this.store = store;
        try {
            this.activities = Store.seed("older_activities.txt", "\\|");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        this.market = new OlderMarket(store, this);
        this.chat = new OlderChat(store, this);
        this.games = new OlderGames(store, this);
    }

    Reply handle(Exchange ex, Map<String, Object> p) {
        User me = store.userByToken(ex.header("token"));
        String cmd = s(p, "cmd");
        if (cmd.isEmpty() && ex.path.endsWith("/user/uploadHeadImg.json")) return chat.upload(ex, me); // 1003, multipart (OlderChat)
        if (cmd.isEmpty() && ex.path.endsWith("/simTradeBalance/uploadBgImg.json")) return chat.upload(ex, me); // 1005, multipart (OlderChat): a simulation background, kept by 7010
        switch (cmd) {
            // ---- start
            case "9008": return symbols(p);
            case "2042": return config(me);
            case "2041": return saveConfig(p, me);
            case "3010": return friends(me);
            case "9011": return aiStocks(me);
            case "10010": return activities(me);
            case "10011": return takePart(p, me);
            case "10020": return coupons(p, me);
            case "2070": return consultants(p);
            case "8008": return pkRecord(p);
            case "3080": return pkRoom(p, me);
            // ---- accounts
            case "2000": return smsCode(ex.path, p, me);
            case "2001": return checkSmsCode(p);
            case "2020": return register(p);
            case "2010": return login(p);
            case "2017": return thirdPartyLogin(p);
            case "2015": return me == null ? timeout() : ok(user(me, true));
            case "2016": return logout(me);
            case "2030": return changePassword(p, me);
            case "2035": return resetPassword(p);
            case "2040": return modifyUser(p, me);
            case "2045": return bindMobile(p, me);
            case "2050": return userInfo(p, me);
            // ---- chat, friends, groups, red packets, reports; the RongCloud stand-in's relay (OlderChat)
            case "3015": case "3018": case "3019": case "3020": case "3030": case "3040": case "3050": case "3060":
            case "3070": case "4000": case "4001": case "4002": case "4003": case "4004": case "4005": case "4006":
            case "4007": case "2090": case "3900": case "3901": case "3902": case "3903":
                return chat.handle(cmd, p, me);
            default:
                Reply market = this.market.handle(ex, cmd, p, me); // quotes, news, forecasts, robots (OlderMarket)
                if (market != null) return market;
                Reply game = games.handle(cmd, p, me); // games, coin orders, tasks, feedback (OlderGames)
                if (game != null) return game;
                return fail("1", "stand-in server does not serve cmd " + (cmd.isEmpty() ? ex.path : cmd));
        }
    }

    /** 8008: a user's PK duels won and lost, as PkRooms recorded them. */
    private Reply pkRecord(Map<String, Object> p) {
        User u = store.users.get(s(p, "userId"));
        if (u == null) return fail("1", "no such user");
        Extra x = extra(u);
        return ok(map("playerId", u.userId, "winCount", String.valueOf(x.pkWins), "loseCount", String.valueOf(x.pkLosses)));
    }

    /** 3080: the PK room a chat invitation names ("roomId"), while it is open on PkRooms. */
    private Reply pkRoom(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String roomId = s(p, "roomId");
        if (!pkRooms.contains(roomId)) return fail("1", "该房间已关闭");
        return ok(map("roomId", roomId));
    }

    Extra extra(User u) {
        return extras.computeIfAbsent(u.userId, k -> new Extra());
    }

    /** A user as UserElement.parseJson reads it; the session token and chat token only for the user's own. */
    Map<String, Object> user(User u, boolean self) {
        Extra x = extra(u);
        return map("id", u.userId, "loginName", u.name, "nickName", u.nickname, "avatars", u.avatar,
                "mobileNo", u.mobileNo, "userSex", u.sex, "sign", u.sign, "investType", u.investType, "email", u.email,
                "city", x.city, "userType", u.userType, "remark", u.remark, "stockAge", x.stockAge, "level", 1, "userCoins", String.valueOf(x.coins),
                "userSource", u.userFrom, "created", Store.format(u.registered, "yyyy-MM-dd HH:mm:ss"),
                "token", self && u.token != null ? u.token : "", "chatToken", self ? x.chatToken : "");
    }

    // ============================================================ start

    /** 9008: the A-share symbols changed after lastUpdateTime (yyyy-MM-dd), coded as the app's table ("B" sh, "A" sz). */
    private Reply symbols(Map<String, Object> p) {
        String since = s(p, "lastUpdateTime");
        List<Object> list = new ArrayList<>();
        for (Map<String, String> sym : store.symbols.values()) {
            String market = sym.get("market");
            if (!market.equals("sh") && !market.equals("sz")) continue;
            if (!since.isEmpty() && sym.get("updated").compareTo(since) <= 0) continue;
            list.add(map("stockCode", (market.equals("sh") ? "B" : "A") + sym.get("symbol").substring(2),
                    "stockName", sym.get("name"), "stockJp", sym.get("acronym"), "stockMarket", market,
                    "stockCategory", sym.get("type")));
        }
        return ok(list);
    }

    /** 2042: the settings the session user saved (2041). */
    private Reply config(User me) {
        if (me == null) return timeout();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : extra(me).config.entrySet())
            list.add(map("configName", e.getKey(), "configValue", e.getValue()));
        return ok(list);
    }

    /** 2041: saves one setting of the session user. */
    private Reply saveConfig(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        if (s(p, "configName").isEmpty()) return fail("1", "缺少配置名称");
        extra(me).config.put(s(p, "configName"), s(p, "configValue"));
        return ok("true");
    }

    /** 3010: the session user's friends ("state" 666666 = friend, with the remark given them). */
    private Reply friends(User me) {
        if (me == null) return timeout();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> f : extra(me).friends.entrySet()) {
            User u = store.users.get(f.getKey());
            if (u == null) continue;
            Map<String, Object> el = user(u, false);
            el.put("state", "666666");
            el.put("remark", f.getValue());
            list.add(el);
        }
        return ok(map("userList", list, "investUserList", new ArrayList<>()));
    }

    /** 9011: the stocks whose AI picks the session user has the right to (bought with 9010). */
    private Reply aiStocks(User me) {
        if (me == null) return timeout();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : extra(me).aiStocks.entrySet())
            list.add(map("stockCode", e.getKey(), "stockName", e.getValue()));
        return ok(list);
    }

    /** 10010: the activities (seed) the session user has not taken part in yet. */
    private Reply activities(User me) {
        List<Object> list = new ArrayList<>();
        for (String[] a : activities) {
            if (me != null && extra(me).joined.contains(a[0])) continue;
            list.add(map("activityId", a[0], "activityName", a[1], "activityDesc", a[2]));
        }
        return ok(list);
    }

    /** 10011: the session user takes part in an activity (seed) once; it grants nothing by itself. */
    private Reply takePart(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String id = s(p, "activityId");
        boolean known = false;
        for (String[] a : activities) known |= a[0].equals(id);
        if (!known) return fail("1", "该活动不存在");
        if (!extra(me).joined.add(id)) return fail("1", "您已参加过该活动");
        return ok("true");
    }

    /** 2070: the invest consultants (seed users.txt, userType 300) whose nickname holds the keyword "nickName" (all when none is sent). */
    private Reply consultants(Map<String, Object> p) {
        List<Object> list = new ArrayList<>();
        for (User u : store.users.values())
            if (u.userType.equals("300") && u.nickname.contains(s(p, "nickName"))) list.add(user(u, false));
        return ok(map("userList", new ArrayList<>(), "investUserList", list));
    }

    /**
     * 10020: the session user's coupons (a test's StandInServer.grantCoupon); status USABLE = not
     * used and not expired. Kept with days (9010 compares them), answered in milliseconds as the app reads them.
     */
    private Reply coupons(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String status = s(p, "status");
        String today = Store.format(System.currentTimeMillis(), "yyyy-MM-dd");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : extra(me).coupons) {
            boolean usable = !"USED".equals(c.get("status")) && String.valueOf(c.get("endTime")).compareTo(today) >= 0;
            if (status.equals("USABLE") && !usable) continue;
            Map<String, Object> el = new LinkedHashMap<>(c);
            for (String key : new String[]{"startTime", "endTime"})
                el.put(key, String.valueOf(Store.millis(Integer.parseInt(String.valueOf(c.get(key)).replace("-", "")), 0, 0)));
            list.add(el);
        }
        return ok(list);
    }

    // ============================================================ accounts

    /**
     * 2000: issues and keeps a 4-digit SMS code for a purpose (operateType, or the path:
     * generateForgetPwdSmsCode = FORGOTPWD, generateBindSmsCode = BINDMOBILE). Register only for a
     * new number, reset only for a registered one, bind only for a number no other user holds.
     */
    private Reply smsCode(String path, Map<String, Object> p, User me) {
        String phone = s(p, "mobileNo");
        String type = path.endsWith("/generateForgetPwdSmsCode.json") ? "FORGOTPWD"
                : path.endsWith("/generateBindSmsCode.json") ? "BINDMOBILE" : s(p, "operateType");
        if (!phone.matches("1\\d{10}")) return fail("1", "请输入有效的手机号");
        User holder = store.userByName(phone);
        if (type.equals("REGISTER") && holder != null) return fail("1", "该手机号已注册");
        if (type.equals("FORGOTPWD") && holder == null) return fail("1", "该手机号未注册");
        if (type.equals("BINDMOBILE")) {
            if (me == null) return timeout();
            if (holder != null && holder != me) return fail("1", "该手机号已被其他帐号绑定");
        } else if (!type.equals("REGISTER") && !type.equals("FORGOTPWD")) {
            return fail("1", "未知的验证码类型");
        }
        store.smsCodes.put(phone, store.digits(4));
        smsPurpose.put(phone, type);
        return ok("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
    }

    /** Whether code is the last SMS code issued to phone for the purpose. */
    private boolean codeMatches(String phone, String type, String code) {
        String kept = store.smsCodes.get(phone);
        return kept != null && kept.equals(code) && type.equals(smsPurpose.get(phone));
    }

    private void useCode(String phone) {
        store.smsCodes.remove(phone);
        smsPurpose.remove(phone);
    }

    /** 2001: "true" when the code is the one issued for the number and purpose (it stays valid for the next step). */
    private Reply checkSmsCode(Map<String, Object> p) {
        return ok(String.valueOf(codeMatches(s(p, "mobileNo"), s(p, "operateType"), s(p, "smsCode"))));
    }

    /** 2020: registers a phone number (loginPwd = md5(pw)) with its SMS code, and signs the new user in. */
    private Reply register(Map<String, Object> p) {
        String name = s(p, "loginName"), pwd = s(p, "loginPwd");
        if (!name.matches("1\\d{10}")) return fail("1", "请输入有效的手机号");
        if (!codeMatches(name, "REGISTER", s(p, "smsCode"))) return fail("1", "验证码错误");
        if (store.userByName(name) != null) return fail("1", "该手机号已注册");
        if (pwd.isEmpty()) return fail("1", "请输入密码");
        if (s(p, "nickName").isEmpty()) return fail("1", "请输入昵称");
        useCode(name);
        User u = store.createUser(name, pwd, s(p, "nickName"), s(p, "avatars"), "");
        Extra x = extra(u);
        x.city = s(p, "city");
        return signIn(u, p);
    }

    /** 2010: password login (loginPwd = md5(pw)). */
    private Reply login(Map<String, Object> p) {
        String name = s(p, "loginName");
        if (name.isEmpty()) return fail("1", "请输入帐号");
        User u = store.userByName(name);
        if (u == null) return fail("1", "该帐号不存在");
        if (u.pwdMd5.isEmpty() || !u.pwdMd5.equals(s(p, "loginPwd"))) return fail("1", "密码错误");
        return signIn(u, p);
    }

    /**
     * 2017: sign-in with the open id a WeChat/QQ/Weibo authorisation gave the app (loginName,
     * userSource); the first sign-in creates the user from the profile sent.
     */
    private Reply thirdPartyLogin(Map<String, Object> p) {
        String source = s(p, "userSource"), openId = s(p, "loginName");
        if (!source.equals("WEIXIN") && !source.equals("QQ") && !source.equals("WEIBO")) return fail("1", "不支持的登录方式");
        if (openId.isEmpty() || openId.equals("null")) return fail("1", "授权信息无效");
        String key = source + ":" + openId;
        User u = thirdParty.containsKey(key) ? store.users.get(thirdParty.get(key)) : null;
        if (u == null) {
            u = store.createUser(key, "", s(p, "nickName"), s(p, "avatars"), source);
            u.sex = s(p, "userSex");
            extra(u).city = s(p, "city");
            thirdParty.put(key, u.userId);
        }
        return signIn(u, p);
    }

    /** A new session (an earlier one of the user stops working) and chat token; {userInfo, token}. */
    private Reply signIn(User u, Map<String, Object> p) {
        store.issueToken(u);
        Extra x = extra(u);
        x.chatToken = store.hex(16);
        x.pushId = s(p, "pushId");
        x.deviceNo = s(p, "deviceNo");
        return ok(map("userInfo", user(u, true), "token", u.token));
    }

    /** 2016: ends the session. */
    private Reply logout(User me) {
        if (me == null) return timeout();
        store.tokens.remove(me.token);
        me.token = null;
        extra(me).chatToken = "";
        return ok("true");
    }

    /** 2030: changes the session user's password (all md5) after checking the old one. */
    private Reply changePassword(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        if (me.pwdMd5.isEmpty() || !me.pwdMd5.equals(s(p, "loginPwd"))) return fail("1", "原密码错误");
        if (s(p, "newLoginPwd").isEmpty() || !s(p, "newLoginPwd").equals(s(p, "cfmLoginPwd"))) return fail("1", "两次输入的密码不一致");
        me.pwdMd5 = s(p, "newLoginPwd");
        return ok("true", "密码修改成功");
    }

    /** 2035: sets a new password (md5) for a registered number with its FORGOTPWD code. */
    private Reply resetPassword(Map<String, Object> p) {
        String phone = s(p, "mobileNo");
        User u = store.userByName(phone);
        if (u == null) return fail("1", "该手机号未注册");
        if (!codeMatches(phone, "FORGOTPWD", s(p, "smsCode"))) return fail("1", "验证码错误");
        if (s(p, "newLoginPwd").isEmpty() || !s(p, "newLoginPwd").equals(s(p, "cfmLoginPwd"))) return fail("1", "两次输入的密码不一致");
        useCode(phone);
        u.pwdMd5 = s(p, "newLoginPwd");
        return ok("true", "密码重置成功");
    }

    /** 2040: changes the fields sent of the session user's profile. */
    private Reply modifyUser(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        if (p.containsKey("nickName")) {
            if (s(p, "nickName").isEmpty()) return fail("1", "请输入昵称");
            me.nickname = s(p, "nickName");
        }
        if (p.containsKey("avatars")) me.avatar = s(p, "avatars");
        if (p.containsKey("userSex")) me.sex = s(p, "userSex");
        if (p.containsKey("sign")) me.sign = s(p, "sign");
        if (p.containsKey("investType")) me.investType = s(p, "investType");
        if (p.containsKey("email")) me.email = s(p, "email");
        if (p.containsKey("stockAge")) extra(me).stockAge = s(p, "stockAge");
        return ok(user(me, true));
    }

    /** 2045: binds a number (with its BINDMOBILE code) to the session user; it becomes the login name. */
    private Reply bindMobile(Map<String, Object> p, User me) {
        if (me == null) return timeout();
        String phone = s(p, "mobileNo");
        if (!codeMatches(phone, "BINDMOBILE", s(p, "smsCode"))) return fail("1", "验证码错误");
        User holder = store.userByName(phone);
        if (holder != null && holder != me) return fail("1", "该手机号已被其他帐号绑定");
        useCode(phone);
        me.name = phone;
        me.mobileNo = phone;
        return ok("true", "手机绑定成功");
    }

    /** 2050: a user's profile ("id"; the session user's own with tokens). */
    private Reply userInfo(Map<String, Object> p, User me) {
        String id = s(p, "id");
        User u = id.isEmpty() ? me : store.users.get(id);
        if (u == null) return id.isEmpty() ? timeout() : fail("1", "用户不存在");
        return ok(user(u, u == me));
    }

    // ============================================================ replies

    static Reply ok(Object data) {
        return ok(data, "成功");
    }

    static Reply ok(Object data, String message) {
        return Reply.json(map("code", "0", "message", message, "data", data));
    }

    static Reply fail(String code, String message) {
        return Reply.json(map("code", code, "message", message));
    }

    static Reply timeout() {
        return fail("-100", "会话超时，请重新登录");
    }

    /** A page of a list ("pageNo" from 1, "pageSize"), each item as row gives it, with the pageInfo the older program reads. */
    static <T> Reply page(List<T> all, Map<String, Object> p, Function<T, Object> row) {
        int size = Math.max(1, Integer.parseInt(s(p, "pageSize").isEmpty() ? "20" : s(p, "pageSize")));
        int page = Math.max(1, Integer.parseInt(s(p, "pageNo").isEmpty() ? "1" : s(p, "pageNo")));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) list.add(row.apply(all.get(i)));
        return ok(map("pageInfo", map("pageNo", page, "pageSize", size, "total", all.size(),
                "tpage", (all.size() + size - 1) / size), "list", list));
    }
}
