/*
 * A process-wide singleton that reports device details as display strings. Each read is wrapped so
 * that a failure yields a fallback string instead of an exception.
 */
package go.socialchains.app.helper;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class DeviceUtil {

    private static final DeviceUtil ourInstance = new DeviceUtil();

    public static synchronized DeviceUtil getInstance() {
        return ourInstance;
    }

    public String getDeviceName() {
        try {
            return Build.MANUFACTURER + "_" + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
            return "Unknown";
        }
    }

    public String getDeviceVersion() {
        try {
            return "Android " + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
            return "Android " + "Unknown";
        }
    }

    public String getAvailableMemorySize() {
        long available = 0;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Block size times free blocks gives bytes, and dividing by 1,048,576 truncates to
            // whole megabytes: 4096-byte blocks with 262,144 free give 1024. On any exception the
            // result stays 0 MB.
            available = stat.getBlockSizeLong() * stat.getAvailableBlocksLong() / (1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return available + " MB";

    }

}
