package stockapp.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import stockapp.server.StandInServer.Exchange;
import stockapp.server.StandInServer.Reply;
import stockapp.server.Store.User;

import static stockapp.server.Dispatcher.map;
import static stockapp.server.Dispatcher.s;

/**
 * Part of the stand-in server (test support, not part of the app): stands in for the PK room
 * server of the older program (com.seldelor.app, ConnectionManager.PKSocketHost =
 * http://game.stockapp.example), the socket.io server behind the PK duel screens (PKHomeActivity,
 * PKRoomActivity, PKPlayerActivity). It keeps two-player rooms and their players in memory and
 * relays the events the screens emit and listen for; every payload is a JSON text, as the app
 * sends them (JsonUtil.getJsonStr) and parses them (RoomElement, UserElement, ScoresElement).
 *
 * Transport: a netty-socketio server on a free 127.0.0.1 port speaking socket.io v1 / engine.io
 * v3 as the app's client (nkzawa 0.6) does. StandInServer, the JVM's http proxy, hands it every
 * request for game.stockapp.example (answer), which is forwarded here unchanged. Only the polling
 * transport is offered: the stand-in proxy answers one request per connection, so a websocket
 * upgrade could not pass through it; with no upgrade in the handshake the client keeps polling.
 *
 * Rooms: Create_room makes one (its creator first), Enter_room joins the named room or, without
 * one, the oldest public room waiting for an opponent (else a new one); Request_robot seats a robot
 * (a negative id, readied by the app); Start_game (the stock and its 300 bars, as 9004 picks
 * them) when both are ready; Upload_score / Request_robot_score (the robot holds the played bars)
 * come back to the room as New_score; Exit_room leaves; Room_expired closes rooms idle too long.
 * The ids of the open rooms are listed in OlderApi (under the store's lock, as the PK records are),
 * which answers a chat's invitation to a room (3080) from them.
 */
final class PkRooms implements java.io.Closeable {

    /** Player statuses as PKRoomActivity reads them (playerStatus). */
    private static final String WAITING = "10", READY = "115";
    /** The bar the game starts playing at (PKPlayerActivity: offset 150 of 300 bars). */
    private static final int FIRST_PLAYED = 150;
    /** A room left without any event this long expires (Room_expired). */
    private static final long IDLE_MS = 10 * 60 * 1000L;

    /** A player seated in a room: a user, or a robot (negative id). */
    private static final class Player {
        String playerId;
        Map<String, Object> info;
        boolean ready;
    }

    /** A game started in a room: its bars and the scores uploaded so far. */
    private static final class Game {
        String gameId;
        List<Object> bars;
        final Map<String, String> scores = new HashMap<>();
    }

    private static final class Room {
        String roomId;
        boolean isPublic = true;
        final List<Player> players = new ArrayList<>();
        Game game;
        long lastAction = System.currentTimeMillis();

        Player player(String id) {
            for (Player p : players) if (p.playerId.equals(id)) return p;
            return null;
        }
    }

    private final Dispatcher dispatcher;
    private final SocketIOServer server;
    private final ScheduledExecutorService expiry;
    private final int port;
    private final Map<String, Room> rooms = new LinkedHashMap<>();              // roomId -> room, oldest first
    private final Map<String, SocketIOClient> clients = new HashMap<>();        // playerId -> its socket
    private int lastRoom = 1000, lastGame, lastRobot;

