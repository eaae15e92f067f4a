package stockapp.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stockapp.server.StandInServer.Reply;
import stockapp.server.Store.User;

import static stockapp.server.Dispatcher.map;
import static stockapp.server.Dispatcher.s;
import static stockapp.server.OlderApi.fail;
import static stockapp.server.OlderApi.ok;
import static stockapp.server.OlderApi.timeout;

/**
 * Part of the stand-in server (test support, not part of the app): the older program's friends,
 * groups, red packets, reports and advisers' news (OlderApi hands it those request codes), and the
 * relay of the RongCloud stand-in (io.rong.imlib.RongIMClient): 3900 connect with the chat token
 * a sign-in gave, 3901 send (kept for the private target, or for the group's other members), 3902
 * fetch what was kept for the user, 3903 upload a picture. Friends are kept in OlderApi's Extra
 * (3010 lists them), in both directions.
 */
final class OlderChat {

    /** A friend request (3020); status 000000 waiting, 666666 agreed. */
    static final class Request {
        String id, from, to, note, status = "000000";
        long time;
    }

    static final class Group {
        String id, name, imageUrl, owner;
        long created;
        final Set<String> members = new LinkedHashSet<>();
    }

    /** A red packet (4006) of coins taken from the sender, given to the receiver when opened (4007). */
    static final class Packet {
        String id, from, to;
        int money;
        boolean received;
    }

    private final Store store;
    private final OlderApi older;
    final Map<String, Request> requests = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Packet> packets = new HashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final Map<String, List<Map<String, Object>>> inboxes = new HashMap<>(); // userId -> messages not fetched yet
    private int messageIds;

    OlderChat(Store store, OlderApi older) {
        this.store = store;
        this.older = older;
    }

    Reply handle(String cmd, Map<String, Object> p, User me) {
        switch (cmd) {
            case "3900": case "3901": case "3902": case "3903": return relay(cmd, p);
        }
        if (me == null) return timeout();
        switch (cmd) {
            case "3015": return requestsTo(me);
            case "3020": return request(p, me);
            case "3030": return agree(p, me);
            case "3040": return unfriend(p, me);
            case "3050": return relation(p, me);
            case "3060": return remark(p, me);
            case "3070": return adviserNews(p);
            case "3018": return groupsOf(me);
            case "3019": return groupInfo(p, me);
            case "4000": return createGroup(p, me);
            case "4001": return dismiss(p, me);
            case "4002": return join(p, me);
            case "4003": return kick(p, me);
            case "4004": return exit(p, me);
            case "4005": return rename(p, me);
            case "4006": return sendPacket(p, me);
            case "4007": return openPacket(p, me);
            case "2090": return report(p, me);
            default: return fail("1", "stand-in server does not serve cmd " + cmd);
        }
    }

    private boolean friends(User a, String b) {
        return older.extra(a).friends.containsKey(b);
    }

    // ============================================================ friends

    /** 3015: the requests made to the session user, with their status. */
    private Reply requestsTo(User me) {
        List<Object> list = new ArrayList<>();
        for (Request r : requests.values()) {
            if (!r.to.equals(me.userId)) continue;
            User from = store.users.get(r.from);
            list.add(map("requestId", r.id, "userId", r.to, "requestUserId", r.from, "requestNote", r.note,
                    "requestTime", Store.format(r.time, "yyyy-MM-dd HH:mm:ss"), "requestStatus", r.status,
                    "reqUserNickName", from.nickname, "reqUserAvatars", from.avatar));
        }
        return ok(list);
    }

    /** A waiting request from one user to another, or null. */
    private Request waiting(String from, String to) {
        for (Request r : requests.values())
            if (r.from.equals(from) && r.to.equals(to) && r.status.equals("000000")) return r;
        return null;
    }

    /** 3020: the session user asks another to be friends (a request made again replaces the waiting one). */
    private Reply request(Map<String, Object> p, User me) {
        String to = s(p, "userId");
        if (!s(p, "requestUserId").equals(me.userId)) return fail("1", "只能以本人身份申请");
        if (!store.users.containsKey(to) || to.equals(me.userId)) return fail("1", "用户不存在");
        if (friends(me, to)) return fail("1", "你们已经是好友");
        Request r = waiting(me.userId, to);
        if (r == null) {
            r = new Request();
            r.id = store.hex(8);
            r.from = me.userId;
            r.to = to;
            requests.put(r.id, r);
        }
        r.note = s(p, "requestNote");
        r.time = System.currentTimeMillis();
        return ok("true", "好友申请已发送");
    }

