/*
 * Exercises the Buzz feed under Home against the server, checking both the screens and the
 * server's answers or its request log. buzz() signs in a fresh account and opens Home, and post()
 * makes a post through the new-post screen. postRow, inPost and tapInPost find a post's row by its
 * text, since other accounts' public posts may appear in the same feed. restLog reads the file
 * where the server logs requests; other classes append to it at the same time, so tests count its
 * lines first and inspect only later ones. The last three tests call FeedUtil directly on bare
 * TextViews.
 */
package go.socialchains.app.views.homeScreen.newUI.ui.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import go.socialchains.app.R;
import go.socialchains.app.cache.UserProfileManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.viewFeeds.FeedsItem;
import go.socialchains.app.views.buzz.NewBuzzCreationActivity;
import go.socialchains.app.views.commentScreen.CommentScreenActivity;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.homeScreen.newUI.ui.feeds.buzz.UserBuzzScreen;
import go.socialchains.app.views.viewMediaFullScreen.viewMediaFullScreen;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Jobs 2.1 to 2.10 and 6.10 (the Buzz feed under Home) against the REST stand-in
 * (stubs/server/rest_feed.py): each test signs in a new account and goes from Home's Buzz tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BuzzTest {

    /**
     * Sets the device up once for the class, before any Host is made.
     */
    @BeforeClass
    public static void device() {
        Device.install();
    }

    /** Home, then the Buzz tab. */
    private static Host buzz(String name) throws Exception {
        // A new Host per call, so each test runs as a newly signed-in account.
        Host host = new Host();
        Session.signInRegistered(host, name);
        // run(3) after the tab tap gives the feed's first page time to load.
        host.click("navigation_home");
        host.run(3);
        return host;
    }

    /** The new-post screen from the feed's button: type, Post, and let the worker post it. */
    private static void post(Host host, String text) {
        // newFeed is the feed's button that opens the new-post screen.
        host.click("newFeed");
        host.run(1);
        host.type("postContent", text);
        host.click("post");
        // The assertion sits in the helper, so a post that never appears fails the calling test at
        // this point.
        assertTrue(feedShows(host, text));
    }

    /** Whether Home comes to show the post with this text once its upload is done. */
    static boolean feedShows(Host host, String text) {
        // Both parts matter: the top activity back at Home means the new-post screen has closed,
        // and the text row means the upload finished.
        return host.until(() -> host.top() instanceof HomeActivity && host.visibleTexts().contains("[text] " + text), 60);
    }

    /** The first (top) view with this id on the screen. */
    private static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * The feed's row of the post with this text. Other accounts' public posts, some posted by
     * classes that run at the same time, may stand above it.
     */
    static View postRow(Host host, String text) {
        // Only the list's laid-out children are searched, so the post must be within the rows
        // currently bound.
        RecyclerView list = (RecyclerView) host.find("_rvFeeds");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.text);
            // isShown skips rows whose text view is hidden. contentEquals compares against the
            // CharSequence without converting it to a String first.
            if (t != null && t.isShown() && text.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        // When no row matches, the error lists everything visible so the failure can be read.
        throw new AssertionError("no post '" + text + "' in " + host.visibleTexts());
    }

    /** What a view of the post with this text shows. */
    static String inPost(Host host, String text, int id) {
        return ((TextView) postRow(host, text).findViewById(id)).getText().toString();
    }

    /** The user's tap on a view of the post with this text. */
    static void tapInPost(Host host, String text, int id) {
        // run(0.5) lets the click's work run before the caller looks at the screen.
        postRow(host, text).findViewById(id).performClick();
        host.run(0.5);
    }

    /** The ⋮ menu of the post with this text, and one of its items. */
    private static void menu(Host host, String post, int item) {
        // Taps the row's optionMenu view, which opens a popup; ShadowPopupMenu returns the latest
        // one.
        tapInPost(host, post, R.id.optionMenu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction returns false when no item has this id, which fails the
        // assertion.
        assertTrue(popup.getMenu().performIdentifierAction(item, 0));
        host.run(1);
    }

    /** OK on the confirmation dialog of a post action. */
    private static void confirm(Host host) {
        // The latest dialog shown is the one the menu action just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ok).performClick();
        host.run(3);
    }

    private static List<String> restLog() throws Exception {
        // The log path can be set with the stubs.log system property, and otherwise defaults to a
        // path relative to the working directory.
        return Files.readAllLines(Path.of(System.getProperty("stubs.log", "stubs/server/run/rest.log")));
    }

    /** The lines that the stand-in logged since the given count (read once: other test classes write to it meanwhile). */
    private static List<String> restLogSince(int before) throws Exception {
        // The file is read once and subList is taken on that copy, so lines written afterwards
        // cannot shift the slice. before must not exceed the current line count.
        List<String> all = restLog();
        return all.subList(before, all.size());
    }

    /** One request to the stand-in; the answer's body. */
    private static String send(String method, String url, String json, String token) throws Exception {
        // Session.call takes the token before the body, the reverse of this helper's order.
        return Session.call(method, url, token, json);
    }

    /** A request of the signed-in user to the stand-in, as the app would send it. */
    private static String call(Host host, String method, String path, String json) throws Exception {
        // The base ends at /api/, so callers add the version themselves (v2/feed/ and similar).
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        return Session.call(method, "https://go.exampleapp.example/a/" + prefs.getString("userId") + "/api/" + path, prefs.getString("token"), json);
    }

    @Test
    public void aTextPostForMyNetworkIsListedLikedAndCommented() throws Exception {
        // A new account posts, then sees the post listed under its name with 0 likes. A like tap
        // toggles the count to 1 and back to 0. A comment opens the comment screen and raises the
        // count to 1.
        Host host = buzz("Asha Rao");
        post(host, "Hello my network");
        assertEquals(HomeActivity.class, host.top().getClass());
        assertEquals("Asha Rao", inPost(host, "Hello my network", R.id.name));
        assertEquals("0", inPost(host, "Hello my network", R.id.likeCount));
        // A new account's settings show posts to "my network": the worker sent that privacy.
        assertTrue(call(host, "GET", "v2/feed/" + "?page=1&page_size=10", null).contains("\"posttype\": \"connections\""));

        tapInPost(host, "Hello my network", R.id.likeViewHolder);
        // The count changes after the server answers, so the test polls up to 20.
        assertTrue(host.until(() -> "1".equals(inPost(host, "Hello my network", R.id.likeCount)), 20));
        tapInPost(host, "Hello my network", R.id.likeViewHolder);
        assertTrue("a second tap takes the like back", host.until(() -> "0".equals(inPost(host, "Hello my network", R.id.likeCount)), 20));

        // commentHolder opens CommentScreenActivity. run(3) lets it start and load.
        tapInPost(host, "Hello my network", R.id.commentHolder);
        host.run(3);
        assertEquals(CommentScreenActivity.class, host.top().getClass());
        host.type("enterComment", "Nice one");
        host.click("postCommentButton");
        host.run(3);
        assertTrue(host.visibleTexts().contains("[comment] Nice one"));
        // commentText shows the post's comment count, which is 1 after this comment.
        assertEquals("1", text(host, "commentText"));
        host.back();
        host.run(1);
        assertEquals(HomeActivity.class, host.top().getClass());
    }

    @Test
    public void myPostCanBeEditedThenDeleted() throws Exception {
        Host host = buzz("Asha Rao");
        post(host, "First draft");
        // editPost opens the new-post screen again, filled with the current text.
        menu(host, "First draft", R.id.editPost);
        assertEquals(NewBuzzCreationActivity.class, host.top().getClass());
        assertEquals("First draft", text(host, "postContent"));
        host.type("postContent", "Second draft");
        host.click("post");
        // The edited text must reach the feed the same way a new post does.
        assertTrue(feedShows(host, "Second draft"));
        assertEquals(HomeActivity.class, host.top().getClass());

        // deletePost asks for confirmation first, and confirm taps OK.
        menu(host, "Second draft", R.id.deletePost);
        confirm(host);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(host.visibleTexts().contains("[text] Second draft"));
        // Besides the row vanishing, the account's album reports no posts left.
        assertTrue(call(host, "GET", "v2/feed_album/", null).contains("\"feed_count\": 0"));
    }

    @Test
    public void aPostIsSharedWithACommentAndTheShareTopsTheFeed() throws Exception {
        // Sharing opens the new-post screen with a shareContent field. The share shows as a new
        // post whose childText holds the original's text.
        Host host = buzz("Asha Rao");
        post(host, "Original thought");
        tapInPost(host, "Original thought", R.id.shareHolder);
        host.run(1);
        assertEquals(NewBuzzCreationActivity.class, host.top().getClass());
        host.type("shareContent", "Worth reading");
        host.click("post");
        assertTrue(feedShows(host, "Worth reading"));
        assertEquals(HomeActivity.class, host.top().getClass());
        assertEquals("Original thought", inPost(host, "Worth reading", R.id.childText));
    }

    @Test
    public void aPublicPostReachesOthersWhoCanHideIt() throws Exception {
        // Bob, another account, posts through the stand-in: one post for his network, one public.
        String phone = Session.newPhone();
        send("POST", "https://go.exampleapp.example/api/v1/login/", "{\"country_code\":\"91\",\"phone\":\"" + phone + "\"}", null);
        String otp = "{\"country_code\":\"91\",\"phone\":\"" + phone + "\",\"otp\":\"" + Session.printedCode(phone) + "\"}";
        JsonObject bob = JsonParser.parseString(send("POST", "https://go.exampleapp.example/api/v1/login_otp/", otp, null)).getAsJsonObject();
        String bobFeed = "https://go.exampleapp.example/a/" + bob.get("user_id").getAsString() + "/api/";
        // Requests as Bob send the token with a "JWT " prefix.
        String bobToken = "JWT " + bob.get("token").getAsString();
        send("PUT", bobFeed + "v1/users/me/", "{\"name\":\"Bob Mehta\"}", bobToken);
        send("POST", bobFeed + "v2/feed/", "{\"url\":\"\",\"text\":\"Only my network\",\"posttype\":\"connections\"}", bobToken);
        send("POST", bobFeed + "v2/feed/", "{\"url\":\"\",\"text\":\"Hello everyone\",\"posttype\":\"public\"}", bobToken);

        // Asha signs in only after Bob's posts exist, so her first page can contain them.
        Host asha = buzz("Asha Rao");
        List<String> seen = asha.visibleTexts();
        assertTrue(seen.toString(), seen.contains("[text] Hello everyone"));
        // Bob's network-only post must not reach Asha, who is not connected to him.
        assertFalse(seen.contains("[text] Only my network"));
        assertEquals("Bob Mehta", inPost(asha, "Hello everyone", R.id.name));

        menu(asha, "Hello everyone", R.id.hidePost);
        confirm(asha);
        assertFalse(asha.visibleTexts().contains("[text] Hello everyone"));
        // Hiding works on the server too: Asha's feed answer no longer contains the post.
        assertFalse(call(asha, "GET", "v2/feed?page=1&page_size=10", null).contains("Hello everyone"));

        // Asha's privacy setting (Settings) turns to "public": her new posts default to it.
        Session.put("user/settings/me", "{\"feeds_type_display\":0}", asha);
        UserProfileManager.Companion.getInstance().getPrivacySettings();
        asha.run(2);
        asha.click("newFeed");
        asha.run(1);
        assertEquals("public", text(asha, "selectedPrivacy"));
        asha.type("postContent", "Hello Bob");
        asha.click("post");
        assertTrue(asha.until(() -> asha.visibleTexts().contains("[text] Hello Bob"), 60));
        // Bob fetches his own feed with his token; a public post of Asha's must appear there.
        String bobSees = send("GET", bobFeed + "v2/feed?page=1&page_size=10", null, bobToken);
        assertTrue(bobSees, bobSees.contains("Hello Bob"));
    }

    @Test
    public void anEmptyPostIsNotSent() throws Exception {
        Host host = buzz("Asha Rao");
        // The line count is taken before the screen opens, so only requests from this test onward
        // are inspected.
        int before = restLog().size();
        host.click("newFeed");
        host.run(1);
        // Spaces only: the screen must stay open and send nothing.
        host.type("postContent", "   ");
        host.click("post");
        host.run(3);
        assertEquals(NewBuzzCreationActivity.class, host.top().getClass());
        // Any POST to this account's feed path since the count would mean the blank post was sent.
        String mine = "POST /a/" + SecurePrefsManager.Companion.getInstance(host.app()).getString("userId") + "/api/v2/feed/";
        for (String line : restLogSince(before)) {
            assertFalse(line, line.contains(mine));
        }
    }

    @Test
    public void theFeedPagesToItsEnd() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // Twelve posts are made through the API before Home is opened, so they are on the server
        // at the first load.
        for (int i = 1; i <= 12; i++) {
            call(host, "POST", "v2/feed/", "{\"created_by\":null,\"url\":\"\",\"text\":\"Post " + i + "\",\"group\":null,\"posttype\":\"connections\"}");
        }
        // Public posts of other tests' accounts are in this feed too, so it has two pages or more.
        int before = restLog().size();
        String pages = "/a/" + SecurePrefsManager.Companion.getInstance(host.app()).getString("userId") + "/api/v2/feed?page=";
        host.click("navigation_home");
        RecyclerView list = (RecyclerView) host.find("_rvFeeds");
        BuzzAdapter adapter = (BuzzAdapter) list.getAdapter();
        // 10 is the page size the app requests.
        assertTrue(host.until(() -> adapter.getItemCount() >= 10, 30));
        assertTrue(host.visibleTexts().contains("[text] Post 12"));
        // The user scrolls down until the list ends: the page past the last is refused.
        for (int i = 0; i < 30 && restLogSince(before).stream().noneMatch(l -> l.contains(pages) && l.contains(" 404 ")); i++) {
            list.scrollToPosition(adapter.getItemCount() - 1);
            host.run(1);
        }
        host.run(2);
        // One more scroll after the end must not add rows or load anything new.
        int listed = adapter.getItemCount();
        list.scrollToPosition(listed - 1);
        host.run(3);
        assertEquals("the page past the last ends the list", listed, adapter.getItemCount());
        // Page 2 must have been served with 200, which proves paging ran at least once.
        assertTrue(restLogSince(before).stream().anyMatch(l -> l.contains(pages + "2&page_size=10") && l.contains(" 200 ")));
        // Other classes' accounts may post while the pages come; their posts are newer than the first
        // page's top and only shift the later pages. The list holds every post up to that top.
        Set<Integer> shown = new TreeSet<>();
        for (FeedsItem item : adapter.getCurrentList()) {
            shown.add(item.getId());
        }
        int top = adapter.getCurrentList().get(0).getId();
        Set<Integer> served = new TreeSet<>();
        for (JsonElement post : JsonParser.parseString(call(host, "GET", "v2/feed?page=1&page_size=1000", null))
                .getAsJsonObject().getAsJsonArray("results")) {
            int id = post.getAsJsonObject().get("id").getAsInt();
            if (id <= top) {
                served.add(id);
            }
        }
        // At least this account's 12 posts must be among them.
        assertTrue(served.size() + " posts", served.size() >= 12);
        assertEquals(served, shown);
    }

    @Test
    public void oneUsersPostsAndMyBuzzCounts() throws Exception {
        Host host = buzz("Asha Rao");
        post(host, "Mine to count");
        String uid = SecurePrefsManager.Companion.getInstance(host.app()).getString("userId");

        // navigation_mybuzz is the account's own posts tab; a new account that posted once shows a
        // count of 1.
        host.click("navigation_mybuzz");
        host.run(3);
        assertEquals("1", text(host, "postCount"));

        // user_id goes as an int extra, so the saved text id is parsed first.
        Intent user = new Intent(host.app(), UserBuzzScreen.class)
                .putExtra("user_id", Integer.parseInt(uid)).putExtra("user_name", "Asha Rao");
        host.top().startActivity(user);
        host.run(3);
        assertEquals(UserBuzzScreen.class, host.top().getClass());
        assertEquals("Asha Rao", text(host, "title"));
        assertEquals("Mine to count", text(host, "text"));
        // The screen must have asked for that user's posts, first page.
        assertTrue(restLog().stream().anyMatch(l -> l.contains("/api/v2/feed/" + uid + "/posts/?page=1")));
    }

    @Test
    public void anImageOpensFullScreen() throws Exception {
        Host host = buzz("Asha Rao");
        // An 8 by 8 PNG is written to the cache and passed by path, so the image loads without the
        // network.
        File png = new File(host.app().getCacheDir(), "photo.png");
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent media = new Intent(host.app(), viewMediaFullScreen.class)
                .putExtra("flag", "Image").putExtra("mediaUrl", png.getAbsolutePath());
        host.top().startActivity(media);
        host.run(3);
        assertEquals(viewMediaFullScreen.class, host.top().getClass());
        // In image mode the video view stays INVISIBLE (not GONE), and the image view receives a
        // drawable.
        assertEquals(View.INVISIBLE, host.find("videoFullScreen").getVisibility());
        assertNotNull(((ImageView) host.find("imageFullScreen")).getDrawable());
    }

    @Test
    public void feedDatesReadTheDayOfTheServersTimestamp() {
        TextView date = new TextView(RuntimeEnvironment.getApplication());
        // A server timestamp becomes month, day with zero padding, a comma with no space, then the
        // year.
        FeedUtil.INSTANCE.bindFeedDate("2021-03-05T10:15:00.000000Z", date);
        assertEquals("Mar 05,2021", date.getText().toString());
        FeedUtil.INSTANCE.bindFeedDate("yesterday", date);
        // Text that does not parse as a timestamp is shown unchanged.
        assertEquals("what does not parse is shown as sent", "yesterday", date.getText().toString());
    }

    @Test
    public void readMoreShowsForLongOrManyLineTextAndToggles() {
        TextView readMore = new TextView(RuntimeEnvironment.getApplication());
        TextView body = new TextView(RuntimeEnvironment.getApplication());
        // Three lines keep Read More hidden and four show it. By length, 175 characters keep it
        // hidden and 176 show it.
        FeedUtil.INSTANCE.handleReadMore(readMore, "a\nb\nc");
        assertEquals(View.GONE, readMore.getVisibility());
        FeedUtil.INSTANCE.handleReadMore(readMore, "a\nb\nc\nd");
        assertEquals(View.VISIBLE, readMore.getVisibility());
        FeedUtil.INSTANCE.handleReadMore(readMore, "x".repeat(175));
        assertEquals(View.GONE, readMore.getVisibility());
        FeedUtil.INSTANCE.handleReadMore(readMore, "x".repeat(176));
        assertEquals(View.VISIBLE, readMore.getVisibility());

        // The toggle reads the label's current text. From "Read More" it switches to "Read Less"
        // and lifts the body's line limit to Integer.MAX_VALUE; a second call restores "Read More"
        // and a 3-line limit.
        readMore.setText("Read More");
        FeedUtil.INSTANCE.handleReadMoreLess(readMore, body);
        assertEquals("Read Less", readMore.getText().toString());
        assertEquals(Integer.MAX_VALUE, body.getMaxLines());
        FeedUtil.INSTANCE.handleReadMoreLess(readMore, body);
        assertEquals("Read More", readMore.getText().toString());
        assertEquals(3, body.getMaxLines());

        // Whitespace-only text sets the body view to GONE.
        FeedUtil.INSTANCE.setFeedsText(" \n ", body);
        assertEquals("blank text hides the text view", View.GONE, body.getVisibility());
    }
}
