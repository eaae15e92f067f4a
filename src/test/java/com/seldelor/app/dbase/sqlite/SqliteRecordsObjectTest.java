/*
 * Exercises the chat record table through its singleton. Each insert keeps one row per owner and
 * partner, and select puts rows with a non-zero serial first, then the rest by date, newest first.
 * message builds a record whose sender and recipient are both the partner. order flattens select
 * into partner:text strings, so a whole ordering is checked in one comparison.
 */
package com.seldelor.app.dbase.sqlite;

import static org.junit.Assert.assertEquals;

import com.dorsalin.game.engine.ui.client.TestSupport;
import com.seldelor.app.client.LazyApplication;
import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.MsgRecordElement;
import com.seldelor.app.elements.UserElement;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The friends tab's list of chats: one row a partner, pinned rows first, then the newest; unread per row and in all. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LazyApplication.class)
public class SqliteRecordsObjectTest {

    private SqliteRecordsObject records;

    @Before
    public void setUp() {
        TestSupport.startServer();
        records = SqliteRecordsObject.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private void message(String owner, String partner, String text, String date, int unread) {
        // The partner id is also the key that getRecord and modify use.
        UserElement user = new UserElement(partner, "user " + partner, "");
        MsgElement msg = new MsgElement(user, user, text);
        msg.lastDate = date;
        MsgRecordElement rec = new MsgRecordElement(user, msg);
        rec.unread = unread;
        records.insertRecord(owner, rec);
    }

    private ArrayList<String> order(String owner) {
        ArrayList<String> rows = new ArrayList<>();
        for (MsgRecordElement r : records.select(owner)) rows.add(r.userEl.userId + ":" + r.msgEl.content);
        return rows;
    }

    @Test
    public void aNewMessageUpdatesItsPartnersRowAndKeepsItsPinMuteAndRemark() {
        message("me", "a", "first", "2025-06-01 10:00:00", 1);
        message("me", "b", "hello", "2025-06-01 11:00:00", 1);
        // A non-zero serial pins the row, which keeps a first even after c's later message.
        records.modify("me", "a", "serial", "1748750000000");
        records.modify("me", "a", "silence", "true");
        records.modify("me", "a", "remark", "老同学");
        // Pinned a leads, and b comes last although newer, since pinned rows come first.
        assertEquals("[a:first, b:hello]", order("me").toString());

        message("me", "a", "second", "2025-06-01 12:00:00", 2);
        message("me", "c", "new", "2025-06-01 13:00:00", 1);
        assertEquals("[a:second, c:new, b:hello]", order("me").toString());
        MsgRecordElement a = records.getRecord("me", "a");
        assertEquals("true", a.silence);
        assertEquals("老同学", a.remark);
        assertEquals("false", records.getRecord("me", "c").silence);
        assertEquals(2, records.selectUnreadCount("me", "a"));
        // 4 is 2 for a plus 1 each for b and c: a's second insert replaced its unread 1 rather
        // than adding to it, which would give 5.
        assertEquals(4, records.selectAllUnreadCount("me"));

        // unpinned, a row takes its place by date; another owner's rows are apart
        records.modify("me", "a", "serial", "0");
        // With serial 0, dates decide: c at 13:00, a at 12:00, b at 11:00.
        assertEquals("[c:new, a:second, b:hello]", order("me").toString());
        assertEquals("[]", order("you").toString());
        assertEquals(0, records.selectAllUnreadCount("you"));
    }
}
