package com.seldelor.app.ui.screen.chat;

import static com.dorsalin.game.engine.ui.client.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.base.BaseApplication;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.client.OlderSupport;
import com.seldelor.app.client.R;
import com.seldelor.app.dbase.sqlite.SqliteFriendsObject;
import com.seldelor.app.elements.UserElement;
import com.seldelor.app.response.UserLoginResponse;
import com.seldelor.app.ui.home.TabThreeFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A user of the older program makes a group of two friends from the friends tab and renames it; a member sees both. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class GroupCreateActivityTest {

    /**
     * Phone numbers used both to register and to sign in; each test registers all three again in
     * setUp.
     */
    private static final String WANG = "13900001111", LI = "13900002222", ZHANG = "13900003333";

    private LazyApplication app;
    private ChatScreens screens;

    @Before
    public void setUp() {
        // The server must run before the users are registered against it; the ChatScreens built
        // next also marks the program as the foreground task.
        OlderSupport.startServer();
        app = (LazyApplication) RuntimeEnvironment.getApplication();
        screens = new ChatScreens();
        OlderSupport.register(WANG, "secret1", "老王");
        OlderSupport.register(LI, "secret2", "小李");
        OlderSupport.register(ZHANG, "secret3", "老张");
    }

    @After
    public void tearDown() {
        // Screens are torn down before the server stops, so their pause and destroy steps still
        // have a server behind them.
        screens.closeAll();
        TestSupport.stopServer();
    }

    /** Ticks the friend of that name in the friends picker. */
    private static void pick(ExpandableListView list, String name) {
        // The loop walks flat list positions, which mix group headers and children; each is turned
        // into a packed position so only children are read.
        for (int i = 0; i < list.getCount(); i++) {
            long at = list.getExpandableListPosition(i);
            if (ExpandableListView.getPackedPositionType(at) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) continue;
            UserElement friend = (UserElement) list.getExpandableListAdapter().getChild(
                    ExpandableListView.getPackedPositionGroup(at), ExpandableListView.getPackedPositionChild(at));
            if (friend.nickName.equals(name)) {
                // The click goes to the flat position i, which is the index performItemClick
                // expects.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Reached when the name is missing, for example if the picker's friends have not loaded
        // yet.
        throw new AssertionError(name + " is not among the friends");
    }

    /** 老王's friends arrive with the sign-in; he starts a group chat from the friends tab and picks two of them. */
    private GroupCreateActivity pickTwoFriends() {
        // The login is done directly through OlderSupport and only supplies WANG's token and
        // userId; the screens sign in separately below.
        UserLoginResponse wang = OlderSupport.login(WANG, "secret1");
        // In befriend the first argument sends the request and the second accepts it, so LI and
        // ZHANG ask and WANG agrees. This happens before WANG signs in on the screens, so the
        // friendships exist when he does.
        ChatScreens.befriend(OlderSupport.login(LI, "secret2"), wang);
        ChatScreens.befriend(OlderSupport.login(ZHANG, "secret3"), wang);
        app.startSynchService();
        OlderSupport.startServices();

        TabThreeFragment tab = screens.signIn(WANG, "secret1");
        // Opening the picker only after the local friends table is filled means the picker reads a
        // full list rather than an empty one.
        assertTrue(idleUntil(5000, () -> SqliteFriendsObject.getInstance(app).select(wang.userEl.userId, "100").size() == 3));
        // The top-right button opens a popup menu whose first entry, index 0, starts the group
        // picker.
        tab.getView().findViewById(R.id.top_right_layout).performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(com.telvavan.app.lib.R.id.list_menu))
                .performItemClick(null, 0, 0);
        GroupCreateActivity create = screens.next(tab.getActivity(), GroupCreateActivity.class);
        ExpandableListView friends = (ExpandableListView) create.findViewById(R.id.list_friends);
        // The picker fills its list asynchronously, so the test waits for at least one row before
        // searching it.
        assertTrue(idleUntil(5000, () -> friends.getCount() > 0));
        pick(friends, "小李");
        pick(friends, "老张");
        // The confirm label carries the number of ticked friends, here two picks giving the count
        // 2.
        assertEquals("确定(2)", ((TextView) create.findViewById(R.id.top_right_label)).getText().toString());
        return create;
    }

    @Test
    public void aGroupIsCreatedFromTheFriendsTabAndRenamed() {
        GroupCreateActivity create = pickTwoFriends();
        create.findViewById(R.id.top_right_layout).performClick();
        ChatActivity chat = screens.next(create, ChatActivity.class);

        // the group's settings: 老王 owns it and gives it a name
        chat.findViewById(R.id.top_right_layout).performClick();
        // The settings screen is started for a result, so it is built from the for-result intent
        // rather than through screens.next.
        ChatSettingActivity setting = screens.build(ChatSettingActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
        TextView name = (TextView) setting.findViewById(R.id.tv_group_name);
        // The default group name joins the owner and the two picked friends, owner first.
        assertEquals("老王,小李,老张", name.getText().toString());
        setting.findViewById(R.id.layout_group).performClick();
        Intent toRename = shadowOf(setting).getNextStartedActivityForResult().intent;
        ModifyGroupNameActivity rename = screens.build(ModifyGroupNameActivity.class, toRename);
        ((EditText) rename.findViewById(R.id.et_value)).setText("股友会");
        rename.findViewById(R.id.top_right_layout).performClick();
        // Saving the name finishes the rename screen once the server has answered, so the test
        // waits for that before reading its result.
        assertTrue(idleUntil(5000, rename::isFinishing));
        // The rename screen's result is passed back to the settings screen by hand, as the system
        // would, which is what updates the shown name.
        shadowOf(setting).receiveResult(toRename, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        assertEquals("股友会", name.getText().toString());
        // Leaves pending work time to run before signIn closes WANG's screens.
        TestSupport.idle(1000);

        // 小李 was told of both, and finds the group under its new name
        String group = ((UserElement) chat.getIntent().getSerializableExtra("user")).userId;
        // signIn closes every screen WANG had open before LI's login screen is built.
        TabThreeFragment tab = screens.signIn(LI, "secret2");
        // chatRow waits for the group's row with two unread messages, then checks the row's name
        // and badge.
        ChatScreens.chatRow(tab, group, "股友会", 2);
        GroupListActivity groups = screens.build(GroupListActivity.class, null);
        ListView list = (ListView) groups.findViewById(R.id.list_group);
        assertTrue(idleUntil(5000, () -> list.getAdapter().getCount() == 1));
        assertEquals("股友会", ((UserElement) list.getAdapter().getItem(0)).nickName);
        // The group has three members: the owner and the two friends picked.
        assertEquals(3, ((UserElement) list.getAdapter().getItem(0)).userArr.size());
    }

    @Test
    public void theAvatarsOfTheNewGroupsIconAreNotFetchedOnTheUIThread() {
        GroupCreateActivity create = pickTwoFriends();
        // the image loader notes each avatar fetch made on the UI thread (a phone refuses those)
        AtomicInteger onUiThread = new AtomicInteger();
        // The shared loader is destroyed first because it has to be unset before it can be
        // initialised with the counting downloader.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app).imageDownloader(new BaseImageDownloader(app) {
            @Override
            public InputStream getStream(String uri, Object extra) throws IOException {
                // A fetch counts as being on the UI thread when the calling thread's looper is the
                // main looper.
                if (Looper.myLooper() == Looper.getMainLooper()) onUiThread.incrementAndGet();
                return super.getStream(uri, extra);
            }
        }).build());
        try {
            create.findViewById(R.id.top_right_layout).performClick();
            screens.next(create, ChatActivity.class);
        } finally {
            // The finally block puts back the program's usual loader even if building the chat
            // screen throws, so later tests do not keep the counting downloader.
            ImageLoader.getInstance().destroy();
            BaseApplication.initImageLoader(app);
        }
        assertEquals(0, onUiThread.get());
    }
}
