package go.socialchains.app.views.newPostScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;


import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import go.socialchains.app.cache.UserProfileManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.viewFeeds.FeedsItem;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.BuzzTest;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.newPostPreviewScreen.newPostPreviewScreen;
import go.socialchains.app.views.postPrivacy.PostPrivacyActivity;
import go.socialchains.app.views.sharePostPreviewScreen.SharePostPreviewScreen;

/**
 * The older post screens of area 2, which stand beside NewBuzzCreationActivity (BuzzTest): the
 * text composer (newPostScreen), the media preview (newPostPreviewScreen) and the share preview
 * (SharePostPreviewScreen), against the REST stand-in (stubs/server/rest_feed.py). No live screen
 * opens them, so each starts from the intent that its caller in the app builds.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyPostScreensTest {

    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @BeforeClass
    public static void device() {
        // Runs once for the class, before any test builds a Host.
        Device.install();
    }

    @Test
    public void theOlderComposerPostsTextOnlyOnceTheSelfieIsDone() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // As ApplicationNavigation.createNewPost(context, TEXT, text) opens it.
        compose(host, "Hello from the older composer");
        assertEquals("Hello from the older composer", ((TextView) host.find("shareThoughts")).getText().toString());
        host.click("postButton");
        // Gives the tap time to send a request, if it were going to, so the zero count below means
        // nothing was sent rather than nothing yet.
        host.run(3);
        // Posting waits for the selfie of the registration: nothing is sent.
        assertEquals(newPostScreen.class, host.top().getClass());
        assertEquals(0, myPosts(host).size());

        // The selfie flag is set on the server, and then the profile is fetched again; until polls
        // for up to 60 for the isSelfieCompleted pref to read "true".
        Session.put("users/me", "{\"selfie\":true}", host);
        UserProfileManager.Companion.getInstance().getUserProfile();
        host.until(() -> "true".equals(prefs(host).getString("isSelfieCompleted")), 60);
        // The first composer is still open; it is left with back and a new one is composed, so the
        // second tap starts from a newly opened screen.
        host.back();
        compose(host, "Hello from the older composer");
        host.click("postButton");
        assertEquals("Sharing post", ShadowToast.getTextOfLatestToast());
        // until returns whether the condition came true within the limit, so a post that never
        // arrives fails here instead of at get(0).
        assertTrue(host.until(() -> myPosts(host).size() == 1, 60));
        JsonObject post = myPosts(host).get(0).getAsJsonObject();
        assertEquals("Hello from the older composer", post.get("text").getAsString());
        assertEquals("text", post.get("feedtype").getAsString());
    }

    @Test
    public void theOlderPreviewPostsAPictureWithItsText() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // The picture goes into the app's external cache; mkdirs creates that folder if it is
        // absent, so the write cannot fail for lack of it.
        File picture = new File(host.app().getExternalCacheDir(), "beach.png");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), Base64.getDecoder().decode(PNG));
        // As newPostScreen.openPostPreview(path) opens it for a picked picture.
        host.app().startActivity(new Intent(host.app(), newPostPreviewScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("ImageUri", picture.getPath()).putExtra("flag", "newPost").putExtra("textContent", "At the beach"));
        host.run(2);
        assertEquals(newPostPreviewScreen.class, host.top().getClass());
        assertEquals("At the beach", ((TextView) host.find("editText")).getText().toString());
        // The view that the screen names by number, beside postSettings, opens the privacy choice.
        host.click("choosePostPrivacy");
        // Back must return to the same preview, because postButton is looked up on the top screen.
        assertEquals(PostPrivacyActivity.class, host.top().getClass());
        host.back();
        assertEquals(newPostPreviewScreen.class, host.top().getClass());
        host.click("postButton");
        assertEquals("Uploading to Buzz", ShadowToast.getTextOfLatestToast());

        assertTrue(host.until(() -> myPosts(host).size() == 1, 60));
        JsonObject post = myPosts(host).get(0).getAsJsonObject();
        assertEquals("At the beach", post.get("text").getAsString());
        assertEquals("image", post.get("feedtype").getAsString());
        // The uploaded picture is served back at the post's address.
        String url = post.get("url").getAsString();
        // The URL doubles as the failure message; get passes a null token for the fetch.
        assertTrue(url, url.startsWith("https://"));
        assertTrue(url, get(url, null).length > 0);
    }

    @Test
    public void theOlderSharePreviewSharesAPostWithAComment() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // The original is created through the API rather than a screen; its empty url and
        // "connections" posttype are what the check for "My Network" below relies on.
        api(host, "POST", "v2/feed/", "{\"url\":\"\",\"text\":\"Original words\",\"posttype\":\"connections\"}");
        // As the only post so far, index 0 is the original; it is parsed into FeedsItem so that it
        // can travel as the "data" extra.
        FeedsItem original = new Gson().fromJson(myPosts(host).get(0), FeedsItem.class);

        host.app().startActivity(new Intent(host.app(), SharePostPreviewScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("data", original));
        host.run(2);
        assertEquals(SharePostPreviewScreen.class, host.top().getClass());
        // visibleTexts entries read "[viewId] text"; the whole list is the failure message.
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[childText] Original words"));
        assertTrue(host.visibleTexts().contains("[selectedPrivacy] My Network"));
        host.type("editText", "Worth reading");
        host.click("shareButton");
        assertTrue(host.until(() -> myPosts(host).size() == 2, 60));

        // The feed is newest first, so index 0 is the share; it keeps the original's words in text
        // and the comment in sharedtext.
        JsonObject share = myPosts(host).get(0).getAsJsonObject();
        assertEquals("Worth reading", share.get("sharedtext").getAsString());
        assertEquals("Original words", share.get("text").getAsString());
        // The share screen must close itself once the share is done.
        assertTrue(host.until(() -> !(host.top() instanceof SharePostPreviewScreen), 30));
    }

    // --- helpers ----------------------------------------------------------------------------

    private static void compose(Host host, String text) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from another activity.
        host.app().startActivity(new Intent(host.app(), newPostScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(newPostScreen.PARAM_TYPE, newPostScreen.TYPE.TEXT).putExtra(Intent.EXTRA_TEXT, text));
        host.run(2);
        assertEquals(newPostScreen.class, host.top().getClass());
    }

    private static SecurePrefsManager prefs(Host host) {
        return SecurePrefsManager.Companion.getInstance(host.app());
    }

    /** My own posts on the stand-in, newest first. */
    private static JsonArray myPosts(Host host) {
        try {
            // One page of 10 is enough, since these tests create at most two posts per account.
            String body = new String(api(host, "GET", "v2/feed/?feed_type=Self&page=1&page_size=10", null), StandardCharsets.UTF_8);
            return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("results");
        } catch (Exception e) {
            // Checked failures are rethrown unchecked, so callers, including the lambdas given to
            // until, need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** A request of the signed-in account to the stand-in, with its token. */
    private static byte[] api(Host host, String method, String path, String json) throws Exception {
        // userId and token are read from prefs on each call, so every request uses whichever
        // account signed in last.
        String url = "https://go.exampleapp.example/a/" + prefs(host).getString("userId") + "/api/" + path;
        return send(method, url, json, prefs(host).getString("token"));
    }

    private static byte[] get(String url, String token) throws Exception {
        return send("GET", url, null, token);
    }

    /**
     * get and api both end here, so every request of these tests goes through Session.send with
     * the same argument order.
     */
    private static byte[] send(String method, String url, String json, String token) throws Exception {
        return Session.send(method, url, token, json);
    }
}
