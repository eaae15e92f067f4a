package stockapp.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Part of the stand-in server (test support, not part of the app): the seed data it reads from
 * seed/*.txt on the class path, and the state it keeps while it runs (users, tokens, codes it
 * issued, watchlists, VIP grants and coupons). The Dispatcher locks it per request.
 */
final class Store {

    static final TimeZone CN = TimeZone.getTimeZone("GMT+8");

    /** One daily bar; ms1 is the trend flag the app draws buy/sell points from (+1 / -1). */
    static final class Bar {
        int date;
        long millis;
        double open, high, low, close, volume, amount;
        int ms1;
    }

    static final class User {
        String userId, name, mobileNo, pwdMd5, nickname, avatar = "", sex = "", sign = "", investType = "", email = "";
        String userFrom = "";
        String userType = "100", remark = ""; // 300 = an invest consultant (seed users.txt) and its introduction
        long registered, loginTime;
        String token;
    }

    /** A VIP service a test granted with StandInServer.grantVip. */
    static final class Vip {
        String vipId, code;
        long expired;
    }

    /** A coupon of the main program (10004, 9992) a test gave with StandInServer.grantCoupon; type 0 takes quality yuan off, others pay quality tenths. */
    static final class Coupon {
        String couponId, type, remark;
        double quality, minQuality;
        long created, expired;
        boolean used;

        boolean usable() {
            return !used && expired >= System.currentTimeMillis();
        }
    }

    // ---- seed ----
    final LinkedHashMap<String, Map<String, String>> symbols = new LinkedHashMap<>();
    final Map<String, List<Bar>> bars = new HashMap<>();
    final List<String[]> robots = new ArrayList<>();
    final List<String[]> news = new ArrayList<>();
    final List<String[]> banners = new ArrayList<>();
    final List<String[]> couponKinds = new ArrayList<>();
    final Map<String, String> settings = new LinkedHashMap<>();

    // ---- state ----
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();          // token -> userId
    final Set<String> accessKeys = new LinkedHashSet<>();        // keys issued by 2001
    final Map<String, String> smsCodes = new HashMap<>();        // phone -> last SMS code
    final Map<String, String> captchas = new HashMap<>();        // phone -> last picture code
    final Map<String, LinkedHashMap<String, String>> watchlists = new HashMap<>(); // userId -> symbol -> marketType
    final Map<String, List<Vip>> vips = new HashMap<>();
    final Map<String, String> wxTokens = new HashMap<>();        // WeChat access_token -> openid
    final Set<String> wxCodes = new LinkedHashSet<>();           // WeChat codes already exchanged
    final Map<String, Integer> devices = new LinkedHashMap<>();  // device id -> statistics uploads
    final Map<String, Set<String>> follows = new HashMap<>();     // userId -> "flag:target"
    final Map<String, List<Object>> notices = new HashMap<>();    // userId -> notices, oldest first
    final Map<String, byte[]> files = new HashMap<>();           // uploaded files by path
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>(); // WeChat Pay prepay id -> order (9992)
    final Map<String, String> relations = new HashMap<>();       // userId -> the user whose QR code (8080) or invite code (1080) bound them
    final Map<String, List<Coupon>> coupons = new HashMap<>();     // userId -> coupons a test gave
    final Map<String, Map<String, Object>> unregisters = new HashMap<>(); // userId -> the unregister application (1050)

    private final SecureRandom random = new SecureRandom();

    Store() throws IOException {
        for (String[] f : seed("symbols.txt", "\t")) {
            Map<String, String> s = new LinkedHashMap<>();
            String[] keys = {"symbol", "name", "market", "type", "acronym", "pinyin", "industry", "area", "openDate", "updated"};
            for (int k = 0; k < keys.length; k++) s.put(keys[k], f[k]);
            symbols.put(f[0], s);
        }
        for (String[] f : seed("bars.txt", " ")) {
            Bar b = new Bar();
            b.date = Integer.parseInt(f[1]);
            b.millis = millis(b.date, 15, 0);
            b.open = Double.parseDouble(f[2]);
            b.high = Double.parseDouble(f[3]);
            b.low = Double.parseDouble(f[4]);
            b.close = Double.parseDouble(f[5]);
            b.volume = Double.parseDouble(f[6]);
            b.amount = Double.parseDouble(f[7]);
            List<Bar> list = bars.get(f[0]);
            if (list == null) bars.put(f[0], list = new ArrayList<>());
            list.add(b);
        }
        for (List<Bar> list : bars.values()) {
            // ms1: +1 while the 5-day average is at or above the 10-day one, else -1.
            for (int i = 0; i < list.size(); i++) list.get(i).ms1 = average(list, i, 5) >= average(list, i, 10) ? 1 : -1;
        }
        robots.addAll(seed("robots.txt", "\\|"));
        news.addAll(seed("news.txt", "\\|"));
        banners.addAll(seed("banners.txt", "\\|"));
        couponKinds.addAll(seed("coupons.txt", "\\|"));
        for (String[] f : seed("users.txt", "\\|")) {
            User u = new User();
            u.userId = f[0];
            u.name = f[1];
            u.mobileNo = "";
            u.pwdMd5 = "";
            u.nickname = f[2];
            u.userType = f[3];
            u.sign = f[4];
            u.remark = f[5];
            u.registered = System.currentTimeMillis();
            users.put(u.userId, u);
        }
        for (String[] f : seed("settings.txt", "=")) settings.put(f[0], f.length > 1 ? f[1] : "");
    }

