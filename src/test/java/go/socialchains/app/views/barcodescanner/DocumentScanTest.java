/*
 * Walks the ID scan from the account details screen through the document chooser into the barcode
 * reader and back. The reader is handed a built code object through onScanned, with no camera
 * image. openDocumentScreen must come before openScanner on a signed-in Host. Outcomes are read
 * back from the server profile through me, using the saved user id and token. The second test
 * leaves the reader with no code, answers the question that follows, and checks that the failed
 * attempt was counted on the server.
 */
package go.socialchains.app.views.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.notbytes.barcode_reader.BarcodeReaderActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import go.socialchains.app.cache.UserProfileManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.signupInitialScreen.MyAccount;
import go.socialchains.app.views.verifyPhotoIDScreen.verifyPhotoIdScreen;

/**
 * Job 1.7, the ID scan of the verification: from the account details to the document screen, the
 * scanner screen and back with what it read, then the next KYC step. The camera is the phone's:
 * the scanner screen gets the code as its decoder hands it over (onScanned).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentScanTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void aScannedAadhaarFillsTheAddressAndLeadsToThePhotoId() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // The account details given earlier (job 1.6): the Aadhaar number and the country.
        Session.put("users/me", "{\"photo_id\":\"234123412346\",\"country_iso3\":\"IND\"}", host);
        UserProfileManager.Companion.getInstance().getUserProfile();
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        assertTrue(host.until(() -> "IND".equals(prefs.getString("country")), 30));
        openDocumentScreen(host);
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("[scan_document] Scan Aadhaar card"));

        BarcodeReaderActivity reader = openScanner(host);
        // Handing the code straight to onScanned makes the reader carry on as if it had decoded
        // the code itself.
        reader.onScanned(secureAadhaar("Asha Rao", "01-02-1990", "560001"));

        assertTrue("the photo ID step is next", host.until(() -> host.top() instanceof verifyPhotoIdScreen, 30));
        JsonObject me = me(host);
        // Every value checked here appears among the fields built in secureAadhaar, apart from
        // photo_id, which is the number put earlier and must survive the scan.
        assertTrue(me.toString(), me.get("scanned").getAsBoolean());
        assertEquals("Karnataka", me.get("state").getAsString());
        assertEquals("Bengaluru Urban", me.get("city").getAsString());
        assertEquals("560001", me.get("postcode").getAsString());
        assertEquals("01-02-1990", me.get("date_of_birth").getAsString());
        assertEquals("234123412346", me.get("photo_id").getAsString());
    }

    @Test
    public void aFailedScanOfALaminatedCardIsCountedAndTheDetailsAreTypedIn() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        Activity chooser = openDocumentScreen(host);

        // The user leaves the scanner without a code.
        openScanner(host);
        // Leaving with Back and no code. The wait needs the same chooser back on top and the
        // question dialog showing, within 10.
        host.back();

        assertTrue(host.until(() -> host.top() == chooser && ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Is your Aadhaar Laminated?"), 10));
        Dialog question = ShadowDialog.getLatestDialog();
        press(question, "Yes");
        assertTrue("manual entry of the details", host.until(() -> host.top() instanceof MyAccount, 30));
        JsonObject kyc = me(host).getAsJsonObject("kyc");
        // One failed scan and the Yes answer are both stored in the profile's kyc object.
        assertEquals(1, kyc.get("scan_attempts").getAsInt());
        assertTrue(kyc.get("id_laminated").getAsBoolean());
    }

    // --- helpers ------------------------------------------------------------------------------

    /** The account details screen (where ApplicationNavigation.startVerification leads), its scan tile. */
    private static Activity openDocumentScreen(Host host) {
        // The phone has a camera.
        shadowOf(host.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // The camera feature is declared before the screen starts.
        host.app().startActivity(new Intent(host.app(), MyAccount.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(2);
        host.click("scan_document_image");
        // The result of until is not checked here; the assertEquals after it gives the clearer
        // failure.
        host.until(() -> host.top() instanceof DocumentChooserActivity, 10);
        assertEquals(DocumentChooserActivity.class, host.top().getClass());
        // The scan attempts so far come from the server first (the button waits for them).
        DocumentChooserActivity chooser = (DocumentChooserActivity) host.top();
        // A negative counter is treated as not yet loaded. Waiting for zero or more keeps the scan
        // tap from racing that load.
        assertTrue(host.until(() -> chooser.FAILURE_COUNTER >= 0, 30));
        return chooser;
    }

    /** The scan button; the first tap asks for the camera (allowed), the next opens the scanner. */
    private static BarcodeReaderActivity openScanner(Host host) {
        host.click("scan_document");
        host.run(1);
        // If the chooser is still on top after the first tap, the second tap opens the reader.
        if (host.top() instanceof DocumentChooserActivity) {
            host.click("scan_document");
            host.run(1);
        }
        assertEquals(BarcodeReaderActivity.class, host.top().getClass());
        return (BarcodeReaderActivity) host.top();
    }

    /** The secure QR code of an Aadhaar card: a decimal number holding gzip'd fields separated by 0xFF. */
    private static Barcode secureAadhaar(String name, String dob, String pincode) throws Exception {
        String fields = String.join("\u00FF", "2", "1234", name, dob, "F", "D/O Ravi",
                "Bengaluru Urban", "Near Park", "12", "MG Road", pincode, "Bengaluru GPO", "Karnataka", "Indiranagar",
                "Bengaluru North", "Bengaluru", "signature");
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            // ISO-8859-1 writes U+00FF as the single byte 0xFF, which is the separator; UTF-8
            // would write it as two bytes.
            gz.write(fields.getBytes(StandardCharsets.ISO_8859_1));
        }
        Barcode code = new Barcode();
        code.format = Barcode.QR_CODE;
        // Reads the gzip bytes as one unsigned big-endian number in decimal. For example, the gzip
        // header bytes 0x1f 0x8b alone would read as 8075. Signum 1 keeps a high first byte from
        // making the number negative.
        code.rawValue = new BigInteger(1, zipped.toByteArray()).toString();
        code.displayValue = code.rawValue;
        return code;
    }

    /**
     * Searches the dialog's whole view tree for a Button whose text equals the label exactly,
     * clicks the first one found, and throws AssertionError if there is none.
     */
    private static void press(Dialog dialog, String label) {
        List<View> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        for (View v : found) {
            if (v instanceof Button && label.contentEquals(((Button) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static List<String> texts(View root) {
        List<View> found = new ArrayList<>();
        collect(root, found);
        List<String> out = new ArrayList<>();
        for (View v : found) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * Pre-order: the root first, then each child subtree in index order.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** users/me at the stand-in, as the signed-in account. */
    private static JsonObject me(Host host) throws Exception {
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        HttpURLConnection c = (HttpURLConnection) new URL("https://go.exampleapp.example/a/" + prefs.getString("userId")
                + "/api/v1/users/me/").openConnection();
        c.setRequestProperty("Authorization", prefs.getString("token"));
        // HttpURLConnection throws on an error status here, so a failed request fails the test
        // instead of yielding an empty profile.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
