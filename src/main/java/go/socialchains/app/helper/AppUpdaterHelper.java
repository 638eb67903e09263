/*
 * Enforces a minimum app version from server data through a process-wide singleton.
 * checkUpdateFromServer sends device details, stores the reply's current version, compulsory
 * version and download path in secure preferences, then calls checkAppUpdate. checkAppUpdate
 * compares the running version name against the stored compulsory version and calls updateDialog
 * when the app is older. updateDialog shows a non-cancelable dialog whose button opens the stored
 * download path. securePrefsManager and isShowing are shared across these calls, and the
 * preferences object is set by whichever of the two public methods runs first.
 */
package go.socialchains.app.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.gdacciaro.iOSDialog.iOSDialog;
import com.gdacciaro.iOSDialog.iOSDialogBuilder;
import com.gdacciaro.iOSDialog.iOSDialogClickListener;

import go.socialchains.app.BuildConfig;
import go.socialchains.app.R;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.DeviceInfoRequest;
import go.socialchains.app.modal.DeviceInfoResponse;
import go.socialchains.app.services.ApiClient;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppUpdaterHelper {

    private static final String TAG = "AppUpdaterHelper";

    /**
     * Created when the class loads, so the null check in getInstance only acts as a fallback.
     */
    private static AppUpdaterHelper instance = new AppUpdaterHelper();
    SecurePrefsManager securePrefsManager;

    /**
     * Blocks a second dialog. It is cleared only from the positive button, the dialog's single way
     * to close.
     */
    boolean isShowing = false;

    public static synchronized AppUpdaterHelper getInstance() {
        if (instance == null)
            instance = new AppUpdaterHelper();
        return instance;
    }

    /**
     * check current app version with compulsory Version
     *
     */
    public void checkAppUpdate(Context context) {
        try {
            WeakReference<Context> context_ref = new WeakReference<>(context);
            securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
            // Only the first space-separated token is parsed: a version name of "2.5 beta" yields
            // 2.5.
            String[] currentAppVersion = BuildConfig.VERSION_NAME.split(" ");
            float app_version = Float.parseFloat(currentAppVersion[0]);

            String lastUpdateVer = securePrefsManager.getString("lastCompulsoryVersion");
            float compulsory_version = 0;
            // A missing or empty stored value leaves compulsory_version at 0, which the check
            // below treats as "no requirement".
            if (lastUpdateVer != null && !lastUpdateVer.isEmpty())
                compulsory_version = Float.parseFloat(securePrefsManager.getString("lastCompulsoryVersion"));
            Log.i("request", "app version " + app_version + " Compulsory version " + compulsory_version);
            // Example: running 2.4 with a stored compulsory 2.5 shows the dialog; any parse
            // failure is caught and shows nothing.
            if(compulsory_version!=0.0 && app_version<compulsory_version)
                updateDialog(context_ref);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    void updateDialog(WeakReference<Context> context){
        if(!isShowing) {
            // The context is read through a weak reference, so the helper does not keep it alive.
            Typeface face = ResourcesCompat.getFont(context.get(), R.font.noir_pro_light);
            new iOSDialogBuilder(context.get())
                    .setTitle(context.get().getString(R.string.msgUpdateHeading))
                    .setFont(face)
                    .setSubtitle(context.get().getString(R.string.msgUpdateDesc))
                    .setCancelable(false)
                    .setPositiveListener(context.get().getString(R.string.msgUpdateButtonText), new iOSDialogClickListener() {
                        @Override
                        public void onClick(iOSDialog dialog) {
                            isShowing = false;
                            // The path is read from preferences at click time, so it reflects the
                            // latest server reply.
                            String downloadPath = securePrefsManager.getString("downloadPath");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath));
                            // Starts the view only if some activity can handle the URI; otherwise
                            // it just logs.
                            if (intent.resolveActivity(context.get().getPackageManager()) != null) {
                                context.get().startActivity(intent);
                            } else {
                                Log.d("Download Error", "No Intent available to handle action");
                            }
                            dialog.dismiss();
                        }
                    })
                    .build().show();
            isShowing =true;
        }
    }

    /**
     * this function will get latest serverValues of current and compulsory version
     */
    public void checkUpdateFromServer(Context context){
        try{
            // Set lazily here so this method also works when checkAppUpdate has not run yet.
            if(securePrefsManager==null)
                securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
            String deviceId = securePrefsManager.getString("device_id");
            String deviceOS = context.getString(R.string.System_OS);
            String osVersion = Build.VERSION.RELEASE;
            String deviceName = Build.MODEL;
            int version = BuildConfig.VERSION_CODE;
            String appVersion = BuildConfig.VERSION_NAME;
            String app_version_code = String.valueOf(version);
            // Uses the matched time-zone id described at getTimeZone, which can be null.
            String time_zone = getTimeZone();

            DeviceInfoRequest requestInfo = new DeviceInfoRequest();
            requestInfo.setDeviceId(deviceId);
            requestInfo.setOs(deviceOS);
            requestInfo.setOsVersion(osVersion);
            requestInfo.setDeviceName(deviceName);
            requestInfo.setAppVersion(appVersion);
            requestInfo.setAppVersionCode(app_version_code);
            requestInfo.setTimeZone(time_zone);
            requestInfo.setUser(securePrefsManager.getString("userId_device_info"));

            ApiClient apiClient = new ApiClient();

            Call<List<DeviceInfoResponse>> call = apiClient.getApi().getDeviceInfo(requestInfo);
            call.enqueue(new Callback<List<DeviceInfoResponse>>() {
                @Override
                public void onResponse(Call<List<DeviceInfoResponse>> call, Response<List<DeviceInfoResponse>> response) {
                    if (response.isSuccessful()) {
                        // Only the first element of the reply is used; a null or empty list stores
                        // nothing and shows no dialog.
                        if(response.body()!=null && !response.body().isEmpty()) {
                            securePrefsManager.saveString("Currentversion", response.body().get(0).getCurrentVersion());
                            securePrefsManager.saveString("lastCompulsoryVersion", response.body().get(0).getLastCompulsoryVersion());
                            securePrefsManager.saveString("downloadPath", response.body().get(0).getDownloadPath());
                            // Runs the version check only after the new values are saved, so it
                            // compares against fresh server data.
                            checkAppUpdate(context);
                        }else{
                            Log.d(TAG, "No New Update:");
                        }
                    }else {
                        Log.d(TAG, "Update check fail:");
                    }
                }

                @Override
                public void onFailure(Call<List<DeviceInfoResponse>> call, Throwable t) {
                    Log.d(TAG, "Update check onFailure");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Compares the default calendar's raw zone offset, without daylight saving, against every
     * known time-zone id. It returns the last id with an equal raw offset, or null when none
     * matches. For example, an offset of +5:30 is 19,800,000 ms, and the id chosen is whichever
     * matching zone comes last in the list.
     */
    private String getTimeZone() {
        Calendar now = Calendar.getInstance();
        long timezonemillis = now.get(Calendar.ZONE_OFFSET);
        String[] availableIDs = TimeZone.getAvailableIDs();
        String id = null;
        for (String availableID : availableIDs) {
            TimeZone timezoneins = TimeZone.getTimeZone(availableID);
            if (timezoneins.getRawOffset() == timezonemillis) {
                id = availableID;
            }
        }
        return id;
    }
}
