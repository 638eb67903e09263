package go.socialchains.app.views.settingsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import go.socialchains.app.views.HelpdeskActivity;
import go.socialchains.app.views.covid.CovidFormScreen;
import go.socialchains.app.views.covid.CovidFormSuccessActivity;
import go.socialchains.app.views.profile.MyInfoActivity;
import go.socialchains.app.views.calendarSettingsInitialScreen.CalendarSettingsInitialScreen;
import go.socialchains.app.views.closeAccountScreen.CloseAccount;
import go.socialchains.app.views.contactSyncSettingsScreen.ContactsSyncSettingsScreen;
import go.socialchains.app.views.emailSettingsInitialScreen.EmailSettingsInitialScreen;
import go.socialchains.app.chat.activity.GetAlertActivity;
import go.socialchains.app.views.emailSettingsScreen.EmailSettings;
import go.socialchains.app.views.emailSignatureScreen.EmailSignature;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.privacySettingsScreen.Privacy;
import go.socialchains.app.views.updateProfile.UpdateProfileActivity;

/**
 * Jobs 4.1 to 4.6 (menu, profile, name, privacy; the picture is ProfilePictureTest) and their rules from home, against the REST stand-in (stubs/server/
 * rest_stub.py, rest_settings.py).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /** 4.1 + 4.6: the menu's privacy entry; "my connections" for the e-mail is kept and held by the server. */
    @Test
    public void privacyChoiceIsSavedAndShownAgain() throws Exception {
        Host host = Screens.home("Asha Rao");
        Screens.openMenu(host);
        Screens.tapRow(host, "menu_list", "Privacy settings");
        assertEquals(Privacy.class, host.top().getClass());
        assertTrue("my connections by default", ((SwitchButton) host.find("myConnection_email_btn")).isChecked());

        Screens.touchOption(host, "Who can see my email", "No one");
        assertTrue(host.until(() -> setting(host, "visible_email_to_others") == 2, 30));
        assertFalse(((SwitchButton) host.find("myConnection_email_btn")).isChecked());
        assertEquals(2, Screens.get(host, "user/settings/me").getInt("visible_email_to_others"));

        host.click("backButton");
        host.run(1);
        assertEquals(HomeActivity.class, host.top().getClass());
        shadowOf(host.app()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Screens.tapRow(host, "menu_list", "Privacy settings");
        assertTrue(((SwitchButton) host.find("noShare_email_btn")).isChecked());
        assertFalse(((SwitchButton) host.find("myConnection_email_btn")).isChecked());
        // Contact sync switched off stays off after the alert settings.
        assertTrue(((SwitchButton) host.find("syncContacts_btn")).isChecked());
        Screens.touch(host, "syncContacts_btn");
        assertFalse(((SwitchButton) host.find("syncContacts_btn")).isChecked());
        // The entry for the alert settings.
        host.click(host.app().getString(R.string.title_get_alerts));
        assertEquals(GetAlertActivity.class, host.top().getClass());
        host.back();
        assertEquals(Privacy.class, host.top().getClass());
        assertFalse(((SwitchButton) host.find("syncContacts_btn")).isChecked());

        // With no settings cached yet, a tapped option is undone and the failure shown; nothing is sent.
        host.back();
        // Home's resume fetches the settings again; once they are in, the cache is emptied as before the first fetch.
        go.socialchains.app.manager.PreferenceManager.storePrivacySettings(null, "Privacy_Settings");
        host.until(() -> go.socialchains.app.manager.PreferenceManager.getPrivacySettings("Privacy_Settings") != null, 30);
        go.socialchains.app.manager.PreferenceManager.storePrivacySettings(null, "Privacy_Settings");
        Screens.tapRow(host, "menu_list", "Privacy settings");
        assertFalse("nothing cached, nothing shown", ((SwitchButton) host.find("noShare_email_btn")).isChecked());
        Screens.touchOption(host, "Who can see my email", "My connections");
        host.run(1);
        assertTrue(Screens.dialogTexts().toString(), Screens.dialogTexts().contains(host.app().getString(R.string.alert_something_want_wrong)));
        assertFalse(((SwitchButton) host.find("myConnection_email_btn")).isChecked());
        assertEquals(2, Screens.get(host, "user/settings/me").getInt("visible_email_to_others"));
    }

    /** 4.4: the name in the menu opens the name editor; an empty name is refused, a new one shows in the menu. */
    @Test
    public void changedNameShowsInTheMenu() throws Exception {
        Host host = Screens.home("Asha Rao");
        Screens.openMenu(host);
        host.click("userName");
        host.run(1);
        assertEquals(UpdateProfileActivity.class, host.top().getClass());

        host.type("_etName", "");
        host.click("btnUpdateName");
        assertEquals("Name is required", Screens.toast());
        assertEquals(UpdateProfileActivity.class, host.top().getClass());

        host.type("_etName", "Asha R Menon");
        host.click("btnUpdateName");
        assertTrue(host.until(() -> host.top() instanceof HomeActivity, 30));
        assertEquals(HomeActivity.class, host.top().getClass());
        assertEquals("Asha R Menon", ((TextView) host.find("userName")).getText().toString());
        assertEquals("Asha R Menon", Screens.get(host, "users/me").getString("name"));
    }

    /** 4.2: the menu's "My profile" shows the name; the details are saved and shown again; and kept. */
    @Test
    public void profileDetailsAreSavedAndShownAgain() throws Exception {
        Host host = Screens.home("Asha Rao");
        Screens.openMenu(host);
        Screens.tapRow(host, "menu_list", "My profile");
        assertEquals(MyInfoActivity.class, host.top().getClass());
        assertEquals("Asha Rao", ((TextView) host.find("userName")).getText().toString());

        host.type("aboutMe", "Teacher in Pune");
        host.type("lookingFor", "Chess partners");
        // The status prompt reads as the code compares it, so only a chosen status adds its 5%.
        int percent = percent(host);
        ((Spinner) host.find("relationshipStatusSpinner")).setSelection(1);
        assertTrue("complete " + percent(host) + "%", host.until(() -> percent(host) == percent + 5, 5));
        ((Spinner) host.find("educationSpinner")).setSelection(4);
        host.run(0.5);
        // The interests sheet: a tap on an interest picks it.
        host.click("selectIntrestsLable");
        host.click("Beach");
        host.click("_btnClose");
        host.click("profile_save");
        assertTrue(host.until(() -> "Teacher in Pune".equals(held(host, "users/me").optString("about_me")), 30));
        JSONObject me = Screens.get(host, "users/me");
        assertEquals("Teacher in Pune", me.getString("about_me"));
        assertEquals("Chess partners", me.getString("iam_looking_for"));
        assertEquals("Single", me.getString("relationship_status"));
        assertEquals("BACHELORS", me.getJSONArray("education").getString(0));
        assertEquals("[\"BEACH\"]", me.getJSONArray("interests").toString());

        host.back();
        host.run(1);
        Screens.tapRow(host, "menu_list", "My profile");
        assertEquals("Teacher in Pune", ((TextView) host.find("aboutMe")).getText().toString());
        assertEquals("Single", ((Spinner) host.find("relationshipStatusSpinner")).getSelectedItem());
        assertEquals("Bachelors", ((Spinner) host.find("educationSpinner")).getSelectedItem());
    }

    /** A privacy setting as the server holds it. */
    private static int setting(Host host, String key) {
        return held(host, "user/settings/me").optInt(key);
    }

    /** What the server holds at a{domain}/api/v1/PATH for the signed-in user. */
    private static JSONObject held(Host host, String path) {
        try {
            return Screens.get(host, path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int percent(Host host) {
        String text = ((TextView) host.find("complete_percent")).getText().toString();
        return Integer.parseInt(text.replace("%", ""));
    }

    /** 4.1: the toolbar's menu sheet shows the name and leads to the privacy settings. */
    @Test
    public void homeMenuSheetLeadsToPrivacy() throws Exception {
        Host host = Screens.home("Asha Rao");
        shadowOf(host.top()).clickMenuItem(R.id._actionMenu);
        host.run(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Asha Rao", ((TextView) sheet.findViewById(R.id.tvUserName)).getText().toString());
        sheet.findViewById(R.id.llSettings).performClick();
        host.run(1);
        assertEquals(Privacy.class, host.top().getClass());
    }

    /**
     * Rule of 4.6: each option of a privacy group sends its own code (0 public, 1 my connections,
     * 2 no one, 3 friends of my connections, 4 the platform; feeds: 0, 1, 2), and the last option
     * of a group can't be switched off.
     */
    @Test
    public void eachPrivacyOptionSendsItsCode() throws Exception {
        Host host = Screens.home("Asha Rao");
        Screens.openMenu(host);
        Screens.tapRow(host, "menu_list", "Privacy settings");
        String[][] phone = {{"Public", "0"}, {"Friends of my connections", "3"},
                {"App users", "4"}, {"No one", "2"}, {"My connections", "1"}};
        for (String[] option : phone) {
            Screens.touchOption(host, "Who can see my phone number", option[0]);
            host.until(() -> setting(host, "visible_phone_to_others") == Integer.parseInt(option[1]), 30);
            assertEquals(option[0], Integer.parseInt(option[1]), Screens.get(host, "user/settings/me").getInt("visible_phone_to_others"));
        }
        String[][] feeds = {{"Public", "0"}, {"Friends of my connections", "2"}, {"My connections", "1"}};
        for (String[] option : feeds) {
            Screens.touchOption(host, "Who can see my posts", option[0]);
            host.until(() -> setting(host, "feeds_type_display") == Integer.parseInt(option[1]), 30);
            assertEquals(option[0], Integer.parseInt(option[1]), Screens.get(host, "user/settings/me").getInt("feeds_type_display"));
        }

        Screens.touchOption(host, "Who can see my profession", "My connections");
        host.run(1);
        assertFalse("a group keeps one option", Screens.dialogTexts().isEmpty());
        assertEquals(1, Screens.get(host, "user/settings/me").getInt("visible_profession_to_others"));
    }
}
