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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import go.socialchains.app.imageCroper.ImageEditorActivity;
import go.socialchains.app.manager.SecurePrefsManager;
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
        assertEquals("no type chosen: continue is off", false, host.find("_user_type_button").isEnabled());

        host.click("rlIndividual");
        host.click("_user_type_button");
        host.run(2);
        assertEquals(BasicRegistrationActivity.class, host.top().getClass());
        assertTrue(host.visibleTexts().contains("[tv_head] I'm Individual"));

        host.click("_btSave");
        assertEquals("Please Enter First Name", ShadowToast.getTextOfLatestToast());
        host.type("_et_first_Name", "Asha");
        host.type("_et_last_Name", "Rao");
        host.type("_et_dob", "01/02/1990");
        host.type("_email_ind_edit", "asha@");
        host.click("_btSave");
        assertEquals("Please Enter Valid Email id", ShadowToast.getTextOfLatestToast());
        host.type("_email_ind_edit", "asha@example.org");
        host.click("_btSave");
        host.run(3);
        assertEquals(View.VISIBLE, host.find("fileUplaodingArea").getVisibility());

        takeSelfie(host);
        assertEquals(View.VISIBLE, host.find("successArea").getVisibility());
        String selfie = SecurePrefsManager.Companion.getInstance(host.app()).getString("targetKey");
        assertTrue(selfie, selfie.startsWith("https://uploads.example/s3/kyc/"));
        HttpURLConnection c = (HttpURLConnection) new URL(selfie).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("image/"));

        host.click("_btnSuccess");
        host.run(4);
        assertEquals(HomeActivity.class, host.top().getClass());
        assertEquals("basic", SecurePrefsManager.Companion.getInstance(host.app()).getString("user_profile"));
    }

    /** The file behind one of the app's file-provider URIs (res/xml/file_paths.xml "external"). */
    static File providerFile(Uri uri) {
        assertEquals("external", uri.getPathSegments().get(0));
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
    }

    /** Camera button, "camera" in the sheet, the camera's picture and result, then the editor's Done. */
    static void takeSelfie(Host host) throws Exception {
        // Storage was allowed before (the app asks only for write and camera, and checks read too).
        shadowOf(host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // On a phone the public Pictures folder lies in the external storage (Robolectric keeps
        // the two apart), so the app's file provider can hand the camera a file there.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        Activity screen = host.top();
        host.click("fromCamera");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(screen.getResources().getIdentifier("_txt_camera", "id", screen.getPackageName())).performClick();
        host.run(1);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(out);
        Bitmap face = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        new Canvas(face).drawColor(Color.rgb(200, 160, 130));
        try (OutputStream os = new FileOutputStream(providerFile(out))) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        host.run(2);
        assertEquals(ImageEditorActivity.class, host.top().getClass());
        Activity editor = host.top();
        Intent edit = new Intent(screen, ImageEditorActivity.class);
        host.click("done");
        host.run(2);
        shadowOf(screen).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        host.run(5);
    }
}
