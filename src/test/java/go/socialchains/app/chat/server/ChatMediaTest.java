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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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
import go.socialchains.app.chat.activity.MediaCaptionActivity;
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
        Device.install();
    }

    /** A phone has external storage, where the app keeps its media folders (Robolectric has none). */
    @Before
    public void externalStorage() {
        ShadowEnvironment.addExternalDir(new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "sdcard").getPath());
    }

    @Test
    public void aPhotoFromTheGalleryReachesTheOtherAccountAndItsCopyIsDownloaded() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        waitForChatServer(host);
        Peer ravi = Peer.signIn();
        openChatWith(host, ravi);

        // Attach, gallery, the system picker hands back a photo, a caption, send.
        host.click("ivAttach");
        tapInDialog(host, "llGallery");
        Activity picker = host.top();
        File beach = photo(host, "beach.png");
        pick(host, beach);
        handBack(host, picker);
        assertEquals(MediaCaptionActivity.class, host.top().getClass());
        host.type("et_caption_text", "At the beach");
        host.click("iv_send");
        assertEquals(ConversationActivity.class, host.top().getClass());

        // Uploaded first, then sent: Ravi gets an image message pointing at the uploaded file.
        assertTrue("Ravi got the photo", host.until(() -> ravi.first(m -> "At the beach".equals(m.getBody())) != null, 60));
        Message got = ravi.first(m -> "At the beach".equals(m.getBody()));
        assertEquals(2, XmppUtils.getMessageBubbleType(got));
        StandardExtensionElement media = (StandardExtensionElement) got.getExtension(XmppUtils.MEDIA_NAMESPACE);
        String url = media.getFirstElement(XmppUtils.REMOTE_PATH).getText();
        RealmMessage sent = storedText(ravi.local, "At the beach");
        assertEquals(url, sent.getRemoteFilePath());
        // The app sends its compressed JPEG copy of the photo.
        byte[] uploaded = fetch(url);
        assertArrayEquals("the uploaded file is the app's copy of the photo", Files.readAllBytes(new File(sent.getLocalFilePath()).toPath()), uploaded);
        assertEquals((byte) 0xff, uploaded[0]);
        assertEquals((byte) 0xd8, uploaded[1]);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvMessage] At the beach"));

        // Ravi sends the same photo back; Asha taps its download icon and gets the file.
        Message back = Peer.text(SocialChainApp.getMyOriginalJid(), "ravi-photo-" + System.nanoTime(), "Nice one");
        back.removeExtension(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE);
        back.addExtension(Peer.element(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE, XmppUtils.BUBBLE, "2"));
        back.addExtension(media);
        ravi.send(back);
        assertTrue(host.until(() -> storedText(ravi.local, "Nice one") != null, 60));
        host.run(1);
        View bubble = bubbleShowing(host, "Nice one");
        View download = bubble.findViewById(id(host, "imgDownload"));
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        assertTrue("downloaded", host.until(() -> !storedText(ravi.local, "Nice one").getLocalFilePath().isEmpty(), 60));
        File local = new File(storedText(ravi.local, "Nice one").getLocalFilePath());
        assertArrayEquals(uploaded, Files.readAllBytes(local.toPath()));
        host.run(1);
        assertEquals("the download icon is gone", View.GONE, bubbleShowing(host, "Nice one").findViewById(id(host, "imgDownload")).getVisibility());
        ravi.connection.disconnect();
    }

    // --- helpers -------------------------------------------------------------------------

    static void waitForChatServer(Host host) {
        assertTrue("the app did not log in to the chat server", host.until(() ->
                SocialChainApp.getInstance().getConnection() != null
                        && SocialChainApp.getInstance().getConnection().isAuthenticated(), 60));
    }

    /** The peer writes first; its chat shows on the DM list and is opened. */
    static void openChatWith(Host host, Peer peer) throws Exception {
        peer.send(Peer.text(SocialChainApp.getMyOriginalJid(), "hello-" + System.nanoTime(), "Hello Asha"));
        assertTrue(host.until(() -> host.visibleTexts().contains("[tvLastMsg] Hello Asha"), 60));
        host.click("rlMain");
        host.run(2);
        assertEquals(ConversationActivity.class, host.top().getClass());
    }

    static void tapInDialog(Host host, String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(host.top().getResources().getIdentifier(id, "id", host.top().getPackageName())).performClick();
        host.run(0.5);
    }

    static File photo(Host host, String name) throws Exception {
        File f = new File(host.app().getExternalCacheDir(), name);
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff2a7ab0);
        try (OutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The system picker that the top screen asked for hands back the file. */
    static void pick(Host host, File file) {
        Activity a = host.top();
        ShadowActivity.IntentForResult asked = asked(host, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        host.run(1);
    }

    /**
     * The screen that finished hands its result back to the screen now on top, which started it
     * for a result, as the system does (the host only closes it).
     */
    static void handBack(Host host, Activity done) {
        ShadowActivity.IntentForResult asked = asked(host, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(done.getClass().getName()));
        shadowOf(host.top()).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        host.run(1);
    }

    static final List<ShadowActivity.IntentForResult> askedForResult = new ArrayList<>();

    /** The latest request for a result (by any screen) whose intent matches. */
    static ShadowActivity.IntentForResult asked(Host host, java.util.function.Predicate<Intent> which) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(host.top()).getNextStartedActivityForResult()) != null; ) {
            askedForResult.add(next);
        }
        for (int i = askedForResult.size() - 1; i >= 0; i--) {
            if (which.test(askedForResult.get(i).intent)) {
                return askedForResult.remove(i);
            }
        }
        throw new AssertionError("no such request for a result among " + askedForResult.size());
    }

    static int id(Host host, String name) {
        return host.top().getResources().getIdentifier(name, "id", host.top().getPackageName());
    }

    /** The chat bubble (list row) on screen whose tvMessage shows the text. */
    static View bubbleShowing(Host host, String text) {
        RecyclerView list = (RecyclerView) host.find("chat_recycler");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text.equals(((ConversationAdapter) list.getAdapter()).getItem(i).getMessage())) list.scrollToPosition(i);
        }
        host.run(0.5);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id(host, "tvMessage"));
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no bubble shows " + text);
    }

    /** GET of a media URL, as any client fetches it. */
    static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static RealmMessage storedText(String jid, String text) {
        for (RealmMessage m : stored(jid)) {
            if (text.equals(m.getMessage())) return m;
        }
        return null;
    }

    static List<RealmMessage> stored(String jid) {
        String key = java.util.UUID.randomUUID().toString();
        Realm realm = RealmUtils.getInstance(key, "test");
        try {
            return new ArrayList<>(realm.copyFromRealm(MessageApi.getLiveMessageList(realm, jid, new ArrayList<>())));
        } finally {
            RealmUtils.closeInstance(realm, key, "test");
        }
    }
}
