/*
 * Robolectric tests that drive the app's chat screens from home with real taps against the chat
 * server, while a second account (a Peer) sits on the other side of each chat. Each test signs in,
 * waits for the app's connection to authenticate, and has the peer write first so that a direct
 * chat exists and opens. It then checks both sides: the stanzas the peer received, and the
 * messages the app stored in Realm. The helpers resolve views by resource id name through the top
 * activity, wait by letting the host run, and read stored messages as detached Realm copies. Each
 * test disconnects its peers at the end.
 */
package go.socialchains.app.chat.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.activity.FullScreenPagerActivity;
import go.socialchains.app.chat.activity.MediaActivity;
import go.socialchains.app.chat.activity.MediaCaptionActivity;
import go.socialchains.app.chat.activity.ShareImageVideoActivity;
import go.socialchains.app.chat.chatarea.adapters.ConversationAdapter;
import go.socialchains.app.chat.db.apis.MessageApi;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.chat.realm.utils.RealmUtils;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import io.realm.Realm;

/**
 * Chat media (jobs 5.7 to 5.10 and 5.13) through the screens from home, with another account
 * (a Peer) on the other side of the DM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    @BeforeClass
    public static void device() {
        // Runs once before any test in the class, so every test starts from the same device setup.
        Device.install();
    }

    @Test
    public void aPhotoFromTheGalleryReachesTheOtherAccountAndItsCopyIsDownloaded() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // Peer messages and the app's own sends below need an authenticated app connection, so
        // this comes before any peer signs in.
        waitForChatServer(host);
        Peer ravi = Peer.signIn();
        openChatWith(host, ravi);

        // Attach, gallery, the system picker hands back a photo, a caption, send.
        host.picture(photo(host, "beach.png"));
        host.click("ivAttach");
        tapInDialog(host, "llGallery");
        // The caption screen appears only after the picker returns the photo, so this polls for it
        // instead of checking once.
        assertTrue(host.until(() -> host.top() instanceof MediaCaptionActivity, 20));
        host.type("et_caption_text", "At the beach");
        host.click("iv_send");
        assertEquals(ConversationActivity.class, host.top().getClass());

        // Uploaded first, then sent: Ravi gets an image message pointing at the uploaded file.
        assertTrue("Ravi got the photo", host.until(() -> ravi.first(m -> "At the beach".equals(m.getBody())) != null, 60));
        Message got = ravi.first(m -> "At the beach".equals(m.getBody()));
        // 2 is the bubble type this test expects for an image message; the opening "Hello Asha" is
        // a plain text.
        assertEquals(2, XmppUtils.getMessageBubbleType(got));
        StandardExtensionElement media = (StandardExtensionElement) got.getExtension(XmppUtils.MEDIA_NAMESPACE);
        String url = media.getFirstElement(XmppUtils.REMOTE_PATH).getText();
        // The app files its sent copy under the conversation with Ravi, keyed by his local jid,
        // which is why his jid finds Asha's own message.
        RealmMessage sent = storedText(ravi.local, "At the beach");
        assertEquals(url, sent.getRemoteFilePath());
        // The app sends its compressed JPEG copy of the photo.
        byte[] uploaded = fetch(url);
        // The uploaded bytes must equal the app's local copy rather than the picked PNG, showing
        // that the copy is what gets uploaded.
        assertArrayEquals("the uploaded file is the app's copy of the photo", Files.readAllBytes(new File(sent.getLocalFilePath()).toPath()), uploaded);
        // JPEG data starts with the bytes 0xFF 0xD8, while a PNG starts with 0x89, so these two
        // checks tell the app's copy apart from the picked file.
        assertEquals((byte) 0xff, uploaded[0]);
        assertEquals((byte) 0xd8, uploaded[1]);
        // visibleTexts entries read "[view id name] text", so this also pins which view shows the
        // caption.
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvMessage] At the beach"));

        // Job 5.13: the chat's media lists the photo under Image; a tap shows it full screen.
        host.click("imgMainMenu");
        chooseFromPopup(host, "itemMedia");
        assertEquals(MediaActivity.class, host.top().getClass());
        RecyclerView images = imagesGrid(host);
        // Exactly one cell: the chat holds one image, the photo sent above.
        assertEquals(1, images.getAdapter().getItemCount());
        images.getChildAt(0).findViewById(id(host, "img")).performClick();
        // Gives the tap time to start the full-screen activity before the class check.
        host.run(1);
        assertEquals(FullScreenPagerActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvSenderName] Asha Rao"));
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvCaptionMessage] At the beach"));
        // Two backs: first from the full-screen view to the media list, then from the list to the
        // conversation.
        host.back();
        host.back();
        assertEquals(ConversationActivity.class, host.top().getClass());

        // Ravi sends the same photo back; Asha taps its download icon and gets the file.
        Message back = Peer.text(SocialChainApp.getMyOriginalJid(), "ravi-photo-" + System.nanoTime(), "Nice one");
        // The text's bubble element is removed before bubble 2 is added, so the message carries
        // one bubble type, the image one.
        back.removeExtension(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE);
        back.addExtension(Peer.element(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE, XmppUtils.BUBBLE, "2"));
        // This reuses the media element from Asha's own message, so its remote path names the file
        // already uploaded, and the download can be checked against those bytes.
        back.addExtension(media);
        ravi.send(back);
        assertTrue(host.until(() -> storedText(ravi.local, "Nice one") != null, 60));
        assertTrue(host.until(() -> host.visibleTexts().contains("[tvMessage] Nice one"), 30));
        View bubble = bubbleShowing(host, "Nice one");
        View download = bubble.findViewById(id(host, "imgDownload"));
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // The local file path stays empty until the download finishes, so a non-empty path marks
        // completion.
        assertTrue("downloaded", host.until(() -> !storedText(ravi.local, "Nice one").getLocalFilePath().isEmpty(), 60));
        File local = new File(storedText(ravi.local, "Nice one").getLocalFilePath());
        assertArrayEquals(uploaded, Files.readAllBytes(local.toPath()));
        // The icon hides once the bubble is redrawn, so this polls before the plain assertion
        // below.
        assertTrue(host.until(() -> bubbleShowing(host, "Nice one").findViewById(id(host, "imgDownload")).getVisibility() == View.GONE, 30));
        assertEquals("the download icon is gone", View.GONE, bubbleShowing(host, "Nice one").findViewById(id(host, "imgDownload")).getVisibility());
        ravi.connection.disconnect();
    }

    @Test
    public void aMessageIsForwardedToAnotherChat() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        waitForChatServer(host);
        Peer meera = Peer.signIn();
        // Meera writes first so that a chat with her exists and shows her last message as the
        // forward target.
        meera.send(Peer.text(SocialChainApp.getMyOriginalJid(), "meera-1", "Hi from Meera"));
        assertTrue(host.until(() -> storedText(meera.local, "Hi from Meera") != null, 60));
        Peer ravi = Peer.signIn();
        openChatWith(host, ravi);
        // The stanza id of Ravi's message, which both the forwarded copy and the notice to Ravi
        // must carry.
        String original = storedText(ravi.local, "Hello Asha").getStanzaId();

        // Long-press on Ravi's message, Forward, pick Meera's chat (it shows her last message), send.
        chooseMessageAction(host, "Hello Asha", "Forward");
        assertEquals(ShareImageVideoActivity.class, host.top().getClass());
        // Turned before choosing: the rebuilt pages still take the choice.
        host.rotate();
        assertTrue(host.until(() -> host.shows("rvListRecent") && ((RecyclerView) host.find("rvListRecent")).getAdapter().getItemCount() > 0, 30));
        View meeraRow = rowShowing(host, (RecyclerView) host.find("rvListRecent"), "tvSubTitle", "Hi from Meera");
        meeraRow.findViewById(id(host, "rlMain")).performClick();
        // Lets the row tap register as the chosen chat before the forward button is pressed.
        host.run(0.5);
        host.click("fabForwardButton");
        assertTrue(host.until(() -> host.top() instanceof ConversationActivity && host.visibleTexts().contains("[tvMessage] Hi from Meera"), 30));

        // Meera's chat opens with the copy, and Meera gets it marked as forwarded.
        assertEquals(ConversationActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvMessage] Hi from Meera"));
        assertTrue("Meera got the forwarded message", host.until(() -> meera.first(m -> "Hello Asha".equals(m.getBody())) != null, 60));
        Message fwd = meera.first(m -> "Hello Asha".equals(m.getBody()));
        // The forwarded stanza carries the original stanza id in a ForwardedMessageId child of the
        // urn:xmpp:forward element.
        StandardExtensionElement forward = (StandardExtensionElement) fwd.getExtension("urn:xmpp:forward");
        assertEquals(original, forward.getFirstElement("ForwardedMessageId").getText());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvMessage] Hello Asha"));
        // Ravi's app is told that his message was forwarded.
        assertTrue(host.until(() -> ravi.first(m -> XmppUtils.getMessageBubbleType(m) == -22) != null, 60));
        assertEquals(original, XmppUtils.getMessageCommandMessage(ravi.first(m -> XmppUtils.getMessageBubbleType(m) == -22)));
        meera.connection.disconnect();
        ravi.connection.disconnect();
    }

    /** The row of a list on screen whose view with that id shows the text (scrolling to it). */
    static View rowShowing(Host host, RecyclerView list, String viewId, String text) {
        // A RecyclerView only has child views for rows on screen, so each position is scrolled
        // into view in turn and the visible children are scanned. An empty list throws at once.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            // Lets the list lay out the rows for the new scroll position before its children are
            // read.
            host.run(0.2);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(id(host, viewId));
                if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void anAppPackageIsRefusedAsADocument() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        waitForChatServer(host);
        Peer ravi = Peer.signIn();
        openChatWith(host, ravi);

        File apk = new File(host.app().getExternalCacheDir(), "tool.apk");
        // An APK is a ZIP file, and these four bytes are the ZIP local-header signature, so the
        // file reads as an app package by content as well as by name.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        // host.pick is set before the tap so that the document flow receives this file's Uri.
        host.pick = Uri.fromFile(apk);
        host.click("ivAttach");
        tapInDialog(host, "llDocument");
        // The alert text comes from the app's string resource, so the check follows any change to
        // its wording.
        String alert = host.app().getString(go.socialchains.app.R.string.alert_document_file);
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(alert), 20));
        ShadowDialog.getLatestDialog().dismiss();
        // The one stored message is Ravi's opening "Hello Asha"; a second entry would mean the
        // package was sent.
        assertEquals("nothing was sent", 1, stored(ravi.local).size());

        ravi.connection.disconnect();
    }

    /**
     * Collects non-empty TextView texts depth first, each view's own text before its children's,
     * so a dialog's whole tree can be searched.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Long-presses the bubble that shows the text and taps the action in the popup. */
    public static void chooseMessageAction(Host host, String text, String action) {
        RecyclerView list = (RecyclerView) host.find("chat_recycler");
        View bubble = bubbleShowing(host, text);
        // getLeft and getTop are relative to the parent, and the bubble is a direct child of the
        // list, so this is the bubble's centre in the list's coordinates.
        float x = bubble.getLeft() + bubble.getWidth() / 2f;
        float y = bubble.getTop() + bubble.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        // The event goes to the list rather than to the bubble, so the list's own touch handling
        // sees it as a user press would.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The pause between down and up is what makes the press a long press rather than a tap;
        // the up event keeps the same down time.
        host.run(1);
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        host.run(0.5);
        Dialog popup = ShadowDialog.getLatestDialog();
        android.widget.GridView grid = popup.findViewById(id(host, "gvOptionList"));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView builds a fresh row for each option, and the click is performed on that row's
            // llMainClick view.
            View row = grid.getAdapter().getView(i, null, grid);
            TextView name = row.findViewById(id(host, "tvOptionName"));
            if (action.equals(name.getText().toString())) {
                row.findViewById(id(host, "llMainClick")).performClick();
                host.run(1);
                return;
            }
        }
        throw new AssertionError("no " + action + " among the message actions");
    }

    // --- helpers -------------------------------------------------------------------------

    public static void waitForChatServer(Host host) {
        // Fails with this message unless the app's connection exists and is authenticated within
        // the wait.
        assertTrue("the app did not log in to the chat server", host.until(() ->
                SocialChainApp.getInstance().getConnection() != null
                        && SocialChainApp.getInstance().getConnection().isAuthenticated(), 60));
    }

    /** The peer writes first; its chat shows on the DM list and is opened. */
    static void openChatWith(Host host, Peer peer) throws Exception {
        // The peer's message makes the chat appear on the DM list with "Hello Asha" as its last
        // message; the test waits for that line before opening it.
        peer.send(Peer.text(SocialChainApp.getMyOriginalJid(), "hello-" + System.nanoTime(), "Hello Asha"));
        assertTrue(host.until(() -> host.visibleTexts().contains("[tvLastMsg] Hello Asha"), 60));
        host.click("rlMain");
        host.run(2);
        assertEquals(ConversationActivity.class, host.top().getClass());
    }

    static void tapInDialog(Host host, String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The id is resolved through the top activity's resources, because the dialog's views
        // belong to the app's package.
        d.findViewById(host.top().getResources().getIdentifier(id, "id", host.top().getPackageName())).performClick();
        host.run(0.5);
    }

    static File photo(Host host, String name) throws Exception {
        File f = new File(host.app().getExternalCacheDir(), name);
        // A 64 by 48 image in one solid colour, written as a PNG at quality 100, so the app's JPEG
        // copy differs from it byte for byte.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff2a7ab0);
        try (OutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The grid of the Image tab (the first page of the media pager). */
    static RecyclerView imagesGrid(Host host) {
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) host.find("vpPaget");
        // The Image tab is checked to be the current page, and fragment 0 to be ImageFragment,
        // before its grid is used.
        assertEquals(0, pager.getCurrentItem());
        androidx.fragment.app.Fragment page = ((androidx.fragment.app.FragmentActivity) host.top()).getSupportFragmentManager().getFragments().get(0);
        assertEquals("ImageFragment", page.getClass().getSimpleName());
        return page.getView().findViewById(id(host, "rvList"));
    }

    /** Picks an item of the popup menu on screen, as a tap on its row does. */
    public static void chooseFromPopup(Host host, String itemId) {
        ListView list = host.popupList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Menu items are matched by resolved id, not by title, and performItemClick with a
            // null view acts as a tap on that row.
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == id(host, itemId)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                host.run(1);
                return;
            }
        }
        throw new AssertionError("no " + itemId + " in the popup menu");
    }

    static int id(Host host, String name) {
        // getIdentifier returns 0 when no id has that name, so a wrong name finds no view instead
        // of throwing here.
        return host.top().getResources().getIdentifier(name, "id", host.top().getPackageName());
    }

    /** The chat bubble (list row) on screen whose tvMessage shows the text. */
    static View bubbleShowing(Host host, String text) {
        RecyclerView list = (RecyclerView) host.find("chat_recycler");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolls to each adapter position whose message matches, so the bubble is laid out on
            // screen even when it sits far down the list.
            if (text.equals(((ConversationAdapter) list.getAdapter()).getItem(i).getMessage())) list.scrollToPosition(i);
        }
        host.run(0.5);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id(host, "tvMessage"));
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        // Reached when no on-screen row's tvMessage shows the text, including when the adapter has
        // no match.
        throw new AssertionError("no bubble shows " + text);
    }

    /** GET of a media URL, as any client fetches it. */
    static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Requires HTTP 200 before reading, so an error page is never taken for the file's bytes.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static RealmMessage storedText(String jid, String text) {
        for (RealmMessage m : stored(jid)) {
            // Returns the first stored message with exactly this text, or null while none has
            // arrived, which lets the waits above poll it.
            if (text.equals(m.getMessage())) return m;
        }
        return null;
    }

    static List<RealmMessage> stored(String jid) {
        // A fresh key for each call, passed to both getInstance and closeInstance, so every open
        // is paired with its own close.
        String key = java.util.UUID.randomUUID().toString();
        Realm realm = RealmUtils.getInstance(key, "test");
        try {
            // copyFromRealm detaches the messages, so the list can still be read after the finally
            // block closes the Realm.
            return new ArrayList<>(realm.copyFromRealm(MessageApi.getLiveMessageList(realm, jid, new ArrayList<>())));
        } finally {
            RealmUtils.closeInstance(realm, key, "test");
        }
    }
}