    /** 3030: the session user agrees to a request made to them; both become friends. */
    private Reply agree(Map<String, Object> p, User me) {
        Request r = requests.get(s(p, "requestId"));
        if (r == null || !r.to.equals(me.userId)) return fail("1", "好友请求不存在");
        if (!r.status.equals("000000")) return fail("1", "该请求已处理");
        r.status = "666666";
        older.extra(me).friends.put(r.from, "");
        older.extra(store.users.get(r.from)).friends.put(me.userId, "");
        return ok("true");
    }

    /** 3040: the session user ends a friendship (both sides). */
    private Reply unfriend(Map<String, Object> p, User me) {
        String other = s(p, "friendId");
        if (!friends(me, other)) return fail("1", "对方不是您的好友");
        older.extra(me).friends.remove(other);
        older.extra(store.users.get(other)).friends.remove(me.userId);
        return ok("true");
    }

    /** 3050: how the session user stands with another, as the user card reads it. */
    private Reply relation(Map<String, Object> p, User me) {
        String other = s(p, "friendId");
        if (!store.users.containsKey(other)) return fail("1", "用户不存在");
        if (other.equals(me.userId)) return ok(map("isFriend", "YOURSELF"));
        if (friends(me, other)) return ok(map("isFriend", "true"));
        if (waiting(me.userId, other) != null) return ok(map("isFriend", "HAVE_SEND_REQUEST"));
        Request theirs = waiting(other, me.userId);
        if (theirs != null) return ok(map("isFriend", "HAVE_RECEIVE_REQUEST", "requestId", theirs.id));
        return ok(map("isFriend", "false"));
    }

    /** 3060: the remark the session user gives a friend. */
    private Reply remark(Map<String, Object> p, User me) {
        String friend = s(p, "friendId");
        if (!friends(me, friend)) return fail("1", "对方不是您的好友");
        older.extra(me).friends.put(friend, s(p, "friendNote"));
        return ok("true");
    }

    /** 3070: an adviser's news (the seed's market news), newest first, paged. */
    private Reply adviserNews(Map<String, Object> p) {
        if (!store.users.containsKey(s(p, "appUserId"))) return fail("1", "用户不存在");
        List<String[]> news = new ArrayList<>();
        for (String[] n : store.news) if (n[1].isEmpty()) news.add(n);
        news.sort((a, b) -> b[2].compareTo(a[2]));
        return OlderApi.page(news, p, n -> map("infoId", n[0], "infoTitle", n[4], "infoContent", n[3] + "：" + n[4],
                "createTime", n[2] + ":00", "imgUrl", n[5]));
    }

    // ============================================================ groups

    private Map<String, Object> group(Group g) {
        List<Object> users = new ArrayList<>();
        for (String id : g.members) users.add(older.user(store.users.get(id), false));
        return map("chatGroupId", g.id, "chatGroupName", g.name, "chatImageUrl", g.imageUrl, "ownerUserId", g.owner,
                "createTime", Store.format(g.created, "yyyy-MM-dd HH:mm:ss"), "userList", users);
    }

    /** The group, when the session user is in it. */
    private Group mine(Map<String, Object> p, User me) {
        Group g = groups.get(s(p, "chatGroupId"));
        return g != null && g.members.contains(me.userId) ? g : null;
    }

