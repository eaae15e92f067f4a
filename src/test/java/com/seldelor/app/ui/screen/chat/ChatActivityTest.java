package com.seldelor.app.ui.screen.chat;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteRecordsObject;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.RoomElement;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.ui.game.pk.PKHomeActivity;
import com.seldelor.app.ui.game.pk.PKRoomActivity;
import com.seldelor.app.ui.home.TabThreeFragment;
import com.telvavan.app.lib.ui.photos.PhotoMultipleActivity;

import app.album.PhotoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import stockapp.server.StandInServer;

/** Two users of the older program become friends and talk: text, a picture and a voice clip, in order, with unread counts; a PK room's invitation (3080). */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class, shadows = ChatActivityTest.Microphone.class)
public class ChatActivityTest {

    /** The microphone: what it heard is in the recorder's file when the recording stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Fixed bytes that stand in for a recording; the voice check at the end compares the
         * received file against this same array.
         */
        static final byte[] CLIP = "#!AMR\n a few words".getBytes();

        @Implementation
        @Override
        protected void stop() {
            // super.stop() keeps the shadow's own bookkeeping; the clip is then written to the
            // path the app gave the recorder.
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), CLIP);
            } catch (IOException e) {
                // stop() cannot declare IOException, so a failed write is rethrown unchecked and
                // fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Both are login accounts; StandInServer.userId turns each into the server's user id.
     */
    private static final String WANG = "13800001111", LI = "13800002222";

    private LazyApplication app;
    private ChatScreens screens;

    @Before
    public void setUp() {
        OlderSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        // A fresh ChatScreens for each test means closeAll in tearDown closes only this test's
        // screens.
        screens = new ChatScreens();
        OlderSupport.register(WANG, "secret1", "老王");
        OlderSupport.register(LI, "secret2", "小李");
    }

    @After
    public void tearDown() {
        screens.closeAll();
        TestSupport.stopServer();
    }

    /**
     * Text and tip rows map to their content and every other row to its type, such as "image",
     * "audio" or "pk_invitation", so a whole conversation compares as one list.
     */
    private static List<String> shown(ChatActivity chat) {
        Adapter adapter = ((ListView) chat.findViewById(R.id.chat_message_list)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            MsgElement m = (MsgElement) adapter.getItem(i);
            rows.add(m.msgType.equals("txt") || m.msgType.equals("tip") ? m.content : m.msgType);
        }
        return rows;
    }

    private static void say(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    private static File picture() throws IOException {
        // A 64 by 48 bitmap filled with one colour, written as JPEG at quality 90; mkdirs makes
        // sure the DCIM folder exists before the stream opens.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 30, 30));
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/red.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Switches the input to voice mode, then sends a down event, a long click and an up event
     * sharing one down time t, so the view sees one press lasting about ms; with 2500 ms the
     * receiver expects a duration of at least 2.
     */
    private static void holdToTalk(ChatActivity chat, long ms) {
        chat.findViewById(R.id.msg_cb_mode).performClick();
        View talk = chat.findViewById(R.id.btn_speek);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.performLongClick();
        TestSupport.idle(ms);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Opens a room from the PK home and invites the friend from its list (once the room has it, 3010); returns the room. */
    private PKRoomActivity inviteFromANewRoom(PKHomeActivity home) {
        home.findViewById(R.id.btn_establish_room).performClick();
        PKRoomActivity room = screens.next(home, PKRoomActivity.class);
        // A one-element array lets the polling lambda hand back the list it found.
        ListView[] friends = new ListView[1];
        // Each attempt opens the invite popup afresh; while the friend list is still empty the
        // popup is dismissed, so the next attempt reads a newly filled list.
        assertTrue(idleUntil(5000, () -> {
            room.findViewById(R.id.pk_invite_friends).performClick();
            friends[0] = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pk_invite_friends_list);
            if (friends[0].getAdapter().getCount() > 0) return true;
            shadowOf(app).getLatestPopupWindow().dismiss();
            return false;
        }));
        // The friend is the only entry, so row 0's send button invites them.
        friends[0].getAdapter().getView(0, null, friends[0]).findViewById(R.id.item_pk_invite_send).performClick();
        assertEquals("挑战消息已发送！", ShadowToast.getTextOfLatestToast());
        return room;
    }

    /**
     * Builds a fresh view for the row from the adapter and clicks its other_content_layout, the
     * part used on received messages.
     */
    private static void tap(ChatActivity chat, int row) {
        ListView list = (ListView) chat.findViewById(R.id.chat_message_list);
        list.getAdapter().getView(row, null, list).findViewById(R.id.other_content_layout).performClick();
    }

    @Test
    public void aPKInvitationInTheChatLeadsToItsRoomWhileTheRoomIsOpen() {
        String wang = StandInServer.userId(WANG);
        // The two become friends through their login sessions before any screen opens.
        ChatScreens.befriend(OlderSupport.login(WANG, "secret1"), OlderSupport.login(LI, "secret2"));
        StandInServer.grantCoins(wang, 500); // what opening a room asks

        // 老王 invites 小李 from a room he then leaves, and from a room he waits in
        TabThreeFragment tab = screens.signIn(WANG, "secret1");
        tab.getActivity().findViewById(R.id.layout_menu03).performClick();
        PKHomeActivity home = screens.next(tab.getActivity(), PKHomeActivity.class);
        // Rooms are only made once the app's socket has connected.
        assertTrue(idleUntil(10000, () -> app.getSocket().connected()));
        // The first room is left at once, so its invitation should point to a closed room.
        inviteFromANewRoom(home).findViewById(R.id.btn_exit).performClick();
        // The second room stays open; its id is read from the room extra so the later join can be
        // matched.
        String roomId = ((RoomElement) inviteFromANewRoom(home).getIntent().getSerializableExtra("room")).roomId;

        // 小李 taps them in the chat: the closed room's shows the server's word, the open one leads to its room
        tab = screens.signIn(LI, "secret2");
        // The last argument is the unread count expected on the chat row, 2 here for the two
        // invitations.
        ChatActivity chat = screens.openChat(tab, ChatScreens.chatRow(tab, wang, "老王", 2), ChatActivity.class);
        assertTrue(idleUntil(5000, () -> shown(chat).size() == 2));
        assertEquals(Arrays.asList("pk_invitation", "pk_invitation"), shown(chat));
        tap(chat, 0);
        // The first invitation's room is closed, so tapping it only brings a toast.
        assertTrue(idleUntil(5000, () -> "该房间已关闭".equals(ShadowToast.getTextOfLatestToast())));
        tap(chat, 1);
        PKHomeActivity invited = screens.next(chat, PKHomeActivity.class);
        assertEquals(roomId, invited.getIntent().getStringExtra("roomId"));
        // The PK home starts the room on its own once the join succeeds; peek waits for that
        // without taking the intent, leaving it for screens.next.
        assertTrue(idleUntil(10000, () -> shadowOf(invited).peekNextStartedActivity() != null));
        PKRoomActivity room = screens.next(invited, PKRoomActivity.class);
        assertEquals(roomId, ((RoomElement) room.getIntent().getSerializableExtra("room")).roomId);
        // The joined room shows its host's nickname on the right side.
        assertTrue(idleUntil(5000, () -> "老王".equals(((TextView) room.findViewById(R.id.right_user_nick)).getText().toString())));
    }

    @Test
    public void aRedPacketMayTakeTheWholeBalanceAndAnOverlongAmountIsRefused() {
        OlderSupport.signIn("13800003333", "secret3", "老赵", 100);
        // The balance is read back from the signed-in user instead of assumed.
        String balance = app.getUserElement().coins;
        ChatSendLargessActivity send = screens.build(ChatSendLargessActivity.class, new Intent(app, ChatSendLargessActivity.class)
                .putExtra("user", new UserElement(StandInServer.userId(LI), "小李", "")));
        EditText amount = (EditText) send.findViewById(R.id.chat_largess_number_edt);
        // An eleven-digit amount is refused with a toast and the screen stays open.
        amount.setText("99999999999");
        send.findViewById(R.id.chat_largess_send).performClick();
        assertEquals("请输入打赏的玩币数量", ShadowToast.getTextOfLatestToast());
        // Sending exactly the balance is accepted: the screen finishes and the local balance reads
        // "0", so an amount equal to the balance is not refused.
        amount.setText(balance);
        send.findViewById(R.id.chat_largess_send).performClick();
        assertTrue(idleUntil(5000, send::isFinishing));
        assertEquals("0", app.getUserElement().coins);
    }

    @Test
    public void twoUsersBecomeFriendsAndExchangeTextPictureAndVoiceInOrder() throws Exception {
        String wang = StandInServer.userId(WANG), li = StandInServer.userId(LI);

        // 老王 finds 小李's card and asks to be friends
        screens.signIn(WANG, "secret1");
        UserCardActivity card = screens.build(UserCardActivity.class, new Intent(app, UserCardActivity.class).putExtra("userId", li));
        // The button is checked before clicking, since its label depends on friend state loaded
        // from the server.
        assertTrue(idleUntil(5000, () -> "加为好友".equals(((TextView) card.findViewById(R.id.btn_add)).getText().toString())));
        card.findViewById(R.id.btn_add).performClick();
        // The card starts the note screen for a result; building it from that intent gives it the
        // same extras.
        SendNoteActivity note = screens.build(SendNoteActivity.class, shadowOf(card).getNextStartedActivityForResult().intent);
        note.findViewById(R.id.top_right_layout).performClick();
        assertTrue(idleUntil(5000, note::isFinishing));

        // 小李 sees the request among the new friends, agrees, and the chat opens
        TabThreeFragment tab = screens.signIn(LI, "secret2");
        // Friend requests sit on a row with id "0", here expected with 1 unread.
        NewFriendsActivity requests = screens.openChat(tab, ChatScreens.chatRow(tab, "0", "新朋友", 1), NewFriendsActivity.class);
        ListView list = (ListView) requests.findViewById(R.id.list_friends);
        assertTrue(idleUntil(5000, () -> list.getAdapter().getCount() == 2));
        View request = list.getAdapter().getView(1, null, list);
        assertEquals("老王", ((TextView) request.findViewById(R.id.item_name)).getText().toString());
        assertEquals("我是老王", ((TextView) request.findViewById(R.id.item_note)).getText().toString());
        // Agreeing from the request row opens the chat with the new friend.
        request.findViewById(R.id.btn_action).performClick();
        ChatActivity chat = screens.next(requests, ChatActivity.class);

        // 小李 writes, sends a picture from the album and a voice clip
        say(chat, "你好，老王");
        ((GridView) chat.findViewById(R.id.grid_more)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toAlbum = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PhotoMultipleActivity.class.getName(), toAlbum.intent.getComponent().getClassName());
        ArrayList<PhotoBean> picked = new ArrayList<>();
        // The album's answer is delivered by hand as RESULT_OK with one PhotoBean pointing at the
        // file just written.
        picked.add(new PhotoBean("red.jpg", 0, "red.jpg", picture().getPath(), true));
        shadowOf(chat).receiveResult(toAlbum.intent, Activity.RESULT_OK, new Intent().putExtra("images", picked));
        assertTrue(idleUntil(5000, () -> shown(chat).contains("image")));
        holdToTalk(chat, 2500);
        assertTrue(idleUntil(5000, () -> shown(chat).contains("audio")));
        // The extra second lets the pending sends finish before the signed-in user changes.
        TestSupport.idle(1000);

        // 老王 has four unread from 小李, in the order they were sent; opening the chat reads them
        tab = screens.signIn(WANG, "secret1");
        // Four unread are expected, though five rows are shown once the chat opens.
        ChatActivity wangChat = screens.openChat(tab, ChatScreens.chatRow(tab, li, "小李", 4), ChatActivity.class);
        assertTrue(idleUntil(5000, () -> shown(wangChat).size() == 5));
        assertEquals(Arrays.asList("您向小李发起了好友请求", "你们已经成为好友", "你好，老王", "image", "audio"), shown(wangChat));
        assertEquals(0, SqliteRecordsObject.getInstance(app).selectUnreadCount(wang, li));
        Adapter rows = ((ListView) wangChat.findViewById(R.id.chat_message_list)).getAdapter();
        // The picture arrives with a remote address under the server's upload path, so it was
        // uploaded and not sent as a local path.
        assertTrue(((MsgElement) rows.getItem(3)).remoteUri.startsWith("http://www.stockapp.example/static/upload/"));
        MsgElement voice = (MsgElement) rows.getItem(4);
        assertTrue(voice.duration >= 2);
        // The voice message's content is a URI to a local file; matching its bytes to CLIP shows
        // the clip made it through whole.
        assertArrayEquals(Microphone.CLIP, Files.readAllBytes(new File(Uri.parse(voice.content).getPath()).toPath()));
        say(wangChat, "收到");
        TestSupport.idle(1000);

        // 小李 has the answer as one unread
        tab = screens.signIn(LI, "secret2");
        // The call itself is the last check, expecting 1 unread on the row; its result is not
        // used.
        ChatScreens.chatRow(tab, wang, "老王", 1);
    }
}
