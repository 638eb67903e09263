package go.socialchains.app.views.settingsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.Spinner;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.HelpdeskActivity;
import go.socialchains.app.views.calendarSettingsInitialScreen.CalendarSettingsInitialScreen;
import go.socialchains.app.views.closeAccountScreen.CloseAccount;
import go.socialchains.app.views.contactSyncSettingsScreen.ContactsSyncSettingsScreen;
import go.socialchains.app.views.emailSettingsInitialScreen.EmailSettingsInitialScreen;
import go.socialchains.app.views.emailSettingsScreen.EmailSettings;
import go.socialchains.app.views.emailSignatureScreen.EmailSignature;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.privacySettingsScreen.Privacy;
import go.socialchains.app.views.updateProfile.UpdateProfileActivity;

/**
 * Jobs 4.1 to 4.12 (profile and settings) from home, against the REST stand-in (stubs/server/
 * rest_stub.py, rest_settings.py).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    private static Host home(String name) throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, name);
        return host;
    }

    private static void openMenu(Host host) {
        host.click("navigation_menu");
        host.run(2);
    }

    /** 4.1 + 4.6: the menu's privacy entry; "my connections" for the e-mail is kept and held by the server. */
    @Test
    public void privacyChoiceIsSavedAndShownAgain() throws Exception {
        Host host = home("Asha Rao");
        openMenu(host);
        Screens.tapRow(host, "menu_list", "Privacy settings");
        assertEquals(Privacy.class, host.top().getClass());
        assertTrue("my connections by default", ((SwitchButton) host.find("myConnection_email_btn")).isChecked());

        Screens.touch(host, "noShare_email_btn");
        host.run(3);
        assertFalse(((SwitchButton) host.find("myConnection_email_btn")).isChecked());
        assertEquals(2, Screens.get(host, "user/settings/me").getInt("visible_email_to_others"));

        host.click("backButton");
        host.run(1);
        assertEquals(HomeActivity.class, host.top().getClass());
        Screens.tapRow(host, "menu_list", "Privacy settings");
        assertTrue(((SwitchButton) host.find("noShare_email_btn")).isChecked());
        assertFalse(((SwitchButton) host.find("myConnection_email_btn")).isChecked());
    }

    /** 4.4: the name in the menu opens the name editor; an empty name is refused, a new one shows in the menu. */
    @Test
    public void changedNameShowsInTheMenu() throws Exception {
        Host host = home("Asha Rao");
        openMenu(host);
        host.click("userName");
        host.run(1);
        assertEquals(UpdateProfileActivity.class, host.top().getClass());

        host.type("_etName", "");
        host.click("btnUpdateName");
        assertEquals("Name is required", Screens.toast());
        assertEquals(UpdateProfileActivity.class, host.top().getClass());

        host.type("_etName", "Asha R Menon");
        host.click("btnUpdateName");
        host.run(3);
        assertEquals(HomeActivity.class, host.top().getClass());
        assertEquals("Asha R Menon", ((TextView) host.find("userName")).getText().toString());
        assertEquals("Asha R Menon", Screens.get(host, "users/me").getString("name"));
    }

    /** Opens the settings hub by its Intent, as declared (no screen opens it). */
    private static void openSettings(Host host) {
        host.top().startActivity(new Intent(host.app(), Settings.class));
        host.run(1);
        assertEquals(Settings.class, host.top().getClass());
    }

    private static boolean hostWasAskedToView(Host host, String urlPart) {
        for (String line : host.takeLog()) {
            if (line.contains("no activity here handles") && line.contains("act=android.intent.action.VIEW") && line.contains(urlPart)) {
                return true;
            }
        }
        return false;
    }

    /** 4.7 + 4.9: with no mail account the hub opens the setup; a bad address is refused, a Gmail address is linked and its consent page opens. */
    @Test
    public void emailAccountIsLinkedFromTheSettingsHub() throws Exception {
        Host host = home("Asha Rao");
        openSettings(host);
        host.click("emailSettings_btn");
        host.run(2);
        assertEquals(EmailSettingsInitialScreen.class, host.top().getClass());

        host.click("btn_layout");
        host.type("gmail_email", "asha.rao@");
        host.click("add_account_btn");
        assertEquals("Enter valid email", String.valueOf(((TextView) host.find("gmail_email")).getError()));
        assertEquals(EmailSettingsInitialScreen.class, host.top().getClass());

        host.takeLog();
        host.type("gmail_email", "asha.rao@gmail.com");
        host.click("add_account_btn");
        host.run(3);
        assertTrue(hostWasAskedToView(host, "accounts.google.com"));
        JSONObject linked = Screens.get(host, "email_settings").getJSONArray("results").getJSONObject(0);
        assertEquals("asha.rao@gmail.com", linked.getString("username"));
        assertEquals(993, linked.getInt("imap_port"));
        assertEquals(465, linked.getInt("smtp_port"));

        assertEquals(Settings.class, host.top().getClass());
        host.click("emailSettings_btn");
        host.run(2);
        assertEquals(EmailSettings.class, host.top().getClass());
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().toString().contains("asha.rao@gmail.com"));
    }

    /** 4.9: the signature is saved with the settings and shown again. */
    @Test
    public void emailSignatureIsSavedAndShownAgain() throws Exception {
        Host host = home("Asha Rao");
        openSettings(host);
        host.click("email_signature_btn");
        host.run(1);
        assertEquals(EmailSignature.class, host.top().getClass());
        host.type("signature_input", "Asha Rao, Pune");
        host.click("signature_save_btn");
        host.run(3);
        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains("Successfully Saved"));
        assertEquals("Asha Rao, Pune", Screens.get(host, "user/settings/me").getString("email_signature"));

        host.click("backButton");
        host.click("email_signature_btn");
        host.run(1);
        assertEquals("Asha Rao, Pune", ((TextView) host.find("signature_input")).getText().toString());
    }

    /** 4.10: adding a calendar account opens the vendor's sign-in page in the browser; a bad address is refused. */
    @Test
    public void calendarAccountOpensTheVendorPage() throws Exception {
        Host host = home("Asha Rao");
        openSettings(host);
        host.click("calendar_settings_btn");
        host.run(2);
        assertEquals(CalendarSettingsInitialScreen.class, host.top().getClass());
        host.click("btn_layout");
        host.type("gmail_email", "asha");
        host.takeLog();
        host.click("add_account_btn");
        assertEquals("Enter valid email", String.valueOf(((TextView) host.find("gmail_email")).getError()));
        assertFalse(hostWasAskedToView(host, "calendar-vendor.example"));

        host.type("gmail_email", "asha.rao@gmail.com");
        host.click("add_account_btn");
        host.run(1);
        assertTrue(hostWasAskedToView(host, "calendar-vendor.example"));
    }

    /** 4.8: switching contact sync on records it and asks the system for a sync of the contacts. */
    @Test
    public void contactSyncSwitchStartsASync() throws Exception {
        Host host = home("Asha Rao");
        openSettings(host);
        host.click("contactsyncsettings");
        host.run(1);
        assertEquals(ContactsSyncSettingsScreen.class, host.top().getClass());
        SwitchButton sync = (SwitchButton) host.find("syncContacts_btn");
        assertFalse(sync.isChecked());

        host.click("contactsyncpermission");
        host.run(1);
        assertTrue(host.takeLog().toString(), sync.isChecked());
        assertTrue(Screens.prefs(host).isContactSyncEnabled());
        Account[] accounts = AccountManager.get(host.app()).getAccountsByType("go.socialchains.syncaccount");
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));

        Screens.touch(host, "syncContacts_btn");
        assertFalse(sync.isChecked());
        assertFalse(Screens.prefs(host).isContactSyncEnabled());
    }

    /** 4.11: closing needs an e-mail and a reason; afterwards the stand-in refuses the account. */
    @Test
    public void closedAccountCanNoLongerBeUsed() throws Exception {
        Host host = home("Asha Rao");
        openMenu(host);
        Screens.tapRow(host, "menu_list", "Privacy settings");
        host.click("close_account_btn");
        host.run(1);
        assertEquals(CloseAccount.class, host.top().getClass());

        host.click("close_account_btn");
        assertEquals("Enter email id", Screens.toast());
        host.type("useremail", "asha.rao@example.org");
        host.click("close_account_btn");
        assertEquals("Enter feedback", Screens.toast());
        assertEquals(200, Screens.status(host, "users/me"));

        host.type("feedback", "Moving to another app");
        host.click("close_account_btn");
        host.run(3);
        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().toString().contains("Your account has been closed"));
        assertEquals(403, Screens.status(host, "users/me"));
    }

    /** 4.12: the menu's helpdesk posts the feedback; without a topic it is refused. */
    @Test
    public void helpdeskFeedbackReachesTheServer() throws Exception {
        Host host = home("Asha Rao");
        openMenu(host);
        Screens.tapRow(host, "menu_list", "Helpdesk title");
        assertEquals(HelpdeskActivity.class, host.top().getClass());
        host.type("email", "asha.rao@example.org");
        host.type("feedback", "The chat list does not refresh");
        host.click("btnSubmit");
        assertEquals("Topic selection", Screens.toast());

        ((Spinner) host.find("topicSpinner")).setSelection(2);
        host.click("btnSubmit");
        host.run(3);
        JSONObject sent = new JSONObject(Screens.call(host, "GET", "api/v1/feedback", null)).getJSONArray("results").getJSONObject(0);
        assertEquals("Bug report", sent.getString("topic"));
        assertEquals("The chat list does not refresh", sent.getString("message"));
        assertEquals("asha.rao@example.org", sent.getString("email"));
    }
}