    PkRooms(Dispatcher dispatcher) throws IOException {
        this.dispatcher = dispatcher;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.setTransports(Transport.POLLING);
        c.setBossThreads(1);
        c.setWorkerThreads(2);
        server = new SocketIOServer(c);
        on("Create_room", this::createRoom);
        on("Enter_room", this::enterRoom);
        on("refresh", this::refresh);
        on("Player_ready", this::ready);
        on("Player_talk", this::talk);
        on("Room_type_change", this::typeChange);
        on("Request_robot", this::requestRobot);
        on("Upload_score", this::uploadScore);
        on("Request_robot_score", this::robotScore);
        on("Exit_room", this::exitRoom);
        server.addDisconnectListener(client -> {
            synchronized (this) {
                clients.values().remove(client);
            }
        });
        server.start();
        expiry = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "pk-rooms-expiry");
            t.setDaemon(true);
            return t;
        });
        expiry.scheduleWithFixedDelay(this::expire, 1, 1, TimeUnit.MINUTES);
    }

    private interface Handler {
        void handle(SocketIOClient client, Map<String, Object> p);
    }

    /** Every event carries one JSON text; handlers run one at a time. */
    @SuppressWarnings("unchecked")
    private void on(String event, Handler h) {
        server.addEventListener(event, String.class, (client, data, ack) -> {
            try {
                Map<String, Object> p = (Map<String, Object>) Json.parse(data);
                synchronized (this) {
                    h.handle(client, p);
                }
            } catch (RuntimeException e) {
                e.printStackTrace(); // netty-socketio would only log it (to no logger here)
            }
        });
    }

    @Override
    public void close() {
        expiry.shutdownNow();
        server.stop();
    }

    // ---------------------------------------------------------------- forwarding

    /** Forwards one request for game.stockapp.example to the socket.io server; long polls wait here. */
    Reply answer(Exchange ex) throws IOException {
        String target = "http://127.0.0.1:" + port + ex.path + (ex.query.isEmpty() ? "" : "?" + ex.query);
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(ex.method);
        c.setReadTimeout(0);
        c.setRequestProperty("Connection", "close"); // one request per connection, as the proxy side
        if (ex.header("content-type") != null) c.setRequestProperty("Content-Type", ex.header("content-type"));
        if (ex.body.length > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(ex.body);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String type = c.getContentType();
        return new Reply(status, type == null ? "text/plain" : type, in == null ? new byte[0] : StandInServer.readAll(in));
    }

    // ---------------------------------------------------------------- events

    /** Create_room {playerId}: a new room with its creator; the reply (Create_room) is the room. */
    private void createRoom(SocketIOClient client, Map<String, Object> p) {
        String playerId = s(p, "playerId");
        clients.put(playerId, client);
        leaveAll(playerId);
        Room room = newRoom();
        seat(room, playerId);
        client.sendEvent("Create_room", Json.write(roomJson(room)));
    }

    /**
     * Enter_room {playerId, roomId?}: joins the named room (an invitation), or without one the
     * oldest public room with a lone player waiting; when there is no such room (or the named one
     * is gone or full) the player gets a room of their own to wait in. The others in the room get
     * New_player, the player the room (Enter_room).
     */
    private void enterRoom(SocketIOClient client, Map<String, Object> p) {
        String playerId = s(p, "playerId"), roomId = s(p, "roomId");
        clients.put(playerId, client);
        leaveAll(playerId);
        Room room = null;
        if (!roomId.isEmpty()) {
            Room named = rooms.get(roomId);
            if (named != null && named.players.size() < 2 && named.game == null) room = named;
        } else {
            for (Room r : rooms.values()) {
                if (r.isPublic && r.players.size() == 1 && r.game == null && !isRobot(r.players.get(0).playerId)) {
                    room = r;
                    break;
                }
            }
        }
        if (room == null) room = newRoom();
        Player joined = seat(room, playerId);
        sendToOthers(room, playerId, "New_player", playerJson(joined));
        client.sendEvent("Enter_room", Json.write(roomJson(room)));
    }

    /** refresh {playerId, roomId?}: after a reconnect the player's new socket takes the old one's place. */
    private void refresh(SocketIOClient client, Map<String, Object> p) {
        String playerId = s(p, "playerId");
        clients.put(playerId, client);
        Room room = rooms.get(s(p, "roomId"));
        if (room != null) room.lastAction = System.currentTimeMillis();
    }

    /** Player_ready {roomId, playerId} (the app also readies robots): Update_player to the room; Start_game when both are ready. */
    private void ready(SocketIOClient client, Map<String, Object> p) {
        Room room = rooms.get(s(p, "roomId"));
        Player player = room == null ? null : room.player(s(p, "playerId"));
        if (player == null) return;
        room.lastAction = System.currentTimeMillis();
        player.ready = true;
        sendToAll(room, "Update_player", playerJson(player));
        if (room.players.size() < 2) return;
        for (Player each : room.players) if (!each.ready) return;
        startGame(room);
    }

    /** Start_game: a stock and 300 daily bars from a random day, as lessons get them (9004); the players are waiting again. */
    @SuppressWarnings("unchecked")
    private void startGame(Room room) {
        Map<String, Object> bars;
        synchronized (dispatcher.store) {
            bars = dispatcher.older.games.randomBars();
        }
        if (bars == null) return;
        Game game = new Game();
        game.gameId = String.valueOf(++lastGame);
        game.bars = (List<Object>) bars.get("stockData");
        room.game = game;
        for (Player each : room.players) each.ready = false;
        sendToAll(room, "Start_game", map("roomId", room.roomId, "gameId", game.gameId, "stockCode", bars.get("stockCode"),
                "stockName", bars.get("stockName"), "stockData", game.bars));
    }

    /** Player_talk {roomId, playerId, toPlayerId, message}: the message goes to toPlayerId. */
    private void talk(SocketIOClient client, Map<String, Object> p) {
        Room room = rooms.get(s(p, "roomId"));
        if (room == null || room.player(s(p, "toPlayerId")) == null) return;
        room.lastAction = System.currentTimeMillis();
        send(s(p, "toPlayerId"), "Player_talk", map("roomId", room.roomId, "playerId", s(p, "playerId"), "message", s(p, "message")));
    }

    /** Room_type_change {roomId, playerId, isPublic}: a private room (waiting for an invited friend) is left out of quick matches. */
    private void typeChange(SocketIOClient client, Map<String, Object> p) {
        Room room = rooms.get(s(p, "roomId"));
        if (room == null || room.player(s(p, "playerId")) == null) return;
        room.lastAction = System.currentTimeMillis();
        room.isPublic = Boolean.parseBoolean(s(p, "isPublic"));
    }

    /** Request_robot {roomId}: a lone player gets a robot opponent (New_player). */
    private void requestRobot(SocketIOClient client, Map<String, Object> p) {
        Room room = rooms.get(s(p, "roomId"));
        if (room == null || room.players.size() != 1 || room.game != null) return;
        room.lastAction = System.currentTimeMillis();
        Player robot = new Player();
        robot.playerId = String.valueOf(-(++lastRobot));
        robot.info = map("id", robot.playerId, "playerId", robot.playerId, "nickName", "股神机器人" + lastRobot, "avatars", "",
                "level", 1 + lastRobot % 10, "userSex", "男", "sign", "");
        room.players.add(robot);
        sendToAll(room, "New_player", playerJson(robot));
    }

    /** Upload_score {roomId, gameId, playerId, score, gameHis?}: kept, and sent to the room as New_score (the uploader too). */
    private void uploadScore(SocketIOClient client, Map<String, Object> p) {
        Room room = rooms.get(s(p, "roomId"));
        if (room == null || room.game == null || !room.game.gameId.equals(s(p, "gameId")) || room.player(s(p, "playerId")) == null) return;
        score(room, s(p, "playerId"), s(p, "score"), s(p, "gameHis"));
    }

    /**
     * Request_robot_score {roomId, gameId, playerId}: the robot bought at the first played bar and
     * held to the last; its gain (in %) is its score, its moves (1 buy, -1 sell) its gameHis.
     */
    @SuppressWarnings("unchecked")
    private void robotScore(SocketIOClient client, Map<String, Object> p) {
        Room room = rooms.get(s(p, "roomId"));
        String robotId = s(p, "playerId");
        if (room == null || room.game == null || !room.game.gameId.equals(s(p, "gameId")) || room.player(robotId) == null
                || !isRobot(robotId) || room.game.scores.containsKey(robotId)) return;
        List<Object> bars = room.game.bars;
        int last = bars.size() - 1;
        double buy = number(((Map<String, Object>) bars.get(FIRST_PLAYED)).get("nominal"));
        double sell = number(((Map<String, Object>) bars.get(last)).get("nominal"));
        int[] moves = new int[bars.size()];
        moves[FIRST_PLAYED] = 1;
        moves[last] = -1;
        score(room, robotId, String.valueOf((float) ((sell / buy - 1) * 100)), Arrays.toString(moves));
    }

    private void score(Room room, String playerId, String score, String gameHis) {
        room.lastAction = System.currentTimeMillis();
        if (room.game.scores.containsKey(playerId)) return;
        room.game.scores.put(playerId, score);
        sendToAll(room, "New_score", map("roomId", room.roomId, "gameId", room.game.gameId, "playerId", playerId,
                "score", score, "gameHis", gameHis));
        if (room.game.scores.size() >= room.players.size()) { // played out: the results are kept (8008), the room waits again
            record(room.game.scores);
            room.game = null;
        }
    }

    /** Each user's win or loss against the other score of a played-out game (a draw counts neither). */
    private void record(Map<String, String> scores) {
        synchronized (dispatcher.store) {
            for (Map.Entry<String, String> mine : scores.entrySet()) {
                User u = dispatcher.store.users.get(mine.getKey());
                if (u == null) continue; // a robot
                for (Map.Entry<String, String> other : scores.entrySet()) {
                    int c = other == mine ? 0 : Float.compare(Float.parseFloat(mine.getValue()), Float.parseFloat(other.getValue()));
                    if (c > 0) dispatcher.older.extra(u).pkWins++;
                    if (c < 0) dispatcher.older.extra(u).pkLosses++;
                }
            }
        }
    }

    /** Exit_room {roomId, playerId}: the room hears it (Exit_room); a room with no user left is closed. */
    private void exitRoom(SocketIOClient client, Map<String, Object> p) {
        Room room = rooms.get(s(p, "roomId"));
        if (room == null || room.player(s(p, "playerId")) == null) return;
        leave(room, s(p, "playerId"));
    }

    /** Closes the rooms idle for too long: their players get Room_expired. */
    private synchronized void expire() {
        for (Iterator<Room> it = rooms.values().iterator(); it.hasNext(); ) {
            Room room = it.next();
            if (System.currentTimeMillis() - room.lastAction < IDLE_MS) continue;
            sendToAll(room, "Room_expired", map("roomId", room.roomId));
            it.remove();
            listed(room, false);
        }
    }

    // ---------------------------------------------------------------- rooms

    private Room newRoom() {
        Room room = new Room();
        room.roomId = String.valueOf(++lastRoom);
        rooms.put(room.roomId, room);
        listed(room, true);
        return room;
    }

    /** The open rooms as the older program's API knows them, to answer the chat's invitations (3080). */
    private void listed(Room room, boolean open) {
        synchronized (dispatcher.store) {
            if (open) dispatcher.older.pkRooms.add(room.roomId);
            else dispatcher.older.pkRooms.remove(room.roomId);
        }
    }

    /** Seats a user in a room, waiting (the user's profile as the older program's API gives it). */
    private Player seat(Room room, String playerId) {
        Player player = new Player();
        player.playerId = playerId;
        synchronized (dispatcher.store) {
            User u = dispatcher.store.users.get(playerId);
            player.info = u == null ? map("id", playerId, "nickName", "") : dispatcher.older.user(u, false);
        }
        player.info.put("playerId", playerId);
        room.players.add(player);
        room.lastAction = System.currentTimeMillis();
        return player;
    }

    /** A player who creates or enters a room leaves any room they were still seated in. */
    private void leaveAll(String playerId) {
        for (Room room : new ArrayList<>(rooms.values())) if (room.player(playerId) != null) leave(room, playerId);
    }

    private void leave(Room room, String playerId) {
        room.lastAction = System.currentTimeMillis();
        sendToAll(room, "Exit_room", map("roomId", room.roomId, "playerId", playerId));
        room.players.remove(room.player(playerId));
        boolean users = false;
        for (Player each : room.players) users |= !isRobot(each.playerId);
        if (!users) {
            rooms.remove(room.roomId);
            listed(room, false);
        }
    }

    private Map<String, Object> roomJson(Room room) {
        List<Object> players = new ArrayList<>();
        for (Player each : room.players) players.add(playerJson(each));
        return map("roomId", room.roomId, "roomStatus", WAITING, "players", players);
    }

    private static Map<String, Object> playerJson(Player player) {
        Map<String, Object> m = new LinkedHashMap<>(player.info);
        m.put("playerStatus", player.ready ? READY : WAITING);
        return m;
    }

    private static boolean isRobot(String playerId) {
        return playerId.startsWith("-");
    }

    private static double number(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
    }

    private void sendToAll(Room room, String event, Map<String, Object> data) {
        for (Player each : room.players) send(each.playerId, event, data);
    }

    private void sendToOthers(Room room, String playerId, String event, Map<String, Object> data) {
        for (Player each : room.players) if (!each.playerId.equals(playerId)) send(each.playerId, event, data);
    }

    private void send(String playerId, String event, Map<String, Object> data) {
        SocketIOClient client = clients.get(playerId);
        if (client != null) client.sendEvent(event, Json.write(data));
    }
}
