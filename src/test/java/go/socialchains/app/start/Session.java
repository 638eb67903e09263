package go.socialchains.app.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import go.socialchains.app.cache.UserProfileManager;
import go.socialchains.app.manager.SecurePrefsManager;

/** A signed-in user for the tests: the sign-in screens walked as a user walks them. */
public final class Session {

    private Session() {
    }

    /** A phone number that no earlier run of the stand-in has seen. */
    public static String newPhone() {
        return String.valueOf(7000000000L + System.nanoTime() % 999999999L);
    }

    /** Launch, skip the walkthrough, type the number, accept the terms and type the printed code. */
    public static void signIn(Host host, String phone) throws Exception {
        host.launch();
        assertTrue("no walkthrough", host.until(() -> host.shows("tv_skip"), 60));
        host.click("tv_skip");
        assertTrue("no sign-in screen", host.until(() -> host.shows("etPhoneNumber"), 60));
        host.type("etPhoneNumber", phone);
        host.click("chkBox");
        host.click("rlSendOtp");
        assertTrue("no code screen", host.until(() -> host.shows("verificationCode") && hasCode(phone), 60));
        host.type("verificationCode", printedCode(phone));
        host.click("btnSubmit");
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        boolean in = host.until(() -> !(host.top() instanceof go.socialchains.app.views.verifyPhoneScreen.verifyPhoneScreen)
                && !prefs.getString("userId").isEmpty() && !prefs.getString("token").isEmpty(), 60);
        assertTrue("not signed in: " + host.top() + " " + host.visibleTexts() + " toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), in);
    }

    private static boolean hasCode(String phone) {
        try {
            printedCode(phone);
            return true;
        } catch (Throwable notYet) {
            return false;
        }
    }

    /**
     * Signs in a new account that has a name (the basic registration done, as users/me PUT stores
     * it), then opens home again from the launcher.
     */
    public static String signInRegistered(Host host, String name) throws Exception {
        String phone = newPhone();
        signIn(host, phone);
        put("users/me", "{\"name\":\"" + name + "\",\"user_type\":\"individual\"}", host);
        // Home reads the stored profile before it refreshes it: refresh it first.
        UserProfileManager.Companion.getInstance().getUserProfile();
        // It lands in the prefs that the app's profile code holds.
        assertTrue("profile not refreshed", host.until(() -> name.equals(go.socialchains.app.SocialChainApp.securePrefsManager.getString("name")), 60));
        host.launch();
        assertTrue("no home", host.until(() -> host.top() instanceof go.socialchains.app.views.homeScreen.newUI.HomeActivity, 60));
        host.run(1);
        return phone;
    }

    /** The code that the REST stand-in printed instead of sending an SMS to this number. */
    public static String printedCode(String phone) throws Exception {
        Path log = Path.of(System.getProperty("stubs.log", "stubs/server/run/rest.log"));
        Matcher last = null;
        for (String line : Files.readAllLines(log)) {
            Matcher m = Pattern.compile(Pattern.quote(phone) + ": (\\d{6}) ").matcher(line);
            if (m.find()) {
                last = m;
            }
        }
        assertNotNull("the stand-in printed no code for " + phone, last);
        return last.group(1);
    }

    /** PUT a{domain}/api/v1/<path> with the stored token, as the signed-in user. */
    public static void put(String path, String json, Host host) throws Exception {
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        call("PUT", "https://go.exampleapp.example/a/" + prefs.getString("userId") + "/api/v1/" + path + "/",
                prefs.getString("token"), json);
    }

    /** One request to the stand-in, with the token and JSON body where given; the answer's body as text. */
    public static String call(String method, String url, String token, String json) throws Exception {
        return new String(send(method, url, token, json), StandardCharsets.UTF_8);
    }

    /** One request to the stand-in; the answer's body. An answer of 300 or more fails with its body. */
    public static byte[] send(String method, String url, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            if (code >= 300) {
                throw new IllegalStateException(method + " " + url + " -> " + code + " " + new String(body, StandardCharsets.UTF_8));
            }
            return body;
        }
    }
}
