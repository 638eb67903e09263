/*
 * Drives the account screens of a signed-in user against the local REST server and checks each
 * outcome twice: on screen, and on the server, either by direct calls with the saved token (call,
 * userId) or by scanning the server's request log (log, count, lastMatch). The app's network work
 * finishes asynchronously, so waits go through host.until on the foreground activity or on log
 * counts. A count taken before an action and compared after it proves that a request was answered
 * even when the screen does not change.
 */
package go.socialchains.app.views.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import go.socialchains.app.R;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.Splashscreen;
import go.socialchains.app.views.TermsAndPrivacyScreen;
import go.socialchains.app.views.emailVerificationScreen.emailVerificationScreen;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber;
import go.socialchains.app.views.updatephone.UpdatePhoneNumber;
import go.socialchains.app.views.verifyPhoneScreen.verifyPhoneScreen;
import go.socialchains.app.views.webotp.webOtpScreen;

/**
 * Jobs 1.10 to 1.14 against the REST stand-in: change the phone number through the code screen,
 * verify the e-mail address from its link, the legal pages, the web-login code, log out, and the
 * forced-update prompt; then the code screen's timer and resend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /** The signed-in user's home menu sheet (the toolbar's menu action). */
    private static Dialog openMenu(Host host) {
        // Fires the toolbar action on the top activity. After run(1) the latest dialog is taken as
        // the sheet, so no other dialog may open in between.
        shadowOf(host.top()).clickMenuItem(R.id._actionMenu);
        host.run(1);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewNumberIsTakenOverAfterItsCode() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        openMenu(host).findViewById(R.id.llUpdatePhoneNumber).performClick();
        host.run(1);
        assertEquals(UpdatePhoneNumber.class, host.top().getClass());

        // A two-digit number is refused on the device with a toast, before any request is sent.
        host.type("mobileNumberInput", "12");
        host.click("btnNext");
        assertEquals("Invalid phone number", ShadowToast.getTextOfLatestToast());

        String newPhone = Session.newPhone();
        host.type("mobileNumberInput", newPhone);
        host.click("btnNext");
        // The pattern matches a log line holding the new number, a colon, a six-digit code and a
        // space. Pattern.quote keeps any regex characters in the number literal. The code is typed
        // only after it shows up in the log.
        assertTrue(host.until(() -> host.top() instanceof verifyPhoneScreen && count(Pattern.quote(newPhone) + ": \\d{6} ") > 0, 30));
        assertEquals(verifyPhoneScreen.class, host.top().getClass());
        host.type("verificationCode", Session.printedCode(newPhone));
        host.click("btnSubmit");
        assertTrue(host.until(() -> host.top() instanceof HomeActivity, 30));
        assertEquals(HomeActivity.class, host.top().getClass());
        // Checked both in local prefs and in the server's profile, so a change that reaches only
        // one side fails.
        assertEquals(newPhone, new PrefManager(host.app()).getString("phoneNo"));
        // The profile JSON is matched as text with a space after each colon, so this depends on
        // how the server formats its answer.
        assertTrue(call(host, "GET", "a/" + userId(host) + "/api/v1/users/me/", null).contains("\"phone\": \"" + newPhone + "\""));
    }

    @Test
    public void theMailedLinkVerifiesTheAddressOnce() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // The address is set on the profile first, so the resend request has somewhere to send the
        // mail.
        Session.put("users/me", "{\"email\":\"asha.rao@example.org\"}", host);
        call(host, "GET", "api/v1/resend_email/", null);
        // lastMatch keeps the last matching line, so the newest mailed link wins over older mails
        // to the same address left in the log.
        String link = lastMatch("MAIL to asha.rao@example.org: verify your address at (\\S+)");

        Host device = new Host();
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required. ACTION_VIEW
        // aimed at Splashscreen mirrors how the launcher hands over a link.
        device.app().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link), device.app(), Splashscreen.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(device.until(() -> device.top() instanceof emailVerificationScreen
                && device.visibleTexts().contains("[msg] " + device.app().getString(R.string.verification_email_msg_success)), 30));
        assertEquals(emailVerificationScreen.class, device.top().getClass());
        assertTrue(device.visibleTexts().toString(), device.visibleTexts().contains("[msg] " + device.app().getString(R.string.verification_email_msg_success)));
        assertTrue(call(host, "GET", "a/" + userId(host) + "/api/v1/users/me/", null).contains("\"email_verified\": true"));

        // The same link a second time: the key is used up. Refused, the screen keeps its text: wait for the answer.
        String verify = Pattern.quote("\"POST /api/v1/verify_email/ HTTP");
        // The refused screen keeps its earlier text, so the screen alone cannot tell a refusal
        // from an answer that has not arrived. The POST count before reopening marks when the
        // server has answered.
        int answered = count(verify);
        device.app().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link), device.app(), emailVerificationScreen.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(device.until(() -> count(verify) > answered, 30));
        // Gives the answer time to reach the screen after the server has logged the request.
        device.run(1);
        assertFalse(device.visibleTexts().contains("[msg] " + device.app().getString(R.string.verification_email_msg_success)));
    }

    @Test
    public void theLegalPageOfTheFlagIsShown() throws Exception {
        Host host = new Host();
        // Flag 2 selects the privacy policy, as the title and document URL asserted below confirm.
        host.app().startActivity(new Intent(host.app(), TermsAndPrivacyScreen.class).putExtra("flag", 2)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(1);
        assertTrue(host.visibleTexts().contains("[title] " + host.app().getString(R.string.privacyPolicyTitle)));
        WebView page = (WebView) host.find("terms_webview");
        assertEquals("https://files.example/doc/Privacy-Policy.pdf", shadowOf(page).getLastLoadedUrl());
        host.click("backButton");
        // After Back, either no activity is left or the screen is finishing.
        assertTrue(host.top() == null || host.top().isFinishing());
    }

    @Test
    public void theWebLoginCodeIsShown() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        host.app().startActivity(new Intent(host.app(), webOtpScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The view can show before the code arrives, so the wait also requires exactly six digits.
        assertTrue(host.until(() -> host.shows("web_otp_text") && ((android.widget.TextView) host.find("web_otp_text")).getText().toString().matches("\\d{6}"), 30));
        String shown = ((android.widget.TextView) host.find("web_otp_text")).getText().toString();
        assertTrue(shown, shown.matches("\\d{6}"));
        // The stand-in hands out the same code while it is valid.
        assertTrue(call(host, "GET", "a/" + userId(host) + "/api/v1/request_otp/", null).contains("\"otp\": \"" + shown + "\""));
        String me = Pattern.quote("\"GET /a/" + userId(host) + "/api/v1/users/me/ HTTP");
        // The number of profile GETs before leaving. The wait below ends only after home's refresh
        // is logged, so that request cannot land in a later test.
        int refreshes = count(me);
        host.click("Back");
        assertTrue("back on home", host.until(() -> host.top() instanceof go.socialchains.app.views.homeScreen.newUI.HomeActivity, 30));
        // Home refreshes the profile as it comes back: that ends within this test, not in the JVM's next.
        assertTrue("profile refreshed", host.until(() -> count(me) > refreshes, 30));
        host.run(1);
    }

    @Test
    public void logOutEndsTheSessionAndOpensSignIn() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        assertEquals(HomeActivity.class, host.top().getClass());
        openMenu(host).findViewById(R.id.logout).performClick();
        host.run(2);
        assertEquals("Logged Out Successfully", ShadowToast.getTextOfLatestToast());
        // Logging out leaves sign-in on top; launching again on the same Host must still reach
        // sign-in rather than home.
        assertEquals(SignInWithPhoneNumber.class, host.top().getClass());

        // Started again, the app asks for a number, not the walkthrough or home.
        host.launch();
        assertTrue(host.until(() -> host.top() instanceof SignInWithPhoneNumber, 30));
        assertEquals(SignInWithPhoneNumber.class, host.top().getClass());
    }

    @Test
    public void aNewerCompulsoryVersionAsksToUpdate() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        try {
            // Both versions are raised on the server. The finally block puts them back, so later
            // tests against the same server are not met with the update prompt.
            call(host, "PUT", "appinfo/", "{\"current_version\":\"35.0\",\"last_compulsory_version\":\"35.0\"}");
            host.launch();
            String heading = host.app().getString(R.string.msgUpdateHeading);
            assertTrue(host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(heading), 30));
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertTrue(textsOf(prompt.getWindow().getDecorView()).contains(host.app().getString(R.string.msgUpdateHeading)));
        } finally {
            call(host, "PUT", "appinfo/", "{\"current_version\":\"34.4\",\"last_compulsory_version\":\"34.4\"}");
        }
    }

    @Test
    public void theCodeCanBeSentAgainOnlyAfterAMinute() throws Exception {
        String phone = Session.newPhone();
        Host host = new Host();
        host.launch();
        // Skipping the walkthrough, typing the number, ticking the box and sending leads to the
        // code screen.
        assertTrue(host.until(() -> host.shows("tv_skip"), 30));
        host.click("tv_skip");
        host.type("etPhoneNumber", phone);
        host.click("chkBox");
        host.click("rlSendOtp");
        String codes = Pattern.quote(phone) + ": \\d{6} ";
        assertTrue(host.until(() -> host.top() instanceof verifyPhoneScreen && count(codes) > 0, 30));
        assertEquals(verifyPhoneScreen.class, host.top().getClass());
        assertEquals(View.INVISIBLE, host.find("tvResend").getVisibility());
        // Right after sending, the countdown reads 00:5x, so less than a minute is left and resend
        // stays hidden.
        assertTrue(host.visibleTexts().toString().contains("Remaining 00:5"));
        host.type("verificationCode", "123");
        host.click("btnSubmit");
        // A three-digit code is refused on the device with a toast.
        assertEquals(host.app().getString(R.string.msgEnterVerificationCode), ShadowToast.getTextOfLatestToast());
        // The first code is saved before the resend replaces it.
        String first = Session.printedCode(phone);

        // Sixty-one seconds takes the countdown past its minute, so resend shows.
        host.run(61);
        assertEquals(View.VISIBLE, host.find("tvResend").getVisibility());
        host.click("tvResend");
        assertTrue(host.until(() -> count(codes) >= 2, 30));
        assertEquals(View.INVISIBLE, host.find("tvResend").getVisibility());
        // Exactly two code lines: the resend sent one code, not more.
        assertEquals(2, count(codes));
        String second = Session.printedCode(phone);
        // If the server issued the same code twice, the first is still valid and the refusal check
        // is skipped.
        if (!second.equals(first)) {
            host.type("verificationCode", first);
            // Baseline toast count. The wait ends on a new toast or on leaving the screen, and the
            // next assertion tells which one happened.
            int toasts = ShadowToast.shownToastCount();
            host.click("btnSubmit");
            // Refused, the screen says why in a toast.
            assertTrue(host.until(() -> ShadowToast.shownToastCount() > toasts || !(host.top() instanceof verifyPhoneScreen), 30));
            assertEquals("the first code is replaced", verifyPhoneScreen.class, host.top().getClass());
        }
        host.type("verificationCode", second);
        host.click("btnSubmit");
        assertTrue(host.until(() -> !(host.top() instanceof verifyPhoneScreen), 30));
        assertNotEquals(verifyPhoneScreen.class, host.top().getClass());
    }

    // --- helpers: the stand-in as the signed-in user, its log ---------------------------------

    private static String userId(Host host) {
        return SecurePrefsManager.Companion.getInstance(host.app()).getString("userId");
    }

    static String call(Host host, String method, String path, String json) throws Exception {
        // Prefixes the server base to the path and passes the token from secure prefs, so the call
        // acts as the signed-in user.
        return Session.call(method, "https://go.exampleapp.example/" + path, SecurePrefsManager.Companion.getInstance(host.app()).getString("token"), json);
    }

    private static List<String> log() {
        try {
            // The path comes from the stubs.log property, with a relative default. The whole file
            // is read on each call, so counts include every line written so far.
            return Files.readAllLines(Path.of(System.getProperty("stubs.log", "stubs/server/run/rest.log")));
        } catch (java.io.IOException e) {
            // Wrapped as unchecked so count can run inside the lambdas passed to host.until.
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String lastMatch(String regex) throws Exception {
        String found = null;
        for (String line : log()) {
            Matcher m = Pattern.compile(regex).matcher(line);
            if (m.find()) {
                // Needs a group in the regex. Later lines overwrite earlier ones, so the last
                // match in the file wins.
                found = m.group(1);
            }
        }
        assertTrue("not in the stand-in's log: " + regex, found != null);
        return found;
    }

    /**
     * Counts matching lines, not matches: a line with two hits counts once.
     */
    private static int count(String regex) {
        Pattern p = Pattern.compile(regex);
        int n = 0;
        for (String line : log()) {
            if (p.matcher(line).find()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Walks the tree depth-first and puts each TextView's text, buttons included, on its own line,
     * so contains() finds a text anywhere in a dialog.
     */
    private static String textsOf(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof android.widget.TextView) {
            b.append(((android.widget.TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                b.append(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
