/*
 * Checks how IntentMapper.getIntent chooses a screen for a deep link whose real target sits
 * URL-encoded in its "link" query parameter. Each case wraps one inner link in the same outer
 * base: a landing link opens email verification and keeps the outer Uri as data, a join-us link
 * opens phone sign-in, a link naming both routes opens email verification, and an unknown inner
 * link or an outer Uri with no "link" parameter yields null.
 */
package go.socialchains.app.urlmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import go.socialchains.app.start.Device;
import go.socialchains.app.views.emailVerificationScreen.emailVerificationScreen;
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber;

/** The deep links that the launcher hands to IntentMapper (job 1.1). */
@RunWith(RobolectricTestRunner.class)
public class IntentMapperTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void linksRouteByTheirLinkParameter() {
        Context context = RuntimeEnvironment.getApplication();
        String base = "https://go.chatnet.example/deeplink.html?link=";

        // Uri.encode escapes the inner link's ':', '/', '?' and '=', so the whole inner URL stays
        // one value of "link" and its "id=42" does not turn into a query parameter of the outer
        // Uri.
        Uri verify = Uri.parse(base + Uri.encode("https://go.chatnet.example/app/landing?id=42"));
        assertEquals(emailVerificationScreen.class.getName(), IntentMapper.getIntent(context, verify).getComponent().getClassName());
        // The intent's data is the outer Uri as passed in, not the decoded inner link.
        assertEquals(verify, IntentMapper.getIntent(context, verify).getData());

        Uri join = Uri.parse(base + Uri.encode("https://go.chatnet.example/app/join-us/abc123"));
        assertEquals(SignInWithPhoneNumber.class.getName(), IntentMapper.getIntent(context, join).getComponent().getClassName());

        // A link naming both routes opens the email verification, which is checked first.
        Uri both = Uri.parse(base + Uri.encode("https://go.chatnet.example/app/landing/app/join-us/x"));
        assertEquals(emailVerificationScreen.class.getName(), IntentMapper.getIntent(context, both).getComponent().getClassName());

        assertNull(IntentMapper.getIntent(context, Uri.parse(base + Uri.encode("https://go.chatnet.example/other"))));
        // The landing path appears in the outer URL itself, but with no "link" parameter nothing
        // is matched.
        assertNull(IntentMapper.getIntent(context, Uri.parse("https://go.chatnet.example/app/landing")));
    }
}
