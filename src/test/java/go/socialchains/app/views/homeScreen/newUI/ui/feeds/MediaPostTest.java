package go.socialchains.app.views.homeScreen.newUI.ui.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.theartofdev.edmodo.cropper.CropImageView;

import go.socialchains.app.R;
import go.socialchains.app.cache.AmazonS3Cache;
import go.socialchains.app.cache.UserProfileManager;
import go.socialchains.app.gallery.GalleryActivity;
import go.socialchains.app.imageCroper.ImageEditorActivity;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.buzz.NewBuzzCreationActivity;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.viewMediaFullScreen.viewMediaFullScreen;

/**
 * Jobs 2.3, 2.4, 2.5 and 6.10 with pictures and other people (BuzzTest has the text posts): a
 * picture from the phone's gallery or camera through the cropper and CreatePostWorker's S3 upload into the
 * feed (stubs/server/rest_upload.py, rest_feed.py), and the menu of another account's post
 * (rest_connect.py). The gallery and the cropper hand their results back to the screen that asked
 * for them, as the system does.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPostTest {
    private static final String SERVER = "https://go.exampleapp.example/";

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /**
     * Each test is a new app process: AmazonS3Cache is built with that process's prefs when its
     * class loads. Robolectric does not do that again for the next test of a JVM.
     */
    @Before
    public void newProcess() throws Exception {
        Field cache = AmazonS3Cache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /**
     * The process ends with its prefs singleton. The next test's application is created before the
     * test starts (and its Host clears the singleton), and SocialChainApp.onCreate keeps the
     * instance it gets, which UserProfileManager writes the fetched profile to; left set, that
     * would be this test's.
     */
    @After
    public void processEnds() throws Exception {
        Field f = SecurePrefsManager.class.getDeclaredField("instanceSecurePrefsManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Home, then the Buzz tab. */
    private static Host buzz(String name) throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, name);
        host.click("navigation_home");
        host.run(3);
        return host;
    }


    /** Whether the ⋮ menu of the post with this text offers this item (the menu is closed again). */
    private static boolean offers(Host host, String post, int title) {
        return offered(host, post).contains(host.app().getString(title));
    }

    /** The titles that the ⋮ menu of the post with this text shows. */
    private static java.util.List<String> offered(Host host, String post) {
        BuzzTest.tapInPost(host, post, R.id.optionMenu);
        java.util.List<View> windows = host.windows();
        java.util.List<String> titles = new java.util.ArrayList<>();
        collect(windows.get(windows.size() - 1), titles);
        ShadowPopupMenu.getLatestPopupMenu().dismiss();
        host.run(0.5);
        return titles;
    }

    private static void collect(View v, java.util.List<String> out) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The ⋮ menu of the post with this text, and the item with this title. */
    private static void menu(Host host, String post, int title) {
        BuzzTest.tapInPost(host, post, R.id.optionMenu);
        host.click(host.app().getString(title));
        host.run(1);
    }

    /** OK on the confirmation dialog of a post action. */
    private static void confirm(Host host) {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        host.run(3);
    }

    /** One request to the stand-in; the answer's body. */
    private static String send(String method, String url, String json, String token) throws Exception {
        return Session.call(method, url, token, json);
    }

    private static String token(Host host) {
        return SecurePrefsManager.Companion.getInstance(host.app()).getString("token");
    }

    private static String mine(Host host) {
        return SERVER + "a/" + SecurePrefsManager.Companion.getInstance(host.app()).getString("userId") + "/api/";
    }

    /** Another account, signed in at the stand-in with its code: {base, token, name}. */
    private static String[] otherAccount(String name) throws Exception {
        String phone = Session.newPhone();
        send("POST", SERVER + "api/v1/login/", "{\"country_code\":\"91\",\"phone\":\"" + phone + "\"}", null);
        String otp = "{\"country_code\":\"91\",\"phone\":\"" + phone + "\",\"otp\":\"" + Session.printedCode(phone) + "\"}";
        JsonObject login = JsonParser.parseString(send("POST", SERVER + "api/v1/login_otp/", otp, null)).getAsJsonObject();
        String base = SERVER + "a/" + login.get("user_id").getAsString() + "/api/";
        String token = "JWT " + login.get("token").getAsString();
        send("PUT", base + "v1/users/me/", "{\"name\":\"" + name + "\"}", token);
        return new String[] {base, token};
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawColor(Color.rgb(200, 160, 130));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The selfie of the basic registration (RegistrationTest walks it), sent as that screen sends
     * it: the picture to the upload stand-in with the KYC parameters, its address to api/v2/selfie.
     * Home then reads the finished selfie from users/me.
     */
    private static void selfieDone(Host host) throws Exception {
        JsonObject p = JsonParser.parseString(send("GET", SERVER + "api/v1/kyc_upload/", null, token(host))).getAsJsonObject();
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"key", p.get("key").getAsString()}, {"AWSAccessKeyId", p.get("AWSAccessKeyId").getAsString()},
                {"acl", p.get("acl").getAsString()}, {"success_action_status", "201"}, {"policy", p.get("policy").getAsString()},
                {"signature", p.get("signature").getAsString()}, {"Content-Type", "image/jpeg"}};
        for (String[] f : fields) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"selfie.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(jpeg(120, 160));
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(p.get("post_action").getAsString()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        assertEquals(201, c.getResponseCode());
        Matcher location = Pattern.compile("<Location>([^<]+)</Location>").matcher(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(location.find());
        send("POST", SERVER + "api/v2/selfie/", "{\"url\":\"" + location.group(1) + "\"}", token(host));
        UserProfileManager.Companion.getInstance().getUserProfile();
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        assertTrue(host.until(() -> "true".equals(prefs.getString("isSelfieCompleted")), 30));
    }

    /** Storage and camera were allowed before (the screens ask for them and then need a second tap). */
    private static void allowStorageAndCamera(Host host) {
        shadowOf(host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The first row of a list, tapped (the list is laid out as on a screen first). */
    private static void tapFirstRow(Host host, String listId) {
        RecyclerView list = (RecyclerView) host.find(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertTrue("the list " + listId + " is empty", list.getChildCount() > 0);
        list.getChildAt(0).performClick();
    }

    @Test
    public void aGalleryOrCameraPictureIsCroppedUploadedAndShownInTheFeed() throws Exception {
        Host host = buzz("Asha Rao");
        host.picture(new File("beach.jpg"));
        allowStorageAndCamera(host);
        // Until the selfie is done, the picture button opens nothing.
        host.click("newFeed");
        host.run(1);
        Dialog none = ShadowDialog.getLatestDialog();
        host.click("picture");
        host.run(1);
        assertEquals(NewBuzzCreationActivity.class, host.top().getClass());
        assertEquals("no camera or gallery sheet", none, ShadowDialog.getLatestDialog());
        host.back();
        selfieDone(host);

        host.click("newFeed");
        host.run(1);
        Activity creation = host.top();
        assertEquals(NewBuzzCreationActivity.class, creation.getClass());
        host.type("postContent", "At the beach");
        host.click("picture");
        host.run(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.gallery).performClick();
        host.run(2);
        Activity gallery = host.top();
        assertEquals(GalleryActivity.class, gallery.getClass());
        assertTrue(host.until(() -> ((RecyclerView) host.find("_gallery")).getAdapter().getItemCount() == 1, 20));
        tapFirstRow(host, "_gallery");
        assertTrue(host.until(() -> host.top() != gallery, 20));

        Activity editor = host.top();
        assertEquals(ImageEditorActivity.class, editor.getClass());
        // The user taps Done once the cropper shows the picture.
        assertTrue(host.until(() -> !((CropImageView) host.find("cropImageView")).getCropRect().isEmpty(), 20));
        host.click("done");
        assertTrue(host.until(() -> host.top() == creation, 20));
        assertEquals(View.VISIBLE, host.find("previewHolder").getVisibility());

        host.click("post");
        assertTrue(host.top() + " " + host.visibleTexts(), BuzzTest.feedShows(host, "At the beach"));
        JsonObject post = withText(JsonParser.parseString(send("GET", mine(host) + "v2/feed?page=1&page_size=10", null, token(host)))
                .getAsJsonObject().getAsJsonArray("results"), "At the beach");
        assertEquals("image", post.get("feedtype").getAsString());
        String url = post.get("url").getAsString();
        assertTrue(url, url.startsWith("https://uploads.example/s3/buzz-images/"));
        // The stored picture is the cropped JPEG the app sent, served back at its address.
        HttpURLConnection media = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, media.getResponseCode());
        assertTrue(media.getContentType(), media.getContentType().startsWith("image/"));
        assertTrue(media.getInputStream().readAllBytes().length > 0);

        // The picture in the feed opens full screen from its address.
        BuzzTest.tapInPost(host, "At the beach", R.id.imageView);
        host.run(2);
        assertEquals(viewMediaFullScreen.class, host.top().getClass());
        assertEquals(url, host.top().getIntent().getStringExtra("mediaUrl"));
        host.back();

        // My Buzz's picture album shows it.
        host.click("navigation_mybuzz");
        assertTrue(host.until(() -> {
            RecyclerView album = (RecyclerView) host.find("_rvGallery");
            album.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            album.layout(0, 0, 1080, album.getMeasuredHeight());
            return album.isShown() && album.getChildCount() == 1;
        }, 30));
        host.click("navigation_home");

        // A photo from the camera goes the same way.
        host.picture(new File("sunset.jpg"));
        host.click("newFeed");
        host.run(1);
        Activity second = host.top();
        host.type("postContent", "Sunset");
        host.click("picture");
        host.run(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        assertTrue(host.until(() -> host.top() instanceof ImageEditorActivity, 20));
        // The user taps Done once the cropper shows the picture.
        assertTrue(host.until(() -> !((CropImageView) host.find("cropImageView")).getCropRect().isEmpty(), 20));
        host.click("done");
        assertTrue(host.until(() -> host.top() == second, 20));
        host.click("post");
        assertTrue(BuzzTest.feedShows(host, "Sunset"));
        post = withText(JsonParser.parseString(send("GET", mine(host) + "v2/feed?page=1&page_size=10", null, token(host)))
                .getAsJsonObject().getAsJsonArray("results"), "Sunset");
        assertEquals("image", post.get("feedtype").getAsString());
        assertTrue(post.get("url").getAsString().startsWith("https://uploads.example/s3/buzz-images/"));
        assertNotEquals(url, post.get("url").getAsString());
    }

    @Test
    public void anotherAccountsPostsAreDislikedReportedAndTheirAuthorAskedToConnectThenBlocked() throws Exception {
        String[] bob = otherAccount("Bob Mehta");
        send("POST", bob[0] + "v2/feed/", "{\"url\":\"\",\"text\":\"News from Bob\",\"posttype\":\"public\"}", bob[1]);
        send("POST", bob[0] + "v2/feed/", "{\"url\":\"\",\"text\":\"Bob asks for opinions\",\"posttype\":\"public\"}", bob[1]);

        Host asha = buzz("Asha Rao");
        assertTrue(asha.until(() -> asha.visibleTexts().contains("[text] Bob asks for opinions"), 30));
        assertEquals("Bob Mehta", BuzzTest.inPost(asha, "Bob asks for opinions", R.id.name));
        BuzzTest.tapInPost(asha, "Bob asks for opinions", R.id.dislikeHolder);
        assertTrue(asha.until(() -> "1".equals(BuzzTest.inPost(asha, "Bob asks for opinions", R.id.dislikeCount)), 30));
        assertEquals(1, withText(bobsPosts(bob), "Bob asks for opinions").get("dislikes").getAsInt());

        // A stranger's post: no request to approve or resend.
        java.util.List<String> strangers = new java.util.ArrayList<>();
        for (int title : new int[] {R.string.feed_menu_hide, R.string.feed_menu_report, R.string.feed_menu_share_in_chat,
                R.string.feed_menu_connect, R.string.feed_menu_disconnect, R.string.feed_menu_block}) {
            strangers.add(asha.app().getString(title));
        }
        assertEquals(strangers, offered(asha, "Bob asks for opinions"));
        // Disconnect there: no connection to end; the app stays on the feed with the post.
        menu(asha, "Bob asks for opinions", R.string.feed_menu_disconnect);
        asha.run(2);
        assertTrue(asha.visibleTexts().contains("[text] Bob asks for opinions"));
        menu(asha, "Bob asks for opinions", R.string.feed_menu_report);
        confirm(asha);
        assertTrue(asha.until(() -> !asha.visibleTexts().contains("[text] Bob asks for opinions"), 30));
        assertFalse(send("GET", mine(asha) + "v2/feed?page=1&page_size=10", null, token(asha)).contains("Bob asks for opinions"));
        assertEquals("Bob still sees his post", "Bob asks for opinions", withText(bobsPosts(bob), "Bob asks for opinions").get("text").getAsString());

        // Bob's other post: Asha asks him to connect; the request waits for Bob.
        menu(asha, "News from Bob", R.string.feed_menu_connect);
        assertTrue(asha.until(() -> requestsFor(bob).toString().contains("\"name\":\"Asha Rao\""), 30));
        assertTrue("a sent request is not offered again", asha.until(() -> !offers(asha, "News from Bob", R.string.feed_menu_connect), 30));

        // Bob accepts; Asha, back on Buzz, disconnects from his post.
        String request = requestsFor(bob).get(0).getAsJsonObject().get("id").getAsString();
        send("POST", bob[0] + "v1/get_connections/", "{\"id\":" + request + ",\"status\":2}", bob[1]);
        asha.click("navigation_mybuzz");
        asha.click("navigation_home");
        assertTrue(asha.until(() -> asha.visibleTexts().contains("[text] News from Bob"), 30));
        assertTrue(connectionsOf(bob).contains("Asha Rao"));
        menu(asha, "News from Bob", R.string.feed_menu_disconnect);
        assertTrue("the connection ended", asha.until(() -> !connectionsOf(bob).contains("Asha Rao"), 30));

        menu(asha, "News from Bob", R.string.feed_menu_block);
        confirm(asha);
        assertTrue(asha.until(() -> !asha.visibleTexts().contains("[text] News from Bob"), 30));
        assertEquals("the block replaced the request", 0, requestsFor(bob).size());
    }

    /** The post with this text among a feed page's (other accounts' public posts are there too, some posted meanwhile). */
    private static JsonObject withText(JsonArray posts, String text) {
        for (int i = 0; i < posts.size(); i++) {
            if (text.equals(posts.get(i).getAsJsonObject().get("text").getAsString())) {
                return posts.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError("no post '" + text + "' in " + posts);
    }

    private static JsonArray bobsPosts(String[] bob) throws Exception {
        return JsonParser.parseString(send("GET", bob[0] + "v2/feed?page=1&page_size=10", null, bob[1])).getAsJsonObject().getAsJsonArray("results");
    }

    /** This account's connections. */
    private static String connectionsOf(String[] account) {
        try {
            return send("GET", account[0] + "v1/connections/", null, account[1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The connection requests waiting for this account's answer. */
    private static JsonArray requestsFor(String[] account) {
        try {
            return JsonParser.parseString(send("GET", account[0] + "v1/get_connections/", null, account[1])).getAsJsonArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