    private static double average(List<Bar> list, int end, int n) {
        double sum = 0;
        int count = 0;
        for (int i = Math.max(0, end - n + 1); i <= end; i++, count++) sum += list.get(i).close;
        return sum / count;
    }

    /** Lines of a seed file, split into fields; '#' lines are comments. */
    static List<String[]> seed(String name, String separator) throws IOException {
        List<String[]> rows = new ArrayList<>();
        InputStream in = StandInServer.class.getResourceAsStream("seed/" + name);
        if (in == null) throw new IOException("stand-in server seed file missing on the class path: seed/" + name);
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                rows.add(separator.equals("=") ? line.split("=", 2) : line.split(separator, -1));
            }
        }
        return rows;
    }

    /** Epoch millis of yyyyMMdd at hh:mm Beijing time. */
    static long millis(int yyyymmdd, int hour, int minute) {
        Calendar c = Calendar.getInstance(CN);
        c.clear();
        c.set(yyyymmdd / 10000, yyyymmdd / 100 % 100 - 1, yyyymmdd % 100, hour, minute);
        return c.getTimeInMillis();
    }

    static String format(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(CN);
        return f.format(millis);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    String hex(int bytes) {
        byte[] d = new byte[bytes];
        random.nextBytes(d);
        StringBuilder b = new StringBuilder();
        for (byte x : d) b.append(String.format("%02x", x & 0xff));
        return b.toString();
    }

    // ---- users ----

    User userByName(String name) {
        for (User u : users.values()) if (u.name.equals(name)) return u;
        return null;
    }

    User userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User createUser(String name, String pwdMd5, String nickname, String avatar, String userFrom) {
        User u = new User();
        u.userId = String.valueOf(10001 + users.size()); // numeric: the older program's PK screens read ids as numbers (negative = robot)
        u.name = name;
        u.mobileNo = userFrom.isEmpty() ? name : "";
        u.pwdMd5 = pwdMd5;
        u.nickname = nickname;
        u.avatar = avatar == null ? "" : avatar;
        u.userFrom = userFrom;
        u.registered = System.currentTimeMillis();
        users.put(u.userId, u);
        List<Object> mine = new ArrayList<>();
        Map<String, Object> welcome = new LinkedHashMap<>();
        welcome.put("title", "注册成功");
        welcome.put("type", 0);
        welcome.put("info", "欢迎你，" + nickname + "！");
        welcome.put("created", String.valueOf(u.registered));
        welcome.put("relation", "");
        mine.add(welcome);
        notices.put(u.userId, mine);
        return u;
    }

    /** Signs the user in: one session per user, so an earlier token stops working. */
    String issueToken(User u) {
        if (u.token != null) tokens.remove(u.token);
        u.token = java.util.UUID.randomUUID().toString();
        u.loginTime = System.currentTimeMillis();
        tokens.put(u.token, u.userId);
        return u.token;
    }

    List<Vip> activeVips(String userId) {
        List<Vip> active = new ArrayList<>();
        List<Vip> all = vips.get(userId);
        if (all != null) for (Vip v : all) if (v.expired > System.currentTimeMillis()) active.add(v);
        return active;
    }

    // ---- market ----

    /** CN for sh/sz symbols, US for us ones. */
    String marketType(String symbol) {
        Map<String, String> s = symbols.get(symbol);
        String market = s == null ? symbol.substring(0, Math.min(2, symbol.length())) : s.get("market");
        return market.equals("us") ? "US" : "CN";
    }

    String name(String symbol) {
        Map<String, String> s = symbols.get(symbol);
        return s == null ? "" : s.get("name");
    }

    /** The bars of a symbol up to and including the given day (0 = all), oldest first. */
    List<Bar> barsUpTo(String symbol, int date) {
        List<Bar> all = bars.get(symbol);
        List<Bar> out = new ArrayList<>();
        if (all != null) for (Bar b : all) if (date == 0 || b.date <= date) out.add(b);
        return out;
    }

    Bar lastBar(String symbol) {
        List<Bar> all = bars.get(symbol);
        return all == null || all.isEmpty() ? null : all.get(all.size() - 1);
    }

    Bar previousBar(String symbol, Bar bar) {
        List<Bar> all = bars.get(symbol);
        int i = all == null ? -1 : all.indexOf(bar);
        return i > 0 ? all.get(i - 1) : null;
    }

    /** The first day of the current ms1 run of a symbol (when its present buy/sell state began). */
    Bar signalStart(String symbol) {
        List<Bar> all = bars.get(symbol);
        if (all == null || all.isEmpty()) return null;
        int i = all.size() - 1;
        while (i > 0 && all.get(i - 1).ms1 == all.get(i).ms1) i--;
        return all.get(i);
    }
}
