package go.socialchains.app.views.signInScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.basicUserFlow.UserTypeSelectionActivity;
import go.socialchains.app.views.verifyPhoneScreen.verifyPhoneScreen;

/**
 * Jobs 1.3 and 1.4 against the REST stand-in (stubs/start.sh starts it): sign in with a phone
 * number, read the code that the stand-in printed instead of sending an SMS, verify it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void aNumberAndThePrintedCodeSignInAndStoreTheSession() throws Exception {
        String phone = Session.newPhone();
        Host host = new Host();
        host.launch();
        host.run(4);
        host.click("tv_skip");
        assertEquals(SignInWithPhoneNumber.class, host.top().getClass());

        host.type("etPhoneNumber", phone);
        host.click("chkBox");
        host.click("rlSendOtp");
        assertTrue(host.until(() -> host.top() instanceof verifyPhoneScreen, 30));

        String code = Session.printedCode(phone);
        host.type("verificationCode", code.equals("000000") ? "111111" : "000000");
        host.click("btnSubmit");
        host.run(3);
        assertEquals("a wrong code keeps the code screen", verifyPhoneScreen.class, host.top().getClass());

        host.type("verificationCode", code);
        host.click("btnSubmit");
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        assertTrue(host.until(() -> host.top() instanceof UserTypeSelectionActivity, 30));
        assertTrue(prefs.getString("token").startsWith("JWT "));
        assertEquals("true", prefs.getString("isUserLoggedIn"));
        // A new account has only its phone verified, so home sends it on to the registration.
        assertEquals(UserTypeSelectionActivity.class, host.top().getClass());
    }
}
