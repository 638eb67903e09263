/*
 * Takes new accounts through choosing a user type, the details forms and the camera uploads, then
 * checks the account details form and the ID code parser. Camera steps share one path: allowCamera
 * grants the permissions and sets the picture the camera returns, a tap on the screen's button
 * starts the camera, and camera() finishes the image editor if it opens, then lets the upload run.
 * Results are checked in prefs, by fetching the uploaded file, or by reading the server profile
 * through me. takeSelfie chains these steps in order.
 */
package go.socialchains.app.views.basicUserFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.theartofdev.edmodo.cropper.CropImageView;

import go.socialchains.app.imageCroper.ImageEditorActivity;
import go.socialchains.app.R;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.modal.barcode.BarcodeData;
import go.socialchains.app.parser.AadhaarXmlParserXml;
import go.socialchains.app.views.signupInitialScreen.MyAccount;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.views.facialRecognitionScreen.facialRecognitionScreen;
import go.socialchains.app.views.verifyPhotoIDScreen.verifyPhotoIdScreen;
import go.socialchains.app.views.verifyPhoneScreen.verifyPhoneScreen;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;

/**
 * Job 1.5: a new account picks its user type, fills in its details and sends a selfie (the camera
 * is a device: the test writes the picture where the app asked the camera to, and hands back the
 * camera's result); the upload goes to the upload stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    @Test
    public void aNewIndividualRegistersWithDetailsAndSelfie() throws Exception {
        Host host = new Host();
        Session.signIn(host, Session.newPhone());
        assertEquals(UserTypeSelectionActivity.class, host.top().getClass());
        // Continue stays disabled until a type is picked.
        assertEquals("no type chosen: continue is off", false, host.find("_user_type_button").isEnabled());

        host.click("rlIndividual");
        host.click("_user_type_button");
        host.run(2);
        assertEquals(BasicRegistrationActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().contains("[tv_head] I'm Individual"));

        host.click("_btSave");
        // Each save with a missing or bad field shows one toast: first the missing first name,
        // then the malformed address "asha@".
        assertEquals("Please Enter First Name", ShadowToast.getTextOfLatestToast());
        host.type("_et_first_Name", "Asha");
        host.type("_et_last_Name", "Rao");
        host.type("_et_dob", "01/02/1990");
        host.type("_email_ind_edit", "asha@");
        host.click("_btSave");
        assertEquals("Please Enter Valid Email id", ShadowToast.getTextOfLatestToast());
        host.type("_email_ind_edit", "asha@example.org");
        host.click("_btSave");
        // The upload area appears only after the details are accepted, which can take a while.
        assertTrue(host.until(() -> host.find("fileUplaodingArea").getVisibility() == View.VISIBLE, 30));

        takeSelfie(host);
        assertEquals(View.VISIBLE, host.find("successArea").getVisibility());
        String selfie = SecurePrefsManager.Companion.getInstance(host.app()).getString("targetKey");
        assertTrue(selfie, selfie.startsWith("https://uploads.example/s3/kyc/"));
        // Fetching the stored URL with status 200 and an image content type shows that the selfie
        // reached the upload server.
        HttpURLConnection c = (HttpURLConnection) new URL(selfie).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("image/"));

        host.click("_btnSuccess");
        assertTrue(host.until(() -> host.top() instanceof HomeActivity, 30));
        // The stored profile type after a selfie-only registration.
        assertEquals("basic", SecurePrefsManager.Companion.getInstance(host.app()).getString("user_profile"));
    }

    @Test
    public void aBusinessUserVerifiesPhotoIdAndFace() throws Exception {
        Host host = new Host();
        Session.signIn(host, Session.newPhone());
        host.click("rlBusiness");
        host.click("_user_type_button");
        host.run(2);
        host.type("_etName_full", "Ravi Kumar");
        host.type("_etOrgName", "Kumar Traders");
        host.click("_btSave");
        // Sector is checked after the names; setSelection(2) picks a sector by index.
        assertEquals("Please Select Sector", ShadowToast.getTextOfLatestToast());
        ((Spinner) host.find("_spn_select_sector")).setSelection(2);
        host.type("_email_bus_edit", "ravi@example.org");
        host.click("_btSave");
        host.run(3);
        host.click("_tv_skip_to_continue");
        host.click("_btnSuccess");
        host.run(3);
        // The next step is chosen from the stored profile type, which home refreshes.
        host.launch();
        host.run(5);
        if (host.top() instanceof HomeActivity) {
            shadowOf(host.top()).clickMenuItem(R.id._actionMenu);
            host.run(1);
            ShadowDialog.getLatestDialog().findViewById(R.id.tvVerifyMe).performClick();
            host.run(2);
        }

        // 1.8: the photo ID, front and back, through the camera.
        assertEquals(verifyPhotoIdScreen.class, host.top().getClass());
        allowCamera(host);
        // The screen is kept so camera can run on it after each button starts the camera.
        Activity idScreen = host.top();
        host.click("uploadFrontPhotoIdButton");
        camera(host, idScreen);
        host.click("uploadBackPhotoIdButton");
        camera(host, idScreen);
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        assertTrue(prefs.getString("sourceKey").startsWith("https://uploads.example/s3/kyc/"));
        // The front and back uploads are stored under separate keys, each an upload URL.
        assertTrue(prefs.getString("sourceKeyBackSide").startsWith("https://uploads.example/s3/kyc/"));

        // 1.9: the face, through the camera; the stand-in verifies it against the ID photo.
        assertEquals(facialRecognitionScreen.class, host.top().getClass());
        Activity face = host.top();
        host.click("btnCapture");
        camera(host, face);
        // If the face screen is still on top after the first capture, capturing once more finishes
        // the check.
        if (host.top() == face) {
            host.click("btnCapture");
            host.run(5);
        }
        // Face and ID done marks the profile "completed".
        assertEquals("completed", new PrefManager(host.app()).getString("userProfileType"));
    }

    @Test
    public void accountDetailsAreSavedWithTheStateFromItsSheet() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        // The screen that ApplicationNavigation.startVerification opens.
        host.app().startActivity(new Intent(host.app(), MyAccount.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.run(2);
        assertEquals(MyAccount.class, host.top().getClass());
        // The saved name is locked, and the rest of the form still shows.
        assertTrue(host.visibleTexts().toString(), host.shows("emaiAddress") && host.shows("cityInput") && host.shows("done"));
        // The phone number opens the code screen, where a new code can be asked for after a minute.
        host.click("mobileInput");
        // Tapping the phone field opens the code screen, which offers resend only after a minute;
        // once tapped, resend hides again.
        assertEquals(verifyPhoneScreen.class, host.top().getClass());
        host.run(61);
        host.click("tvResend");
        assertEquals(verifyPhoneScreen.class, host.top().getClass());
        assertEquals(View.INVISIBLE, host.find("tvResend").getVisibility());
        host.back();
        assertEquals(MyAccount.class, host.top().getClass());
        host.type("firstNameInput", "Asha");
        host.type("lastNameInput", "Rao");
        host.type("emaiAddress", "asha@example.org");
        host.type("dobInput", "01/02/1990");
        host.type("govissuesphotoIdInput", "1234");
        host.click("done");
        // A four-digit ID is refused; the number must have 12 digits.
        assertEquals("Aadhar number should be 12 digits", ShadowToast.getTextOfLatestToast());
        host.type("govissuesphotoIdInput", "234123412346");
        host.type("countryInput", "India");
        host.click("stateInput");
        host.run(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.searchView)).setText("karna");
        host.run(1);
        RecyclerView states = sheet.findViewById(R.id._rvList);
        // The sheet's list is never laid out on its own here. Measuring and laying it out at 480
        // by 800 creates its row views, otherwise getChildAt(0) would return null.
        states.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        states.layout(0, 0, 480, 800);
        assertEquals(1, states.getAdapter().getItemCount());
        states.getChildAt(0).performClick();
        host.run(1);
        assertEquals("Karnataka", ((EditText) host.find("stateInput")).getText().toString());
        host.type("cityInput", "Bengaluru");
        host.type("zipcodeInput", "560001");
        host.type("address1Input", "12 MG Road");
        host.click("Submit");
        host.run(3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String me = me(host);
        // The typed country "India" is stored as the ISO3 code IND, and the state picked from the
        // sheet is saved as well.
        assertTrue(me, me.contains("\"state\": \"Karnataka\"") && me.contains("\"country_iso3\": \"IND\"")
                && me.contains("\"address\": \"12 MG Road\""));
    }

    @Test
    public void aadhaarCodesOfBothKindsAreRead() throws Exception {
        AadhaarXmlParserXml parser = new AadhaarXmlParserXml();
        BarcodeData old = parser.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrintLetterBarcodeData uid=\"234123412346\" "
                + "name=\"Asha Rao\" gender=\"F\" yob=\"1990\" co=\"D/O Ravi\" house=\"12\" street=\"MG Road\" "
                + "vtc=\"Bengaluru\" dist=\"Bengaluru Urban\" state=\"Karnataka\" pc=\"560001\"/>");
        assertEquals("234123412346", old.uid);
        assertEquals("Asha Rao", old.name);
        // In the older XML format the address joins co, house, street, vtc, dist, state and pc
        // with ", ".
        assertEquals("D/O Ravi, 12, MG Road, Bengaluru, Bengaluru Urban, Karnataka, 560001", old.address);

        // The secure code: a decimal number holding gzip'd fields separated by 0xFF.
        String fields = String.join("\u00FF", "2", "1234", "Asha Rao", "01-02-1990", "F", "D/O Ravi",
                "Bengaluru Urban", "Near Park", "12", "MG Road", "560001", "Bengaluru GPO", "Karnataka", "Indiranagar",
                "Bengaluru North", "Bengaluru", "signature");
        java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(zipped)) {
            gz.write(fields.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        }
        // The true flag selects the secure, number-encoded format, built the same way as in the
        // scan test.
        BarcodeData secure = parser.parse(new java.math.BigInteger(1, zipped.toByteArray()).toString(), true);
        assertEquals("Asha Rao", secure.name);
        assertEquals("560001", secure.pincode);
        // The street is joined from three of the fields.
        assertEquals("Near Park, MG Road, Indiranagar", secure.street);
        assertEquals("Bengaluru", secure.vtc);
        // Not a number: nothing is read.
        assertEquals(null, parser.parse("not a code", true));
    }

    /** users/me as the stand-in keeps it for the signed-in user. */
    static String me(Host host) throws Exception {
        SecurePrefsManager prefs = SecurePrefsManager.Companion.getInstance(host.app());
        // Returns the profile as raw JSON text, so callers match it with contains.
        return Session.call("GET", "https://go.exampleapp.example/a/" + prefs.getString("userId") + "/api/v1/users/me/", prefs.getString("token"), null);
    }

    /** Camera button, "camera" in the sheet, then the picture (see {@link #camera}). */
    static void takeSelfie(Host host) throws Exception {
        Activity screen = host.top();
        allowCamera(host);
        host.click("fromCamera");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The id of the sheet's camera entry is looked up by name at run time.
        sheet.findViewById(screen.getResources().getIdentifier("_txt_camera", "id", screen.getPackageName())).performClick();
        host.run(1);
        camera(host, screen);
    }

    /** Storage and camera were allowed before (the app asks only for write and camera, and checks read too); the camera takes a photo. */
    static void allowCamera(Host host) throws Exception {
        // Read, write and camera are granted together; host.picture sets photo.jpg as the photo
        // the camera returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        host.picture(new File("photo.jpg"));
    }

    /** The camera that the screen started has taken the photo; the user taps Done in the app's image editor where it opens. */
    static void camera(Host host, Activity screen) throws Exception {
        // The editor may not open, so its wait is short and its result decides the branch. When it
        // does open, Done is tapped only once the crop rectangle is non-empty, meaning the picture
        // has loaded.
        if (host.until(() -> host.top() instanceof ImageEditorActivity, 3)) {
            Activity editor = host.top();
            assertTrue(host.until(() -> !((CropImageView) host.find("cropImageView")).getCropRect().isEmpty(), 20));
            host.click("done");
            assertTrue(host.until(() -> host.top() != editor, 20));
        }
        // Five seconds lets the upload that follows the picture finish before the next step.
        host.run(5);
    }
}
