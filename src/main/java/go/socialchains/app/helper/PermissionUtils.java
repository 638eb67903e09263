/*
 * Checks a set of runtime permissions for an activity and asks the user, in a single request, for
 * only those not yet granted.
 */
package go.socialchains.app.helper;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtils {
    private PermissionUtils() {
    }

    /**
     * Check permissions
     *
     * @param context        : Context
     * @param permissions    : array of permissions that want to check
     * @param requestCodeInt : request code
     * @return boolean : true/false
     */
    public static boolean checkPermissions(final AppCompatActivity context, final String[] permissions, final int requestCodeInt) {
        boolean isAllPermissionGranted = true;
        // Below Android 6.0 permissions are granted at install, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final ArrayList<String> denialPermissionArray = new ArrayList<>();
            for (final String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    denialPermissionArray.add(permission);
                    isAllPermissionGranted = false;
                }
            }
            // Returns false right after the dialog is requested, and the user's answer arrives
            // later in the activity's onRequestPermissionsResult with requestCodeInt. An empty
            // array returns true and requests nothing.
            if (!isAllPermissionGranted) {
                final String[] denialPermission = new String[denialPermissionArray.size()];
                denialPermissionArray.toArray(denialPermission);
                context.requestPermissions(denialPermission, requestCodeInt);
            }
        }
        return isAllPermissionGranted;
    }
}
