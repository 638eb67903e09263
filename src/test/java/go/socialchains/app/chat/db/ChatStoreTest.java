/*
 * Tests the app's Realm-backed message and conversation APIs directly, without screens. open
 * empties the database and opens a Realm instance for each test, and close releases that instance
 * and empties the database again, so no rows carry from one test to the next. message and
 * conversation build unmanaged rows holding only the fields the tested queries read. jids and
 * stanzaIds turn query results into id lists, keeping their order, so each assertion can check
 * both which rows came back and their order.
 */
package go.socialchains.app.chat.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import go.socialchains.app.chat.db.apis.ConversationApi;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.db.conversation.RealmConversation;
import go.socialchains.app.chat.realm.utils.DBUtils;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.start.Device;
import io.realm.Realm;
import io.realm.RealmResults;

/** The rules of the chat store that the app's own Realm code rests on, through the app's APIs. */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreTest {

    /**
     * Opened in open and closed in close. Every test uses this one instance on the test thread.
     */
    private Realm realm;

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Before
    public void open() {
        RealmUtils.clearRealmDatabase();
        // The tag and class name passed here must match those given to closeInstance in close.
        realm = RealmUtils.getInstance("test", getClass().getName());
        assertNotNull(realm);
        // Both tables start empty, so every count below comes only from the rows the test inserts.
        assertEquals(0, realm.where(RealmMessage.class).count());
        assertEquals(0, realm.where(RealmConversation.class).count());
    }

    @After
    public void close() {
        RealmUtils.closeInstance(realm, "test", getClass().getName());
        assertTrue(realm.isClosed());
        RealmUtils.clearRealmDatabase();
    }

    @Test
    public void aSavedMessageIsReadBackByItsStanzaId() {
        // Row fields not set in message keep their defaults.
        MessageApi.insert(realm, message("m1", "alice", 100, "hello"));

        assertTrue(MessageApi.isMessageExist(realm, "m1"));
        assertFalse(MessageApi.isMessageExist(realm, "m2"));
        RealmMessage stored = MessageApi.getMessage(realm, "m1");
        assertEquals("hello", stored.getMessage());
        assertEquals("alice", stored.getConversationJid());
        assertEquals(100, stored.getTime());
    }

    @Test
    public void savingAgainWithTheSameJidUpdatesTheOneConversation() {
        ConversationApi.insertOrUpdate(realm, conversation("bob", "Bob", 1, 0, 3, 10));
        // Same jid, so the second write replaces the first row's fields.
        ConversationApi.insertOrUpdate(realm, conversation("bob", "Bobby", 1, 0, 5, 20));

        assertEquals(1, realm.where(RealmConversation.class).count());
        assertEquals("Bobby", ConversationApi.getConversation(realm, "bob").getName());
        // The unread total is 5, the second write's count, not 3 + 5 = 8, which shows the first
        // row was overwritten rather than kept.
        assertEquals(5, ConversationApi.getUnreadMessageCount(realm));

        // A change made to the managed row inside a transaction is what the app reads back.
        ConversationApi.updateContactListRead(realm, "bob");
        assertEquals(0, ConversationApi.getConversation(realm, "bob").getUnreadCount());
        // With Bob's unread count at 0, no conversation counts as unread.
        assertEquals(0, ConversationApi.getUnReadConversationNumber(realm));
    }

    @Test
    public void circleListKeepsEitherGroupAndSortsNewestFirst() {
        ConversationApi.insertOrUpdate(realm, conversation("own", "Own", 2, 5, 0, 100));      // first group
        ConversationApi.insertOrUpdate(realm, conversation("admin", "Admin", 2, 20, 0, 300)); // second group
        ConversationApi.insertOrUpdate(realm, conversation("mod", "Mod", 2, 30, 0, 200));     // second group
        RealmConversation sub = conversation("sub", "Sub", 2, 5, 0, 400);
        sub.setParentID("own");                                                            // fails the first group
        ConversationApi.insertOrUpdate(realm, sub);
        RealmConversation left = conversation("left", "Left", 2, 20, 0, 500);
        left.setExistInCircle(false);                                                      // fails the second group
        ConversationApi.insertOrUpdate(realm, left);
        ConversationApi.insertOrUpdate(realm, conversation("old", "Old", 2, 40, 0, 50));      // cut by limit(4)
        // As in Realm, AND binds before or(): "type == 2 AND (g1) OR (g2)" lets a direct chat
        // (type 1) that fits the second group in.
        ConversationApi.insertOrUpdate(realm, conversation("dm", "Dm", 1, 20, 0, 600));

        // Traced: "left" (500) and "sub" (400) fail their groups, leaving dm 600, admin 300, mod
        // 200, own 100 and old 50 in time order. The limit of 4 keeps the first four and drops
        // "old".
        assertEquals(List.of("dm", "admin", "mod", "own"),
                jids(ConversationApi.getAllCircleByLastMsgTime(realm, "")));
        // "MO" matches "Mod" although the case differs, so the name filter ignores case. No other
        // name contains those two letters.
        assertEquals(List.of("mod"), jids(ConversationApi.getAllCircleByLastMsgTime(realm, "MO")));
    }

    @Test
    public void liveMessageListFollowsCommitsAndCallsItsListener() {
        RealmResults<RealmMessage> live =
                MessageApi.getLiveMessageList(realm, "alice", Collections.emptyList());
        List<Integer> calls = new ArrayList<>();
        // Records the result size at each delivery, so the number of entries counts the
        // deliveries.
        live.addChangeListener(results -> calls.add(results.size()));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's main looper runs only when idled, which delivers the async query's first
        // result.
        assertEquals(List.of(0), calls); // the async query completes once, empty

        MessageApi.insert(realm, message("m2", "alice", 200, "second"));
        // Inserted newest first, so the later order check shows that the query sorts by time
        // rather than by insertion order.
        MessageApi.insert(realm, message("m1", "alice", 100, "first"));
        MessageApi.insert(realm, message("x1", "carol", 50, "elsewhere"));
        assertEquals(List.of(0), calls); // nothing is delivered before the looper runs
        shadowOf(Looper.getMainLooper()).idle();

        // Carol's message is filtered out by jid, which leaves Alice's two.
        assertEquals(2, calls.get(calls.size() - 1).intValue());
        assertEquals(List.of("m1", "m2"), stanzaIds(live)); // oldest first, only alice's

        int before = calls.size();
        MessageApi.insert(realm, message("x2", "carol", 60, "still elsewhere"));
        shadowOf(Looper.getMainLooper()).idle();
        // The size list has not grown, so the listener was not called.
        assertEquals(before, calls.size()); // a commit that does not change these results stays silent
    }

    @Test
    public void deletedRowsAreNoLongerValid() {
        MessageApi.insert(realm, message("a", "alice", 1, "a"));
        MessageApi.insert(realm, message("b", "alice", 2, "b"));
        MessageApi.insert(realm, message("c", "alice", 3, "c"));
        RealmMessage a = MessageApi.getMessage(realm, "a");
        RealmMessage c = MessageApi.getMessage(realm, "c");
        assertTrue(DBUtils.checkRealmObjectValid(a));

        // One string holds both ids, separated by a comma with spaces around it, and both rows are
        // removed.
        MessageApi.deleteMessageLocally(realm, "a , b");

        // A reference obtained before the delete now reports itself invalid instead of holding
        // stale data.
        assertFalse(a.isValid());
        assertFalse(DBUtils.checkRealmObjectValid(a));
        assertFalse(MessageApi.isMessageExist(realm, "b"));
        assertTrue(DBUtils.checkRealmObjectValid(c));
        assertEquals(1, realm.where(RealmMessage.class).count());

        ConversationApi.insertOrUpdate(realm, conversation("bob", "Bob", 1, 0, 0, 0));
        RealmConversation bob = ConversationApi.getConversation(realm, "bob");
        ConversationApi.deleteConversation(realm, "bob");
        // Deleting a conversation invalidates a held reference in the same way as deleting a
        // message.
        assertFalse(DBUtils.checkRealmObjectValid(bob));
        assertEquals(null, ConversationApi.getConversation(realm, "bob"));
    }

    private static RealmMessage message(String stanzaId, String jid, long time, String text) {
        RealmMessage m = new RealmMessage();
        m.setStanzaId(stanzaId);
        m.setConversationJid(jid);
        m.setBubbleType(1);
        m.setTime(time);
        m.setMessage(text);
        return m;
    }

    private static RealmConversation conversation(String jid, String name, int type, int role,
                                                  int unread, long lastMessageTime) {
        RealmConversation c = new RealmConversation(jid);
        c.setName(name);
        c.setConversationType(type);
        c.setRole(role);
        // Every row starts as a circle member, so only the row that a test changes explicitly
        // fails the second group of the circle query.
        c.setExistInCircle(true);
        c.setUnreadCount(unread);
        c.setLastMessageTime(lastMessageTime);
        return c;
    }

    /**
     * Keeps the query's order, so assertions compare sorting as well as membership.
     */
    private static List<String> jids(List<RealmConversation> list) {
        List<String> out = new ArrayList<>();
        for (RealmConversation c : list) out.add(c.getJid());
        return out;
    }

    private static List<String> stanzaIds(List<RealmMessage> list) {
        List<String> out = new ArrayList<>();
        for (RealmMessage m : list) out.add(m.getStanzaId());
        return out;
    }
}
