package go.socialchains.app.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Runs StartDriver outside the unit tests and exits (Robolectric leaves non-daemon threads behind). */
public class StartMain {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(StartDriver.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
