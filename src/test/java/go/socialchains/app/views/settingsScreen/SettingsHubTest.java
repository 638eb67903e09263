/*
 * Drives the settings screens of a signed-in user and checks each outcome on screen and on the
 * REST server. Each test builds its own Host through Screens.home, opens a screen by a click or by
 * an Intent, types and taps, then advances the host with run or polls with until before asserting.
 * Server state is set up by a direct POST or read back through Screens.get and Screens.call, which
 * ties what the screens show to what the server stores. Browser pages that the app tries to open
 * are found in the host's log, since nothing here handles them.
 */
package go.socialchains.app.views.settingsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.app.Dialog;
import android.provider.ContactsContract;
import android.widget.Spinner;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import go.socialchains.app.R;
import go.socialchains.app.cache.UserProfileManager;

import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.views.covid.CovidFormScreen;
import go.socialchains.app.views.covid.CovidFormSuccessActivity;
import go.socialchains.app.views.facialRecognitionScreen.facialRecognitionScreen;
import go.socialchains.app.views.profile.MyInfoActivity;
import go.socialchains.app.views.profile.selfProfile.SelfProfilePicActivity;
import go.socialchains.app.views.calendarSettingsInitialScreen.CalendarSettingsInitialScreen;
import go.socialchains.app.views.contactSyncSettingsScreen.ContactsSyncSettingsScreen;
import go.socialchains.app.views.emailSettingsInitialScreen.EmailSettingsInitialScreen;
import go.socialchains.app.views.emailSettingsScreen.EmailSettings;
import go.socialchains.app.views.emailSignatureScreen.EmailSignature;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.privacySettingsScreen.Privacy;
import go.socialchains.app.views.updateProfile.UpdateProfileActivity;

