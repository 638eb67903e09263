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

import com.theartofdev.edmodo.cropper.CropImageView;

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

        allowCamera(host);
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

    /** Storage and camera were allowed before (the screen asks for write and camera); the camera takes a photo. */
    private static void allowCamera(Host host) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        host.picture(new File("face.jpg"));
    }

    /** The camera that the screen started has taken the photo; the user taps Done in the app's cropper once it shows the picture. */
    private static void camera(Host host, Activity screen) throws Exception {
        assertTrue(host.until(() -> host.top() instanceof ImageEditorActivity, 20));
        Activity editor = host.top();
        assertTrue(host.until(() -> !((CropImageView) host.find("cropImageView")).getCropRect().isEmpty(), 20));
        host.click("done");
        assertTrue(host.until(() -> host.top() != editor, 20));
        host.run(1);
    }
}
