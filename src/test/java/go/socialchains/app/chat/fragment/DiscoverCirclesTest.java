/*
 * Drives the chat home's Discover page on a Robolectric host against the server. One account made
 * over REST creates three circles, and a second account signs in on the app and searches for them.
 * The test then checks which rows are listed, that the circle created with circle type 3 opens a
 * verification dialog instead of a membership, and that joining opens the chat and adds the circle
 * to the circle tab. It ends by checking that leaving removes the membership at the server. The
 * helpers find the Discover list by walking every fragment manager under the top activity, and
 * read membership back through CircleListTest.Account.
 */
package go.socialchains.app.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import go.socialchains.app.R;
import go.socialchains.app.chat.activity.ConversationActivity;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;

/**
 * Job 5.4, the Discover page of the chat home (DiscoverFragment): another account's public circle
 * is found by the home search, joined (the member is added at the server and the circle opens and
 * joins the circle tab) and left again; a circle for fully verified users asks a basic user to
 * verify instead of joining.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverCirclesTest {

    /**
     * Runs once, before any test in this class.
     */
    @BeforeClass
    public static void device() {
        Device.install();
    }

    /** The Discover page's row that shows this circle name, or null. */
    static View discoverRow(Host host, String name) {
        RecyclerView list = discoverList(host);
        // When discoverList finds no page it returns null, and the null check in the loop guard
        // then makes this return null instead of throwing, so the lookup can be polled by
        // host.until before the page exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // The whole name must match: "Gambit openings" does not match a row that shows "Gambit
            // openings club".
            TextView t = list.getChildAt(i).findViewById(R.id.tvCircleName);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static RecyclerView discoverList(Host host) {
        // This needs a FragmentActivity on top, and any other activity makes the cast throw; the
        // first DiscoverFragment that has a view wins.
        for (Fragment f : fragments(((FragmentActivity) host.top()).getSupportFragmentManager())) {
            if (f instanceof DiscoverFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.rvList);
            }
        }
        return null;
    }

    /**
     * Collects fragments depth first, each one before its children, so a DiscoverFragment held in
     * any child manager is reached.
     */
    static java.util.List<Fragment> fragments(FragmentManager fm) {
        java.util.List<Fragment> out = new java.util.ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            out.add(f);
            out.addAll(fragments(f.getChildFragmentManager()));
        }
        return out;
    }

    static String button(Host host, String name) {
        // Throws NullPointerException when no row shows the name, so callers first make sure the
        // row is there.
        return ((TextView) discoverRow(host, name).findViewById(R.id.tvJoinLeaveButton)).getText().toString();
    }

    static boolean shows(View v, String text) {
        // This is a substring test, searched depth first through every descendant.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Because circles() ends every name with ';', appending ';' keeps a shorter name from
     * matching: "Gambit" alone does not match "Gambit openings;". The checked exception is
     * rethrown unchecked so that the call fits inside host.until lambdas.
     */
    static boolean member(CircleListTest.Account a, String circle) {
        try {
            return a.circles().contains(circle + ";");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aPublicCircleIsFoundJoinedAndLeft() throws Exception {
        CircleListTest.Account asha = CircleListTest.Account.signIn("Asha Rao");
        // The three circles differ only in privacy and type: "1"/2, "1"/3 and "2"/2. The search
        // "gambit" fits all three names, and the test expects the "2" circle to be absent.
        asha.createCircle("Gambit openings", "1", 2);
        asha.createCircle("Gambit masters league", "1", 3);
        asha.createCircle("Gambit family games", "2", 2);

        Host host = new Host();
        Session.signInRegistered(host, "Bala Iyer");
        // Reads the app's stored token and user id, so the REST checks below run as the user
        // signed in on the app; phone and jid stay null.
        CircleListTest.Account bala = CircleListTest.Account.of(host);
        // Page 2 is Discover.
        CircleListTest.chatPage(host, 2);
        host.type("_searchView", "gambit");
        assertTrue("the search finds the public circle: " + host.visibleTexts(),
                host.until(() -> discoverRow(host, "Gambit openings") != null, 60));
        assertEquals("JOIN", button(host, "Gambit openings"));
        assertEquals("Arts", ((TextView) discoverRow(host, "Gambit openings").findViewById(R.id.tvCircleDescription)).getText().toString());
        // Only the creator is a member so far, and the count is expected with two digits.
        assertEquals("01 Members", ((TextView) discoverRow(host, "Gambit openings").findViewById(R.id.tvTotalMemberCount)).getText().toString());
        assertNotNull(discoverRow(host, "Gambit masters league"));
        assertEquals("a private circle is not listed", null, discoverRow(host, "Gambit family games"));

        // A circle for fully verified users: a basic user is asked to verify, and not joined.
        discoverRow(host, "Gambit masters league").findViewById(R.id.tvJoinLeaveButton).performClick();
        // Lets the click's work finish before the latest dialog is read.
        host.run(2);
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify.isShowing());
        assertTrue(shows(verify.getWindow().getDecorView(), host.app().getString(R.string.limitedUserAccessMsg)));
        assertFalse(member(bala, "Gambit masters league"));
        verify.dismiss();
        host.run(0.5);

        discoverRow(host, "Gambit openings").findViewById(R.id.tvJoinLeaveButton).performClick();
        // Polls for up to 60 host steps, because the join completes at the server before the chat
        // opens.
        assertTrue("the joined circle opens", host.until(() -> host.top() instanceof ConversationActivity, 60));
        assertEquals(host.app().getString(R.string.msg_joined_circle), ShadowToast.getTextOfLatestToast());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[title] Gambit openings"));
        assertTrue("Bala is a member at the server", member(bala, "Gambit openings"));

        host.back();
        host.run(1);
        // Page 1 is the circle tab.
        CircleListTest.chatPage(host, 1);
        assertTrue("the circle tab lists it", host.until(() -> CircleListTest.circleRow(host, "Gambit openings") != null, 20));

        CircleListTest.chatPage(host, 2);
        // Back from the chat, the page may list circles without the query (a recreated page holds
        // the query back while it is hidden), so the user searches again.
        host.type("_searchView", "");
        host.type("_searchView", "gambit");
        assertTrue("the Discover page shows it as joined once it has loaded again", host.until(
                () -> discoverRow(host, "Gambit openings") != null && "LEAVE".equals(button(host, "Gambit openings")), 30));
        // Leaving asks for confirmation, and CircleListTest.confirm taps the action on the latest
        // dialog.
        discoverRow(host, "Gambit openings").findViewById(R.id.tvJoinLeaveButton).performClick();
        host.run(1);
        CircleListTest.confirm(host);
        // The server is polled because the leave request completes after the dialog closes.
        assertTrue("Bala left the circle at the server", host.until(() -> !member(bala, "Gambit openings"), 30));
    }
}
