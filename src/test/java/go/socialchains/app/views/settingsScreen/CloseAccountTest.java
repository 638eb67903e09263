package go.socialchains.app.views.settingsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.closeAccountScreen.CloseAccount;

/**
 * Job 4.11 from home against the REST stand-in. A class of its own: the closed account's token
 * stays in the app's singletons for the rest of its JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CloseAccountTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /** 4.11: closing needs an e-mail and a reason; afterwards the stand-in refuses the account. */
    @Test
    public void closedAccountCanNoLongerBeUsed() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        host.click("navigation_menu");
        host.run(2);
        Screens.tapRow(host, "menu_list", "Privacy settings");
        host.click("Close account");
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
        assertTrue(Screens.dialogTexts().toString(), host.until(() -> Screens.dialogTexts().toString().contains("Your account has been closed"), 30));
        assertEquals(403, Screens.status(host, "users/me"));
    }
}
