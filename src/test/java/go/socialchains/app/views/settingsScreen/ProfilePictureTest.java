package go.socialchains.app.views.settingsScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import go.socialchains.app.imageCroper.ImageEditorActivity;
import go.socialchains.app.start.Device;
import go.socialchains.app.start.Host;
import go.socialchains.app.start.Session;
import go.socialchains.app.views.facialRecognitionScreen.facialRecognitionScreen;
import go.socialchains.app.views.homeScreen.newUI.HomeActivity;
import go.socialchains.app.views.profile.selfProfile.SelfProfilePicActivity;

/**
 * Job 4.5 from home against the REST stand-in (stubs/server/rest_upload.py, rest_signin.py): the
 * camera is a device, so the test writes the photo where the app asked the camera to and hands
 * back the camera's and the cropper's results, as the system does.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest {

    @BeforeClass
    public static void device() {
        Device.install();
    }

    /** 4.5: the menu's avatar shows the profile picture screen; a new photo goes up and becomes the profile's picture. */
    @Test
    public void aNewPhotoBecomesTheProfilePicture() throws Exception {
        Host host = new Host();
        Session.signInRegistered(host, "Asha Rao");
        String before = Screens.get(host, "users/me").getString("logo");
        host.click("navigation_menu");
        host.run(2);
        host.click("avatar");
        host.run(1);
        assertEquals(SelfProfilePicActivity.class, host.top().getClass());
        assertEquals("Asha Rao's Profile", ((TextView) host.find("profileName")).getText().toString());
        host.click("actionNewPicture");
        host.run(1);
        assertEquals(facialRecognitionScreen.class, host.top().getClass());
        assertEquals("ProfilePicUpdate", host.top().getIntent().getStringExtra("From"));

        allowCamera();
        Activity screen = host.top();
        host.click("addPhotoImage");
        camera(host, screen);
        assertTrue(host.until(() -> host.top() instanceof HomeActivity, 60));
        String logo = Screens.get(host, "users/me").getString("logo");
        assertNotEquals(before, logo);
        assertTrue(logo, logo.startsWith("https://uploads.example/s3/kyc/"));
        HttpURLConnection picture = (HttpURLConnection) new URL(logo).openConnection();
        assertEquals(200, picture.getResponseCode());
        assertEquals("image/jpeg", picture.getContentType());
    }

    /** Storage and camera were allowed before (the screen asks for write and camera). */
    private static void allowCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // On a phone the public Pictures folder lies in the external storage (Robolectric keeps
        // the two apart), so the app's file provider can hand the camera a file there.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        // FileProvider keeps the roots it resolved in a static cache; each test is a new device.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The camera that the screen started writes a photo where the app asked and returns RESULT_OK;
     * then the user taps Done in the app's cropper, whose result goes back too.
     */
    private static void camera(Host host, Activity screen) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(out);
        assertEquals("external", out.getPathSegments().get(0));
        File file = new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
        Bitmap face = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        new Canvas(face).drawColor(Color.rgb(200, 160, 130));
        try (OutputStream os = new FileOutputStream(file)) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(host.until(() -> host.top() instanceof ImageEditorActivity, 20));
        Activity editor = host.top();
        host.click("done");
        assertTrue(host.until(editor::isFinishing, 20));
        host.run(1);
        shadowOf(screen).receiveResult(new Intent(screen, ImageEditorActivity.class), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        host.run(1);
    }
}
