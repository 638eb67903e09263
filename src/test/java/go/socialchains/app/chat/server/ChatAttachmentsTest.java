/*
 * End-to-end tests that send attachments from the signed-in account to a Peer over the chat
 * server, or receive one from it, and check both the stanza the other side gets and what the chat
 * screen shows. Each uploaded file is checked by fetching the URL in the message's media extension
 * and comparing its bytes. PhoneDocuments feeds the document picker. Its add registers the
 * provider, writes the file and returns a content URI; the URI's last segment is the key that
 * query and openFile look up. The field helper reads private members of app objects by reflection.
 */
package go.socialchains.app.chat.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.chat.activity.ImageCaptionActivity;
import go.socialchains.app.chat.activity.ViewAllContactsActivity;
import go.socialchains.app.chat.db.chatmessage.RealmMessage;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.PhoneContacts;
import go.socialchains.app.start.Session;

/**
 * Chat attachments (jobs 5.7 and 5.8) that ChatMediaTest and ChatCardsAndActionsTest leave out: a
 * document from the phone's document picker, a camera photo with a caption, a recorded voice note,
 * and a received card of several contacts, with a Peer on the other side of the DM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentsTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void aPickedDocumentIsUploadedAndReachesTheOtherAccount() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        ChatMediaTest.waitForChatServer(host);
        Peer ravi = Peer.signIn();
        ChatMediaTest.openChatWith(host, ravi);

        // The phone's document picker hands back a PDF from its Downloads, as a content:// URI.
        byte[] pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        // The URI that add returns is what the attach flow receives as the picked document, so it
        // must be set before the attach button is tapped.
        host.pick = PhoneDocuments.add(host, "minutes.pdf", pdf);
        host.click("ivAttach");
        ChatMediaTest.tapInDialog(host, "llDocument");

        // Uploaded, then sent: Ravi gets a document message whose URL serves the same bytes.
        assertTrue("Ravi got the document", host.until(() -> ravi.first(m -> XmppUtils.getMessageBubbleType(m) == 5) != null, 60));
        Message got = ravi.first(m -> XmppUtils.getMessageBubbleType(m) == 5);
        StandardExtensionElement media = (StandardExtensionElement) got.getExtension(XmppUtils.MEDIA_NAMESPACE);
        assertEquals("minutes.pdf", media.getFirstElement(XmppUtils.FILE_NAME).getText());
        // Downloads the remote path named in the media extension and compares it with the original
        // bytes. This proves the server stored exactly the picked file.
        assertArrayEquals(pdf, ChatMediaTest.fetch(media.getFirstElement(XmppUtils.REMOTE_PATH).getText()));
        host.run(1);
        // Entries of visibleTexts have the form "[viewId] text", so this checks that the tvDocName
        // view shows the file name.
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvDocName] minutes.pdf"));
        ravi.connection.disconnect();
    }

    @Test
    public void aCameraPhotoWithACaptionReachesTheOtherAccount() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        ChatMediaTest.waitForChatServer(host);
        Peer ravi = Peer.signIn();
        ChatMediaTest.openChatWith(host, ravi);

        // The camera button, Photo; the app asks for the camera (allowed) and opens it; the photo is taken.
        host.picture(new File("shot.jpg"));
        host.click("imgCamera");
        ChatMediaTest.tapInDialog(host, "llImage");
        // The caption screen opens only after the camera returns, so the test waits for it instead
        // of checking at once.
        assertTrue(host.until(() -> host.top() instanceof ImageCaptionActivity, 20));

        // The caption screen is kept so that the wait below can tell when another activity has
        // replaced it.
        Activity caption = host.top();
        host.type("emojicon_edit_text", "From the balcony");
        host.click("ivSend");
        assertTrue(host.until(() -> host.top() != caption, 20));
        assertEquals(ConversationActivity.class, host.top().getClass());

        assertTrue("Ravi got the photo", host.until(() -> ravi.first(m -> "From the balcony".equals(m.getBody())) != null, 60));
        Message got = ravi.first(m -> "From the balcony".equals(m.getBody()));
        // The caption travels as the message body, and the photo message carries bubble type 2.
        assertEquals(2, XmppUtils.getMessageBubbleType(got));
        String url = ((StandardExtensionElement) got.getExtension(XmppUtils.MEDIA_NAMESPACE)).getFirstElement(XmppUtils.REMOTE_PATH).getText();
        // The sent row in the local Realm holds both the uploaded URL and the app's local file
        // path.
        RealmMessage sent = ChatMediaTest.storedText(ravi.local, "From the balcony");
        assertEquals(url, sent.getRemoteFilePath());
        // The upload is compared with the file the app itself stored, not with shot.jpg.
        assertArrayEquals("the uploaded file is the app's copy of the picture",
                Files.readAllBytes(new File(sent.getLocalFilePath()).toPath()), ChatMediaTest.fetch(url));
        host.run(1);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvMessage] From the balcony"));
        ravi.connection.disconnect();
    }

    @Test
    public void aRecordedVoiceNoteReachesTheOtherAccount() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        ChatMediaTest.waitForChatServer(host);
        Peer ravi = Peer.signIn();
        ChatMediaTest.openChatWith(host, ravi);
        // The permissions are granted on the shadow, so the recorder starts without a permission
        // prompt.
        shadowOf(host.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Asha holds the mic button for two seconds. The app starts its recorder 700 ms after the
        // press; the test, as the microphone, writes the recording where the recorder was told to.
        View mic = host.find("recordButton");
        assertEquals(View.VISIBLE, mic.getVisibility());
        // The same downTime is reused for ACTION_UP so that both events form one gesture. The held
        // time is measured across the runs in between.
        long down = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.run(1);
        // No real microphone writes a file, so the test reads the app's recorder by reflection.
        // The shadow of its MediaRecorder reports the output path the app set.
        Object audioRecorder = field(host.top(), "audioRecorder");
        String output = shadowOf((MediaRecorder) field(audioRecorder, "recorder")).getOutputPath();
        assertNotNull("the recorder was given a file", output);
        byte[] voice = "\0\0\0\u0018ftypM4A voice note of Asha".getBytes(StandardCharsets.ISO_8859_1);
        // These bytes, written to the path the recorder was given, act as the recording that gets
        // uploaded.
        Files.write(new File(output).toPath(), voice);
        host.run(1);
        // ACTION_UP keeps the press time as downTime and takes the current clock as its event
        // time.
        mic.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        host.run(1);

        // Uploaded, then sent: Ravi gets an audio message, about two seconds long, whose URL serves the recording.
        assertTrue("Ravi got the voice note", host.until(() -> ravi.first(m -> XmppUtils.getMessageBubbleType(m) == 4) != null, 60));
        Message got = ravi.first(m -> XmppUtils.getMessageBubbleType(m) == 4);
        StandardExtensionElement media = (StandardExtensionElement) got.getExtension(XmppUtils.MEDIA_NAMESPACE);
        int held = Integer.parseInt(media.getFirstElement(XmppUtils.FILE_DURATION).getText());
        // Two one-unit runs lie between press and release, so a hold of about 2000 ms is expected.
        // The check allows up to one more second.
        assertTrue("held " + held + " ms", held >= 2000 && held < 3000);
        assertArrayEquals(voice, ChatMediaTest.fetch(media.getFirstElement(XmppUtils.REMOTE_PATH).getText()));
        host.run(1);
        // A hold in that range shows as 00:02 in the message's duration label.
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[tvTotalTimeDuration] 00:02"));
        ravi.connection.disconnect();
    }

    /** A private field of an object of the app, as the debugger shows it. */
    private static Object field(Object of, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones, and throws NoSuchFieldException when the name is missing. setAccessible lets a
        // private field be read.
        java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    public void aReceivedCardOfSeveralContactsOffersThePhoneBookAndAChat() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        ChatMediaTest.waitForChatServer(host);
        PhoneContacts.install(); // the phone book, without Kiran
        Peer meera = Peer.signIn("Meera Nair");
        Peer ravi = Peer.signIn();
        ChatMediaTest.openChatWith(host, ravi);

        // Ravi shares Meera (who has the app) and Kiran (who hasn't), as his app sends a card.
        String kiranPhone = Session.newPhone();
        // The entry marked contact_type "1" is the one the test later expects to open a chat. The
        // one marked "0" is expected to offer only adding to the phone book.
        JSONArray people = new JSONArray()
                .put(new JSONObject().put("name", "Meera Nair").put("mobile", "+" + meera.local).put("avatar", "").put("contact_type", "1"))
                .put(new JSONObject().put("name", "Kiran Das").put("mobile", "+91" + kiranPhone).put("avatar", "").put("contact_type", "0"));
        // The text message's own bubble extension is removed and replaced with type 11. A
        // command-action element then carries the JSON of names and the contact array.
        Message card = Peer.text(SocialChainApp.getMyOriginalJid(), "ravi-card-" + System.nanoTime(), "!~~!");
        card.removeExtension(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE);
        card.addExtension(Peer.element(XmppUtils.BUBBLE_ELEMENT, XmppUtils.BUBBLE_NAMESPACE, XmppUtils.BUBBLE, "11"));
        card.addExtension(Peer.element(XmppUtils.COMMANDACTION_ELEMENT, XmppUtils.COMMANDACTION_NAMESPACE, XmppUtils.COMMANMESSAGE,
                new JSONObject().put("names", "Meera Nair, Kiran Das").put("array", people).toString()));
        ravi.send(card);
        // With two contacts, the label shows the first name followed by "& 1 other Contacts".
        assertTrue("the chat shows the card", host.until(() -> host.visibleTexts().contains("[tvMultiContactName] Meera Nair & 1 other Contacts"), 60));

        // View all lists both contacts.
        RecyclerView chat = (RecyclerView) host.find("chat_recycler");
        ChatMediaTest.rowShowing(host, chat, "tvMultiContactName", "Meera Nair & 1 other Contacts")
                .findViewById(ChatMediaTest.id(host, "btnViewAllOrInviteMsg")).performClick();
        host.run(1);
        assertEquals(ViewAllContactsActivity.class, host.top().getClass());
        RecyclerView list = (RecyclerView) host.find("rvList");
        // The list shows one row per entry of the card's array.
        assertEquals(2, list.getAdapter().getItemCount());

        // Kiran is not in the phone book: adding him opens the phone's new-contact screen with his number.
        View kiran = ChatMediaTest.rowShowing(host, list, "tvName", "Kiran Das");
        // The chat icon is hidden for the contact marked type "0".
        assertEquals(View.GONE, kiran.findViewById(ChatMediaTest.id(host, "imgMessageClick")).getVisibility());
        kiran.findViewById(ChatMediaTest.id(host, "btnAddSave")).performClick();
        ShadowActivity.IntentForResult insert = null;
        // The insert request is started later, not at once. The loop polls up to 100 times in
        // steps of 0.1, about ten units in all, and takes the next activity started for a result.
        for (int i = 0; i < 100 && insert == null; i++) {
            host.run(0.1);
            insert = shadowOf(host.top()).getNextStartedActivityForResult();
        }
        assertNotNull("the new-contact screen was asked for", insert);
        assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.intent.getType());
        // The number extra is "91" followed by the phone, without the "+" that the card's mobile
        // carried.
        assertEquals("91" + kiranPhone, insert.intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // Meera has the app: the chat icon opens a conversation with her, where a message reaches her.
        View meeraRow = ChatMediaTest.rowShowing(host, list, "tvName", "Meera Nair");
        meeraRow.findViewById(ChatMediaTest.id(host, "imgMessageClick")).performClick();
        // The conversation must be the one whose ARGS_JID extra equals the shared contact's local
        // JID, not just any ConversationActivity.
        assertTrue(host.until(() -> host.top() instanceof ConversationActivity
                && meera.local.equals(host.top().getIntent().getStringExtra("ARGS_JID")), 30));
        host.run(2);
        host.type("emojicon_edit_text", "Hi Meera, Ravi sent me your number");
        host.click("ivSend");
        assertTrue("Meera got the message", host.until(() -> meera.first(m -> "Hi Meera, Ravi sent me your number".equals(m.getBody())) != null, 60));
        meera.connection.disconnect();
        ravi.connection.disconnect();
    }

    /**
     * The phone's document provider (its Downloads, authority com.android.providers.downloads.documents),
     * which a phone has and this JVM doesn't: the files that {@link #add} put there, each with the
     * display name and size that a document picker's URI answers, and its bytes.
     */
    public static class PhoneDocuments extends ContentProvider {
        /**
         * The authority of the phone's Downloads documents, so the app sees these URIs as coming
         * from there.
         */
        static final String AUTHORITY = "com.android.providers.downloads.documents";
        /**
         * Keys are the ids that add hands out. The map is static, so files stay listed for as long
         * as this class is loaded.
         */
        private static final java.util.Map<String, File> FILES = new java.util.HashMap<>();

        static Uri add(Host host, String name, byte[] bytes) throws Exception {
            // Registers this provider for the authority, so the ContentResolver routes these URIs
            // to it.
            Robolectric.setupContentProvider(PhoneDocuments.class, AUTHORITY);
            // The parent of the files directory is the app's data directory, and the documents go
            // in its downloads subfolder.
            File dir = new File(host.app().getFilesDir().getParentFile(), "downloads");
            dir.mkdirs();
            File f = new File(dir, name);
            Files.write(f.toPath(), bytes);
            // Ids follow the map's size: the first file added gets "1" and the second "2". Adding
            // the same name again writes over the file on disk but gets a new id.
            String id = String.valueOf(FILES.size() + 1);
            FILES.put(id, f);
            return Uri.parse("content://" + AUTHORITY + "/document/" + id);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // An unknown id gives a cursor with both columns and no rows.
            File f = FILES.get(uri.getLastPathSegment());
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            if (f != null) {
                c.addRow(new Object[] {f.getName(), f.length()});
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            File f = FILES.get(uri.getLastPathSegment());
            if (f == null) {
                throw new java.io.FileNotFoundException(uri.toString());
            }
            // Opened read-only whatever mode is asked for.
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PDF, whichever document it names.
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Documents enter only through add.
            throw new UnsupportedOperationException("the test puts documents on the device with add");
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is ever deleted, so the count of removed rows is 0.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Rows cannot be changed, so the count of updated rows is 0.
            return 0;
        }
    }
}