    /** The known users among a comma-separated id list. */
    private List<String> users(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids.split(",")) if (store.users.containsKey(id.trim())) list.add(id.trim());
        return list;
    }

    /** 3018: the groups the session user is in. */
    private Reply groupsOf(User me) {
        List<Object> list = new ArrayList<>();
        for (Group g : groups.values()) if (g.members.contains(me.userId)) list.add(group(g));
        return ok(list);
    }

    /** 3019: a group's owner and members. */
    private Reply groupInfo(Map<String, Object> p, User me) {
        Group g = mine(p, me);
        if (g == null) return fail("1", "您不在该群中");
        Map<String, Object> info = group(g);
        return ok(map("ownerUserId", g.owner, "userList", info.get("userList")));
    }

    /** 4000: a group of the session user (its owner) and the users named; its id. */
    private Reply createGroup(Map<String, Object> p, User me) {
        List<String> members = users(s(p, "userIdStr"));
        members.remove(me.userId);
        if (members.isEmpty()) return fail("1", "请选择群成员");
        if (s(p, "chatGroupName").isEmpty()) return fail("1", "请输入群名称");
        Group g = new Group();
        g.id = "G" + store.hex(6);
        g.name = s(p, "chatGroupName");
        g.imageUrl = s(p, "chatImageUrl");
        g.owner = me.userId;
        g.created = System.currentTimeMillis();
        g.members.add(me.userId);
        g.members.addAll(members);
        groups.put(g.id, g);
        return ok(g.id);
    }

    /** 4001: the owner dismisses the group. */
    private Reply dismiss(Map<String, Object> p, User me) {
        Group g = mine(p, me);
        if (g == null || !g.owner.equals(me.userId)) return fail("1", "只有群主可以解散该群");
        groups.remove(g.id);
        return ok("true");
    }

    /** 4002: a member brings more users into the group. */
    private Reply join(Map<String, Object> p, User me) {
        Group g = mine(p, me);
        if (g == null) return fail("1", "您不在该群中");
        List<String> added = users(s(p, "userIdStr"));
        if (added.isEmpty()) return fail("1", "请选择群成员");
        g.members.addAll(added);
        return ok("true");
    }

    /** 4003: the owner removes a member. */
    private Reply kick(Map<String, Object> p, User me) {
        Group g = mine(p, me);
        if (g == null || !g.owner.equals(me.userId)) return fail("1", "只有群主可以移除成员");
        if (s(p, "userId").equals(me.userId) || !g.members.remove(s(p, "userId"))) return fail("1", "该用户不在群中");
        return ok("true");
    }

    /** 4004: a member leaves; the group goes when its last member does, the next member owns it when the owner leaves. */
    private Reply exit(Map<String, Object> p, User me) {
        Group g = mine(p, me);
        if (g == null) return fail("1", "您不在该群中");
        g.members.remove(me.userId);
        if (g.members.isEmpty()) groups.remove(g.id);
        else if (g.owner.equals(me.userId)) g.owner = g.members.iterator().next();
        return ok("true");
    }

    /** 4005: a member renames the group. */
    private Reply rename(Map<String, Object> p, User me) {
        Group g = mine(p, me);
        if (g == null) return fail("1", "您不在该群中");
        if (s(p, "chatGroupName").trim().isEmpty()) return fail("1", "请输入群名称");
        g.name = s(p, "chatGroupName").trim();
        return ok("true", "修改成功");
    }

    // ============================================================ red packets, reports

    private static boolean signed(Map<String, Object> p, String a, String b, String c) {
        return Store.md5(Store.md5(a + b + c)).equals(s(p, "sign"));
    }

    /** 4006: the session user puts coins they have into a red packet for another user. */
    private Reply sendPacket(Map<String, Object> p, User me) {
        String to = s(p, "receiveUserId"), money = s(p, "totalMoney");
        if (!s(p, "sendUserId").equals(me.userId) || !signed(p, me.userId, to, money)) return fail("1", "签名错误");
        if (!store.users.containsKey(to) || to.equals(me.userId)) return fail("1", "用户不存在");
        if (!money.matches("[1-9]\\d{0,8}")) return fail("1", "请输入红包金额");
        OlderApi.Extra x = older.extra(me);
        if (x.coins < Integer.parseInt(money)) return fail("1", "玩币不足");
        x.coins -= Integer.parseInt(money);
        Packet k = new Packet();
        k.id = store.hex(8);
        k.from = me.userId;
        k.to = to;
        k.money = Integer.parseInt(money);
        packets.put(k.id, k);
        return ok(map("packetId", k.id, "userCoins", String.valueOf(x.coins)));
    }

    /** 4007: the receiver opens a red packet made for them, once. */
    private Reply openPacket(Map<String, Object> p, User me) {
        Packet k = packets.get(s(p, "packetId"));
        if (!signed(p, s(p, "sendUserId"), s(p, "receiveUserId"), s(p, "packetId"))) return fail("1", "签名错误");
        if (k == null || !k.to.equals(me.userId) || !k.from.equals(s(p, "sendUserId"))) return fail("1", "红包不存在");
        if (k.received) return fail("1", "红包已领取");
        k.received = true;
        OlderApi.Extra x = older.extra(me);
        x.coins += k.money;
        return ok(map("packetId", k.id, "userCoins", String.valueOf(x.coins)));
    }

    /** 2090: keeps a report on a user (userReportType 000000) or a group. */
    private Reply report(Map<String, Object> p, User me) {
        boolean user = s(p, "userReportType").equals("000000");
        String target = user ? s(p, "reportUserId") : s(p, "reportGroupId");
        if (user ? !store.users.containsKey(target) : !groups.containsKey(target)) return fail("1", "举报对象不存在");
        if (s(p, "reportType").isEmpty()) return fail("1", "请选择举报原因");
        reports.add(map("by", me.userId, "target", target, "reportType", s(p, "reportType"),
                "time", System.currentTimeMillis()));
        return ok("true", "举报成功");
    }

    /**
     * 1003 (/user/uploadHeadImg.json, multipart) and 1005 (/simTradeBalance/uploadBgImg.json): keeps the
     * picture (an avatar, a group's icon, a simulation background); its path under the image host
     * (ConnectionManager.IMG_SERVER_HOST).
     */
    Reply upload(StandInServer.Exchange ex, User me) {
        if (me == null) return timeout();
        String type = ex.header("content-type") == null ? "" : ex.header("content-type");
        String boundary = type.contains("boundary=") ? type.substring(type.indexOf("boundary=") + 9) : "";
        String body = new String(ex.body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int start = body.indexOf("\r\n\r\n"), end = body.indexOf("\r\n--" + boundary, start);
        if (boundary.isEmpty() || start < 0 || end < 0) return fail("1", "没有上传文件");
        String name = "upload/" + store.hex(8) + ".jpg";
        store.files.put("/static/" + name, Arrays.copyOfRange(ex.body, start + 4, end));
        return ok(map("headImg", name, "headImgPreview", name));
    }

    // ============================================================ chat relay (RongIMClient stand-in)

    private User byChatToken(String token) {
        if (token.isEmpty()) return null;
        for (Map.Entry<String, OlderApi.Extra> e : older.extras.entrySet())
            if (token.equals(e.getValue().chatToken)) return store.users.get(e.getKey());
        return null;
    }

    private Reply relay(String cmd, Map<String, Object> p) {
        User me = byChatToken(s(p, "chatToken"));
        if (me == null) return fail("1", "chat token incorrect");
        switch (cmd) {
            case "3900": return ok(map("userId", me.userId));
            case "3901": return publish(p, me);
            case "3902": {
                List<Map<String, Object>> kept = inboxes.remove(me.userId);
                return ok(kept == null ? new ArrayList<>() : kept);
            }
            default: {
                byte[] data;
                try {
                    data = java.util.Base64.getDecoder().decode(s(p, "data"));
                } catch (IllegalArgumentException e) {
                    return fail("1", "not Base64");
                }
                String path = "/static/upload/" + store.hex(8) + ".jpg";
                store.files.put(path, data);
                return ok(map("url", "http://www.stockapp.example" + path));
            }
        }
    }

    /** 3901: keeps a message for its private target or for the other members of its group. */
    private Reply publish(Map<String, Object> p, User me) {
        String type = s(p, "conversationType"), target = s(p, "targetId");
        List<String> to;
        if (type.equals("PRIVATE")) {
            if (!store.users.containsKey(target)) return fail("1", "用户不存在");
            to = Arrays.asList(target);
        } else if (type.equals("GROUP")) {
            Group g = groups.get(target);
            if (g == null || !g.members.contains(me.userId)) return fail("1", "您不在该群中");
            to = new ArrayList<>(g.members);
            to.remove(me.userId);
        } else {
            return fail("1", "unknown conversation type");
        }
        int id = ++messageIds;
        long sent = System.currentTimeMillis();
        for (String userId : to) {
            inboxes.computeIfAbsent(userId, k -> new ArrayList<>()).add(map("messageId", id, "conversationType", type,
                    "targetId", type.equals("PRIVATE") ? me.userId : target, "senderUserId", me.userId,
                    "objectName", s(p, "objectName"), "content", s(p, "content"), "sentTime", sent));
        }
        return ok(map("messageId", id, "sentTime", sent));
    }
}
