package go.socialchains.app.start;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric calls this before it makes each test's application. The last test's calls end
 * first: an answer stored after that would land in the new app's files, which its onCreate has
 * just opened (the last account's phone number in this test's sign-in).
 */
public class LastTestEnds implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Host.lastTestsCallsEnd();
    }
}
