/*
 * Drives the direct-message list and the log-sharing screen of a signed-in app under Robolectric,
 * with no chat server in the path. arrive builds a chat stanza carrying the extensions the app
 * reads and hands it straight to the app's MessageListeners singleton, so each call adds one
 * incoming text. rows reads the list's names from the visible texts, longPress opens a row's menu,
 * and messages counts the stored messages of one jid. The pin test depends on the order of its
 * arrive calls to decide which row is newest. The log test writes the log file itself, then finds
 * the uploaded copy's address in BroadcastAndDmTest.restLog and fetches it.
 */
package go.socialchains.app.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.chat.server.MessageListeners;
import go.socialchains.app.chat.server.XmppUtils;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.helper.FileUtils;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import io.realm.Realm;

/**
 * The DM list's long-press actions (job 5.2: pin, delete; local only) and the developer tools'
 * log upload (job 5.22), through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DmListAndLogsTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /** Another account's text as their app sends it, handed to the app where Smack delivers it. */
    static void arrive(Host host, String fromJid, String name, String body) throws Exception {
        Message m = new Message();
        m.setType(Message.Type.chat);
        // The sender's full JID is the bare number, the chat service name and the "/Android"
        // resource, and the recipient is the signed-in user's bare JID.
        m.setFrom(JidCreate.from(fromJid + "@" + Constant.CHAT_SERVER_SERVICE_NAME + "/Android"));
        m.setTo(JidCreate.from(SocialChainApp.getMyOriginalJid() + "@" + Constant.CHAT_SERVER_SERVICE_NAME));
        // A fresh random stanza id on each call keeps two arrivals, even with the same body, from
        // sharing an id.
        m.setStanzaId(UUID.randomUUID().toString());
        m.setBody(body);
        m.addExtension(element(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE, XmppUtils.BUBBLE, "1"));
        m.addExtension(element(XmppUtils.CONVERSATION_TYPE_ELEMENT, XmppUtils.CONVERSATION_TYPE_NAMESPACE, XmppUtils.CONVERSATION_TYPE, "1"));
        // The time extension carries the current epoch milliseconds, so a later arrive call gets a
        // later time.
        m.addExtension(element(XmppUtils.TIME_ELEMENT, XmppUtils.TIME_NAMESPACE, XmppUtils.TIME, "" + System.currentTimeMillis()));
        m.addExtension(StandardExtensionElement.builder(XmppUtils.SENDER_ELEMENT, XmppUtils.SENDER_NAMESPACE)
                .addElement(XmppUtils.SENDER_NAME, name).addElement(XmppUtils.SENDER_AVATAR, "").build());
        // The stanza enters where Smack would deliver it, so it passes through the app's own
        // parsing, saving and list update.
        MessageListeners.getInstance().processStanza(m);
        // Gives the app's background saving and list refresh time to finish before the caller
        // reads rows.
        host.run(2);
    }

    /**
     * Builds one extension element holding a single child element with this text.
     */
    static StandardExtensionElement element(String name, String ns, String child, String text) {
        return StandardExtensionElement.builder(name, ns).addElement(child, text).build();
    }

    static int messages(String jid) {
        // Opens its own Realm instance under its own tag, and the finally block closes it under
        // the same tag even when the query throws.
        Realm realm = RealmUtils.getInstance("t", "DmListAndLogsTest");
        try {
            // Copies the live results into a plain list, so the count comes from an ordinary list
            // rather than the live results.
            List<RealmMessage> all = new ArrayList<>(MessageApi.getLiveMessageList(realm, jid, new ArrayList<>()));
            return all.size();
        } finally {
            RealmUtils.closeInstance(realm, "t", "DmListAndLogsTest");
        }
    }

    /** The names of the DM list's rows, top first. */
    static List<String> rows(Host host) {
        List<String> names = new ArrayList<>();
        for (String t : host.visibleTexts()) {
            if (t.startsWith("[tvName] ")) {
                // Drops the 9-character "[tvName] " prefix: "[tvName] Dev Patel" becomes "Dev
                // Patel".
                names.add(t.substring(9));
            }
        }
        return names;
    }

    static void longPress(Host host, String name) {
        View row = BroadcastAndDmTest.findRow(host.top().getWindow().getDecorView(), name);
        assertNotNull("no row " + name, row);
        // The long click goes to the row's rlMain view, not to the row view that findRow returns.
        row.findViewById(R.id.rlMain).performLongClick();
        host.run(1);
    }

    @Test
    public void aDmIsPinnedToTheTopAndAnotherIsDeleted() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // The senders are given by bare numbers, which arrive turns into full JIDs.
        String dev = "919800000005";
        String esha = "919800000006";
        arrive(host, dev, "Dev Patel", "Good morning");
        arrive(host, esha, "Esha Kapoor", "Hi");
        // Esha arrived last, so her row is first.
        assertEquals("newest on top", List.of("Esha Kapoor", "Dev Patel"), rows(host));

        longPress(host, "Dev Patel");
        BroadcastAndDmTest.chooseFromMenu(host, "Pin Conversation");
        assertEquals("the pinned chat on top", List.of("Dev Patel", "Esha Kapoor"), rows(host));
        assertTrue(BroadcastAndDmTest.conversation(dev).isPinConversation());
        // A newer message from Esha would normally move her to the top, so this checks that the
        // pin outranks arrival time.
        arrive(host, esha, "Esha Kapoor", "Are you there?");
        assertEquals("stays on top over a newer message", List.of("Dev Patel", "Esha Kapoor"), rows(host));

        // Delete Esha's chat: it is selected, then the delete bar's button removes it.
        longPress(host, "Esha Kapoor");
        BroadcastAndDmTest.chooseFromMenu(host, "Delete Conversation");
        assertTrue(host.find("llSelectionView").isShown());
        host.click("llDelete");
        // Deletion finishes asynchronously, so the rows are polled until only Dev's remains.
        assertTrue(host.until(() -> rows(host).equals(List.of("Dev Patel")), 20));
        // Deletion removes Esha's stored message as well as her row, while Dev's one message is
        // kept.
        assertEquals(0, messages(esha));
        assertEquals(1, messages(dev));
        assertFalse(host.find("llSelectionView").isShown());

        // Unpinning goes through the same menu.
        longPress(host, "Dev Patel");
        BroadcastAndDmTest.chooseFromMenu(host, "Unpin Conversation");
        assertFalse(BroadcastAndDmTest.conversation(dev).isPinConversation());
    }

    // --- 5.22 developer tools -------------------------------------------------------------------

    @Test
    public void theContactSyncLogIsUploadedToTheServer() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // The screen behind the developer-mode "send logs" item.
        host.top().startActivity(new Intent(host.top(), ShareLogActivity.class));
        host.run(1);
        assertEquals(ShareLogActivity.class, host.top().getClass());

        // No log written yet.
        host.click("btnShareLog");
        host.run(1);
        // With no file on disk the screen refuses to upload and says so in a toast.
        assertEquals("Log file doesn't exist", ShadowToast.getTextOfLatestToast());

        // The file is written at the path the screen reads, so the next tap has something to
        // upload.
        File log = new File(FileUtils.getExternalFilePath(), "examplechat/examplechat Log/ContactSyncLog.txt");
        log.getParentFile().mkdirs();
        String text = "contacts changed, queueing FetchContactsJob\n";
        Files.write(log.toPath(), text.getBytes(StandardCharsets.UTF_8));
        host.click("btnShareLog");
        String me = BroadcastAndDmTest.me(host);
        // Group 1 captures the uploaded file's address, which is the run of non-space characters
        // after the user id.
        Pattern uploaded = Pattern.compile("log file of user " + me + ": (\\S+)");
        // A failed read of the REST log counts as not yet uploaded, so the wait goes on instead of
        // failing.
        assertTrue(host.until(() -> {
            try {
                return uploaded.matcher(BroadcastAndDmTest.restLog()).find();
            } catch (Exception e) {
                return false;
            }
        }, 60));
        // Lets the result dialog appear after the upload has been logged.
        host.run(2);
        // The matcher inside the wait is not kept, so the log is matched again here to read the
        // address.
        Matcher m = uploaded.matcher(BroadcastAndDmTest.restLog());
        assertTrue(m.find());
        // Fetching the address and comparing it byte for byte with what was written shows that the
        // server received the file unchanged.
        try (InputStream in = new URL(m.group(1)).openStream()) {
            assertEquals("the server holds the log", text, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        List<String> dialog = BroadcastAndDmTest.dialogTexts();
        assertTrue(dialog.toString(), dialog.contains("Log uploaded"));
        assertFalse(dialog.contains(host.top().getString(R.string.alert_something_want_wrong)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