/**
 * Jobs 4.7 to 4.12 (settings hub, e-mail, calendar, contact sync, COVID form; closing and the helpdesk are CloseAccountTest and HelpdeskTest) from home, against the REST stand-in (stubs/server/
 * rest_stub.py, rest_settings.py).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    @BeforeClass
    public static void device() {
        // Runs once before all tests in the class; every test then creates its own Host.
        Device.install();
    }

    /** 4.7 + 4.9: with no mail account the hub opens the setup; a bad address is refused, a Gmail address is linked and its consent page opens. */
    @Test
    public void emailAccountIsLinkedFromTheSettingsHub() throws Exception {
        Host host = Screens.home("Asha Rao");
        Screens.openSettings(host);
        host.click("emailSettings_btn");
        // The setup screen is polled for, for up to 30, rather than asserted at once, since it may
        // appear only after later work on the host has run.
        assertTrue(host.until(() -> host.top() instanceof EmailSettingsInitialScreen, 30));

        host.click("btn_layout");
        host.type("gmail_email", "asha.rao@");
        host.click("add_account_btn");
        // "asha.rao@" has no domain, so the field gets an error and the screen does not change.
        assertEquals("Enter valid email", String.valueOf(((TextView) host.find("gmail_email")).getError()));
        assertEquals(EmailSettingsInitialScreen.class, host.top().getClass());

        // An address linked already (here from another phone) is refused, and the screen stays to say so.
        Screens.call(host, "POST", "a/" + Screens.prefs(host).getString("userId") + "/api/v1/email_settings", "{\"username\":\"asha.work@gmail.com\",\"server_type\":\"Google\"}");
        // The same address was POSTed just before for this user, so the app's attempt meets an
        // existing link.
        host.type("gmail_email", "asha.work@gmail.com");
        host.click("add_account_btn");
        // Three runs give the request and its dialog time to arrive before the check.
        host.run(3);
        assertEquals(EmailSettingsInitialScreen.class, host.top().getClass());
        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("This email account is already linked."));
        // The dialog is dismissed so it does not cover the screen for the next attempt.
        ShadowDialog.getLatestDialog().dismiss();

        host.takeLog();
        host.type("gmail_email", "asha.rao@gmail.com");
        host.click("add_account_btn");
        host.run(3);
        // The consent page is a VIEW intent that nothing here handles, so it is found in the log
        // by its host name.
        assertTrue(Screens.hostWasAskedToView(host, "accounts.google.com"));
        // The account POSTed directly is the first result, so the one linked through the screen is
        // expected at index 1.
        JSONObject linked = Screens.get(host, "email_settings").getJSONArray("results").getJSONObject(1);
        assertEquals("asha.rao@gmail.com", linked.getString("username"));
        assertEquals(993, linked.getInt("imap_port"));
        assertEquals(465, linked.getInt("smtp_port"));

        // After linking, the app is back on the hub.
        assertEquals(Settings.class, host.top().getClass());
        host.click("emailSettings_btn");
        // With an account linked, the same button now leads to EmailSettings, which is waited for
        // until it lists the address.
        assertTrue(host.visibleTexts().toString(), host.until(() -> host.visibleTexts().toString().contains("asha.rao@gmail.com"), 30));
        assertEquals(EmailSettings.class, host.top().getClass());
    }

    /** 4.9: the signature is saved with the settings and shown again. */
    @Test
    public void emailSignatureIsSavedAndShownAgain() throws Exception {
        Host host = Screens.home("Asha Rao");
        Screens.openSettings(host);
        host.click("email_signature_btn");
        host.run(1);
        assertEquals(EmailSignature.class, host.top().getClass());
        host.type("signature_input", "Asha Rao, Pune");
        host.click("signature_save_btn");
        assertTrue(Screens.dialogTexts().toString(), host.until(() -> Screens.dialogTexts().contains("Successfully Saved"), 30));
        // The server keeps the signature in the email_signature field of user/settings/me.
        assertEquals("Asha Rao, Pune", Screens.get(host, "user/settings/me").getString("email_signature"));

        // Going back and opening the screen again shows that the saved text is loaded into the
        // input, not just left over from typing.
        host.click("backButton");
        host.click("email_signature_btn");
        host.run(1);
        assertEquals("Asha Rao, Pune", ((TextView) host.find("signature_input")).getText().toString());
    }

    /** 4.10: adding a calendar account opens the vendor's sign-in page in the browser; a bad address is refused. */
    @Test
    public void calendarAccountOpensTheVendorPage() throws Exception {
        Host host = Screens.home("Asha Rao");
        Screens.openSettings(host);
        host.click("calendar_settings_btn");
        assertTrue(host.until(() -> host.top() instanceof CalendarSettingsInitialScreen, 30));
        host.click("btn_layout");
        // "asha" has no "@", so the field gets an error and no VIEW intent should be logged.
        host.type("gmail_email", "asha");
        host.takeLog();
        host.click("add_account_btn");
        assertEquals("Enter valid email", String.valueOf(((TextView) host.find("gmail_email")).getError()));
        assertFalse(Screens.hostWasAskedToView(host, "calendar-vendor.example"));

        host.type("gmail_email", "asha.rao@gmail.com");
        host.click("add_account_btn");
        host.run(1);
        // A valid address leads to a logged VIEW intent naming the vendor's host.
        assertTrue(Screens.hostWasAskedToView(host, "calendar-vendor.example"));
    }

    /** 4.8: switching contact sync on records it and asks the system for a sync of the contacts. */
    @Test
    public void contactSyncSwitchStartsASync() throws Exception {
        Host host = Screens.home("Asha Rao");
        Screens.openSettings(host);
        host.click("contactsyncsettings");
        host.run(1);
        assertEquals(ContactsSyncSettingsScreen.class, host.top().getClass());
        SwitchButton sync = (SwitchButton) host.find("syncContacts_btn");
        // A fresh account starts with sync switched off.
        assertFalse(sync.isChecked());

        // The sync is switched on by tapping the permission row, not the switch; the host log is
        // the failure message if the switch stays off.
        host.click("contactsyncpermission");
        host.run(1);
        assertTrue(host.takeLog().toString(), sync.isChecked());
        assertTrue(Screens.prefs(host).isContactSyncEnabled());
        Account[] accounts = AccountManager.get(host.app()).getAccountsByType("go.socialchains.syncaccount");
        // Exactly one account of this type must be registered, and it must have automatic sync on
        // for the contacts authority.
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));

        // Switching off goes through Screens.touch, because this switch reacts to touch events;
        // the stored flag is cleared as well.
        Screens.touch(host, "syncContacts_btn");
        assertFalse(sync.isChecked());
        assertFalse(Screens.prefs(host).isContactSyncEnabled());
    }

    /** 4.12: the COVID form needs its fields and a proof; the proof is uploaded and the form submitted. */
    @Test
    public void vaccinationFormIsSubmittedWithItsProof() throws Exception {
        Host host = Screens.home("Asha Rao");
        Screens.openMenu(host);
        host.click("covid_txt");
        host.run(1);
        assertEquals(CovidFormScreen.class, host.top().getClass());
        host.type("userEmail", "asha.rao@example.org");
        host.type("userFull", "Asha Rao");
        ((Spinner) host.find("vaccine_name_spinner")).setSelection(1);
        host.click("submit_cta");
        // The form is submitted without a dose, so the dose toast appears first.
        assertEquals("Please Select a Vaccine Dose", Screens.toast());
        ((Spinner) host.find("vaccine_dose_spinner")).setSelection(2);
        host.type("address_edit", "12 MG Road, Pune");
        host.click("submit_cta");
        // With a dose at index 2, which the server later reports as "Second dose", the missing
        // proof is the next refusal.
        assertEquals("Please add atleast one address proof", Screens.toast());

        // The next picture the app requests is answered with this file.
        host.picture(new java.io.File("proof.jpg"));
        host.click("add_proof_view");
        // The proof counts as added once the attachments list is shown.
        assertTrue(host.until(() -> host.shows("attachments_list"), 20));
        // The server refuses a name of spaces; corrected and sent again, the proof goes once.
        host.type("userFull", "   ");
        host.click("submit_cta");
        // The refusal comes back from the server, so the toast is polled for, for up to 30.
        // String.valueOf keeps the check working while no toast has been shown.
        assertTrue(host.until(() -> String.valueOf(Screens.toast()).contains("Full name is required."), 30));
        host.type("userFull", "Asha Rao");
        host.click("submit_cta");
        // The result of until is not asserted; the assertEquals below reports the screen that is
        // actually on top.
        host.until(() -> host.top().getClass() == CovidFormSuccessActivity.class, 30);
        assertEquals(CovidFormSuccessActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().toString().contains("successfully registered"));
        // Three more runs let the success screen close itself.
        host.run(3);
        assertEquals("the success screen closes itself", HomeActivity.class, host.top().getClass());
        // This path has no "a/<userId>" prefix; it is read with the same token.
        JSONObject sent = new JSONObject(Screens.call(host, "GET", "api/v1/user_vaccine_info", null));
        assertEquals("Covishield", sent.getString("vaccine_name"));
        assertEquals("Second dose", sent.getString("vaccine_dose"));
        assertTrue(sent.getString("attachments"), sent.getString("attachments").contains("https://uploads.example/s3/feedback/"));
        // Splitting on the upload prefix with limit -1 gives 2 parts for one URL and 3 for two, so
        // the proof was uploaded only once across the two submits.
        assertEquals(sent.getString("attachments"), 2, sent.getString("attachments").split("https://uploads.example/s3/feedback/", -1).length);
    }
}
