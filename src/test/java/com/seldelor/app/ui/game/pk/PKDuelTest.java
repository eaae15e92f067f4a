/*
 * Plays a PK duel between the app and a second socket.io client that the test opens as the other
 * player's phone. The app is driven through its screens: home makes a room, the room screen shows
 * the second player once the phone emits Enter_room, and both players getting ready starts the
 * player screen. The phone's listeners fill heard, and phoneEmits sends a JSON string built from
 * alternating keys and values. The duel ends when the phone uploads a score one point below the
 * app's. The checks cover the win counter, the result popup and the record back on home, and a
 * second test checks the coin floor for making a room.
 */
package com.seldelor.app.ui.game.pk;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderScreens;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.elements.RoomElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.network.ConnectionManager;
import com.seldelor.app.ui.game.player.GameSupport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stockapp.server.StandInServer;

/** PK duel: a room on the PK room server (socket.io), a second player's phone enters, both ready, play, scores, the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class PKDuelTest {

    private LazyApplication app;
    private final OlderScreens screens = new OlderScreens();
    /** The other player's phone: its own socket to the PK room server, through the same proxy. */
    private Socket phone;
    /**
     * Holds the last payload per event; it is concurrent because socket callbacks run on the
     * client's own threads.
     */
    private final Map<String, JSONObject> heard = new ConcurrentHashMap<>();

    @Before
    public void setUp() {
        OlderSupport.startServer();
        GameSupport.deviceMediaPlayer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // phone stays null in the coin test, which never opens it.
        if (phone != null) phone.close();
        screens.closeAll();
        TestSupport.stopServer();
    }

    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // Screens start only after server replies, so the test waits up to ten seconds for a
        // queued intent first.
        assertTrue(idleUntil(10000, () -> shadowOf(from).peekNextStartedActivity() != null));
        return screens.next(from, screen);
    }

    private void phoneEmits(String event, Object... keyValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        // The payload goes out as a JSON string, the same form the listeners parse back.
        phone.emit(event, o.toString());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aDuelWithAnotherPlayersPhoneEndsInTheResult() throws Exception {
        // 1000 coins clears the 500 needed for a room.
        UserElement me = OlderSupport.signIn("13400006661", "secret1", "老张", 1000);
        OlderSupport.register("13400006662", "secret1", "小李");
        // The phone names this id in every event it emits.
        String otherId = StandInServer.userId("13400006662");

        PKHomeActivity home = screens.open(Robolectric.buildActivity(PKHomeActivity.class));
        assertTrue(idleUntil(10000, () -> app.getSocket().connected()));
        home.findViewById(R.id.btn_establish_room).performClick();
        PKRoomActivity room = next(home, PKRoomActivity.class);
        String roomId = ((RoomElement) room.getIntent().getSerializableExtra("room")).roomId;
        assertEquals(View.VISIBLE, room.findViewById(R.id.pk_user_match_right).getVisibility());

        // the other player's phone enters the room
        phone = IO.socket(ConnectionManager.PKSocketHost, options());
        for (String event : new String[]{"Enter_room", "Start_game", "New_score"}) {
            phone.on(event, args -> {
                try {
                    JSONObject o = new JSONObject((String) args[0]);
                    // New_score gets the player id appended, so each side's score has its own key;
                    // the other events keep only their latest payload.
                    heard.put(event + (event.equals("New_score") ? o.getString("playerId") : ""), o);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        phone.connect();
        phoneEmits("Enter_room", "playerId", otherId, "roomId", roomId);
        assertTrue(idleUntil(10000, () -> "小李".equals(text(room.getWindow().getDecorView(), R.id.right_user_nick))));
        // The phone's own Enter_room reply lists both players.
        assertEquals(2, heard.get("Enter_room").getJSONArray("players").length());

        // both get ready: the game starts
        room.findViewById(R.id.btn_ready).performClick();
        phoneEmits("Player_ready", "playerId", otherId, "roomId", roomId);
        PKPlayerActivity player = next(room, PKPlayerActivity.class);
        assertTrue(idleUntil(5000, () -> heard.containsKey("Start_game")));
        // The game id from Start_game has to go with the phone's score upload.
        String gameId = heard.get("Start_game").getString("gameId");

        GameSupport.playBestTrade(player);
        // my score comes back to the room; the phone's player did a point worse
        assertTrue(idleUntil(20000, () -> heard.containsKey("New_score" + me.userId)));
        float mine = Float.parseFloat(heard.get("New_score" + me.userId).getString("score"));
        // One point below the app's score, e.g. 12.5 gives 11.5, so the app wins.
        String theirs = String.valueOf(mine - 1);
        phoneEmits("Upload_score", "roomId", roomId, "gameId", gameId, "playerId", otherId, "score", theirs, "gameHis", "[0, 1, -1]");

        // roomWinNumber reaching 1 marks the result as settled.
        assertTrue(idleUntil(10000, () -> app.roomWinNumber == 1));
        View result = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(mine + "%", text(result, R.id.left_user_rise));
        assertEquals(Float.valueOf(theirs) + "%", text(result, R.id.right_user_rise));
        assertEquals("小李", text(result, R.id.right_user_nick));
        // The win background is checked by the resource its drawable was made from.
        assertEquals(R.mipmap.pk_win_bg, shadowOf(((ImageView) result.findViewById(R.id.pk_img_bg)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_coins_number).getVisibility());
        assertEquals(0, app.roomLoseNumber);

        // back on the PK home screen, the server's record (8008) has the win
        screens.built.get(0).pause().resume();
        assertTrue(idleUntil(5000, () -> "1胜 - 0败".equals(text(home.getWindow().getDecorView(), R.id.record_label))));
    }

    @Test
    public void withoutFiveHundredCoinsNoRoomIsMade() {
        // 499 is one coin short of 500.
        OlderSupport.signIn("13400006663", "secret1", "老王", 499);
        PKHomeActivity home = screens.open(Robolectric.buildActivity(PKHomeActivity.class));
        assertTrue(idleUntil(10000, () -> app.getSocket().connected()));
        home.findViewById(R.id.btn_establish_room).performClick();
        assertEquals("您的玩币不足哦，暂时不足以和别人对战", ShadowToast.getTextOfLatestToast());
        // The pause gives any late start a second to appear before the null check.
        TestSupport.idle(1000);
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    private static IO.Options options() {
        IO.Options o = new IO.Options();
        o.forceNew = true;
        return o;
    }
}
