/*
 * Launches the app twice, each time in a new Host. The first launch shows the splash screen, then
 * the walkthrough. The second launch, still not signed in, lands on phone sign-in. The same launch
 * gives a different screen only because of what the first run left behind, so the two parts must
 * stay in this order within one test.
 */
package go.socialchains.app.views;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber;
import go.socialchains.app.views.walkthrough.WalkThrough;

/** The start: the real Application, then the launcher's routing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void firstLaunchShowsTheWalkthroughThenALoggedOutUserSignsIn() {
        Host host = new Host();
        host.launch();
        assertEquals(SocialChainApp.class, host.app().getClass());
        // Read straight after launch, before any time has run, so the splash screen is still on
        // top.
        assertEquals(Splashscreen.class, host.top().getClass());
        host.run(4);
        assertEquals(WalkThrough.class, host.top().getClass());

        // A returning user who is not logged in goes straight to sign-in.
        Host again = new Host();
        again.launch();
        again.run(4);
        assertEquals(SignInWithPhoneNumber.class, again.top().getClass());
    }
}
