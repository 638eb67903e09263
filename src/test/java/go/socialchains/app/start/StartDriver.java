package go.socialchains.app.start;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The command-line start (not a unit test: its name doesn't end in Test). It launches the app as
 * the launcher does, lets it run, then follows the walk given in the system property "walk":
 * steps separated by ';', each one of "type ID TEXT", "click ID-OR-TEXT", "back", "wait SECONDS",
 * "row LIST N" (taps row N of a list, a picture say), "hold TEXT" (a long press on what shows
 * TEXT), "picture FILE" (the picture that the phone's camera takes and its gallery holds); with
 * "-" it reads the steps from standard input, one a line, as the user types them. After the
 * start and after each step it prints the foreground activity and its visible texts, and writes a
 * screenshot to target/screens/NN.png (or the folder in "screens").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDriver {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void walk() throws Exception {
        Host host = new Host();
        File dir = new File(System.getProperty("screens", "target/screens"));
        host.launch();
        host.run(Double.parseDouble(System.getProperty("startSeconds", "5")));
        int n = 0;
        show(host, "start", dir, n++);
        String walk = System.getProperty("walk", "");
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        java.util.Iterator<String> steps = "-".equals(walk) ? in.lines().iterator() : java.util.Arrays.asList(walk.split(";")).iterator();
        while (steps.hasNext()) {
            String s = steps.next().trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] w = s.split("\\s+", 3);
            try {
                step(host, s, w);
            } catch (IllegalArgumentException e) {
                System.out.println("=== " + s + ": " + e.getMessage()); // the user looks again
                continue;
            }
            host.run(0.5);
            show(host, s, dir, n++);
        }
    }

    private static void step(Host host, String s, String[] w) throws Exception {
        switch (w[0]) {
            case "type":
                host.type(w[1], w.length > 2 ? w[2] : "");
                break;
            case "click":
                host.click(s.substring(s.indexOf(' ') + 1).trim());
                break;
            case "hold":
                host.hold(s.substring(s.indexOf(' ') + 1).trim());
                break;
            case "row":
                host.row(w[1], Integer.parseInt(w[2]));
                break;
            case "picture":
                host.picture(new java.io.File(w[1]));
                break;
            case "back":
                host.back();
                break;
            case "wait":
                host.run(Double.parseDouble(w[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + s);
        }
    }

    private static android.widget.Toast lastToast;

    private static void show(Host host, String step, File dir, int n) throws Exception {
        System.out.println("=== " + step);
        for (String l : host.takeLog()) {
            System.out.println(l);
        }
        if (host.top() == null) {
            System.out.println("(no activity)");
            return;
        }
        System.out.println("screen: " + host.top().getClass().getName());
        for (String t : host.visibleTexts()) {
            System.out.println("  " + t);
        }
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        lastToast = toast;
        File png = new File(dir, String.format("%02d.png", n));
        host.screenshot(png);
        System.out.println("screenshot: " + png.getPath());
    }
}
