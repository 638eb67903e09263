/*
 * Launch screen that either forwards a deep link straight to its mapped screen or, after a short
 * delay, routes the user to the walkthrough, sign-in or home screen. onCreate first tries
 * handleData, and if the URI maps to an intent the rest is skipped. Otherwise initData schedules
 * the delayed navigation on the main-thread handler, doMessagingTask queues mute, contact and
 * login jobs on a background thread, and requestLocationPermission may open the location dialog.
 * While that dialog is up, the isLocationShowing flag stops the delayed navigation, and
 * onRequestPermissionsResult with code 4000 navigates instead. Permission results with other codes
 * send device details to the server, whose reply can update version preferences or log the user
 * out.
 */
package go.socialchains.app.views;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import go.socialchains.app.R;
import go.socialchains.app.SocialChainApp;
import go.socialchains.app.account.SocialChainsAccount;
import go.socialchains.app.chat.jobs.FetchContactsJob;
import go.socialchains.app.chat.jobs.LoginJob;
import go.socialchains.app.chat.jobs.MuteConversationJob;
import go.socialchains.app.contacts.ContactsObserver;
import go.socialchains.app.helper.ChatUtils;
import go.socialchains.app.helper.NetwotkUtil;
import go.socialchains.app.manager.PreferenceManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.DeviceInfoRequest;
import go.socialchains.app.modal.DeviceInfoResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.urlmapper.IntentMapper;
import go.socialchains.app.views.signInScreen.SignInWithPhoneNumber;
import go.socialchains.app.views.walkthrough.WalkThrough;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splashscreen extends AppCompatActivity {


    /**
     * Launch intent read in onCreate; when it is null, onCreate returns before any navigation is
     * scheduled, so the splash layout stays on screen.
     */
    private Intent intent;
    public static final String TAG = "Splashscreen";
    /**
     * Request code checked in onRequestPermissionsResult for the contacts result; the location
     * request uses 4000 instead.
     */
    private static final int PERMISSION_REQUEST_CODE = 1000;
    SecurePrefsManager securePrefsManager;
    private ApiClient apiClient;
    /**
     * Bound to the main looper so the delayed navigation runs on the UI thread; onDestroy clears
     * its pending callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.splashscreen);
            securePrefsManager = SecurePrefsManager.Companion.getInstance(this);

            if (apiClient == null) {
                apiClient = new ApiClient();
            }

            intent = getIntent();

            if (intent == null) return;

            Log.i(TAG, "intent data " + intent.getData());

            // A URI that IntentMapper resolves has already started its screen and finished this
            // activity, so returning here avoids also scheduling navigation.
            if (null != intent.getData()) {
                if (handleData(intent.getData()) != null) {
                    Log.i(TAG, "Able to resolve url exiting from splash screen ");
                    return;
                }
            }
            // initData only posts a delayed task, so requestLocationPermission below has already
            // set isLocationShowing before that task checks it.
            initData();
            doMessagingTask();
       requestLocationPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void doMessagingTask() {

        // Runs on a low-priority thread so queuing jobs and writing preferences stays off the UI
        // thread; nothing here waits for the thread to end.
        final Thread thread = new Thread(() -> {

            // reset last mute conversation job will be added on next login job.
            SocialChainApp.getMiscJobManager().addJobInBackground(new MuteConversationJob());
            // reset import contact check if use is manually sync contact
            securePrefsManager.saveBoolean("IS_MANUAL_SYNC_ON", false);
            // The flag is written to both the secure and the plain preference store so either one
            // reads the same value.
            PreferenceManager.setBoolean("IS_MANUAL_SYNC_ON", false);

            if(PreferenceManager.isUserLoggedIn()) {
                //Reset auto contact invite sync
                if (!PreferenceManager.getBoolean("SYNC_CONTACT_FOR_INVITE")) {
                    // A time of 0 is the epoch, so the date check below is then true and a contact
                    // fetch is queued on this launch when READ_CONTACTS is granted.
                    securePrefsManager.saveLong("CHECK_FETCH_CONTACT_TIME", 0L);
                    PreferenceManager.setLong("CHECK_FETCH_CONTACT_TIME", 0L);
                }
            }

            Date d = new Date(PreferenceManager.getLong("CHECK_FETCH_CONTACT_TIME"));
            // A stored time still in the future skips the fetch; for a logged-out user the stored
            // value is read unchanged.
            if (new Date().after(d)) {

                int result = ContextCompat.checkSelfPermission(SocialChainApp.getInstance(), Manifest.permission.READ_CONTACTS);

                if (result == PackageManager.PERMISSION_GRANTED) { //Read contact Permission granted
                    SocialChainApp.getRosterJobManager().addJobInBackground(new FetchContactsJob(true));
                }
            }

            // A login job is queued only for a logged-in user whose connection is missing or not
            // yet authenticated.
            if (PreferenceManager.isUserLoggedIn() && (SocialChainApp.getInstance().getConnection() == null || !SocialChainApp.getInstance().getConnection().isAuthenticated())) {
                SocialChainApp.getLoginJobManager().addJobInBackground(new LoginJob(ChatUtils.getJobOrFileId(), "Splashscreen"));
            }

        });

        thread.setPriority(Thread.MIN_PRIORITY);

        thread.start();

    }

    private void funClearNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }


    /**
     * Sends OS, model, app version and time zone together with the stored device and user ids
     * through an asynchronous Retrofit call.
     */
    private void deviceInfo() {

        try {
            String deviceId = PreferenceManager.getString("device_id");
            String deviceOs = getString(R.string.System_OS);
            String osVersion = android.os.Build.VERSION.RELEASE;
            String deviceName = android.os.Build.MODEL;
            String appVersion = String.valueOf(191);
            // May be null when no zone ID matches the current raw offset, see getTimeZone.
            String timezon = getTimeZone();

            DeviceInfoRequest deviceInfoRequest = new DeviceInfoRequest();
            deviceInfoRequest.setDeviceId(deviceId);
            deviceInfoRequest.setOs(deviceOs);
            deviceInfoRequest.setOsVersion(osVersion);
            deviceInfoRequest.setDeviceName(deviceName);
            deviceInfoRequest.setAppVersion("34.4");
            deviceInfoRequest.setAppVersionCode(appVersion);
            deviceInfoRequest.setTimeZone(timezon);
            deviceInfoRequest.setUser(securePrefsManager.getString("userId_device_info"));
            Call<List<DeviceInfoResponse>> deviceInfoResponseCall = apiClient.getApi().getDeviceInfo(deviceInfoRequest);
            deviceInfoResponseCall.enqueue(new Callback<List<DeviceInfoResponse>>() {
                @Override
                public void onResponse(Call<List<DeviceInfoResponse>> call, Response<List<DeviceInfoResponse>> response) {
                    if (response.isSuccessful()) {
                        // The first element of a non-empty list carries the version fields;
                        // initData is then called again, which posts another delayed navigation.
                        if (response.body() != null && !response.body().isEmpty()) {
                            securePrefsManager.saveString("Currentversion", response.body().get(0).getCurrentVersion());
                            securePrefsManager.saveString("lastCompulsoryVersion", response.body().get(0).getLastCompulsoryVersion());
                            securePrefsManager.saveString("downloadPath", response.body().get(0).getDownloadPath());
                            initData();

                        }
                    } else if (response.code() == 400) {
                        if (null != response.errorBody()) {
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                if (jObjError.has("user")) {
                                    // Reading the first entry throws unless "user" is a non-empty
                                    // array, and the catch below then skips logOut, so logout
                                    // happens only for a non-empty "user" array.
                                    jObjError.getJSONArray("user").getString(0);
                                    logOut();
                                } else if (jObjError.has("data")) {
                                    Toast.makeText(Splashscreen.this, jObjError.getString("data"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<List<DeviceInfoResponse>> call, Throwable t) {
                    // Failures while a network is connected are dropped; only a missing connection
                    // shows a toast.
                    if (!NetwotkUtil.getInstnace().isNetworkConnected()) {
                        Toast.makeText(Splashscreen.this, getString(R.string.internetConnectionNotAvailable), Toast.LENGTH_SHORT).show();
                    }


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initData() {
        try {

            // Delay in ms before navigation: 1000 when opened with a notificationType extra, 3000
            // when the secure store holds "false" for isUserLoggedIn, and 1000 otherwise.
            long delayedTime = 3000;
            // Shorter delay when opened from a push notification
            if (getIntent() != null && getIntent().hasExtra("notificationType")) {
                delayedTime = 1000;
            } else {
                if (securePrefsManager.getString("isUserLoggedIn").equals("false")) {
                    delayedTime = 3000;
                } else {
                    delayedTime = 1000;
                }

            }

            handler.postDelayed(() -> {
                // When the location dialog was opened, navigation is left to
                // onRequestPermissionsResult, so this task does nothing.
                if (!isLocationPopUpShowing()) {
                    moveToNextScreen();
                    finish();
                }
            }, delayedTime);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void moveToNextScreen() {

        // The walkthrough runs only while FirstTimeLaunch is still empty and no one is logged in;
        // marking it "Yes" in both stores makes later launches skip it.
        if (PreferenceManager.getString("FirstTimeLaunch").isEmpty() && !PreferenceManager.isUserLogin()) {
            securePrefsManager.saveString("FirstTimeLaunch", "Yes"); // first time launch is done here.
            PreferenceManager.setString("FirstTimeLaunch", "Yes"); // first time launch is done here.

            Intent intent = new Intent(this, WalkThrough.class);
            startActivity(intent);
        } else {
            // Login state here is the plain-preference string "true"; any other value goes to
            // sign-in.
            if (PreferenceManager.getString("isUserLoggedIn").equals("true")) {

                ApplicationNavigation.getInstance().startHomeScreen(this);

            } else {
                Intent intent = new Intent(this, SignInWithPhoneNumber.class);
                startActivity(intent);
            }
        }


    }

    /**
     * Set when the location permission dialog is requested; this class only ever sets it to true.
     */
    boolean isLocationShowing = false;

    private boolean isLocationPopUpShowing() {
        return isLocationShowing;
    }

    private String getTimeZone() {
        // ZONE_OFFSET is the raw offset without daylight saving, which matches what getRawOffset
        // compares against.
        long offset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
        String[] ids = TimeZone.getAvailableIDs();
        String zone = null;
        // The loop keeps the last matching ID, not the first; for an offset of 3600000 ms (one
        // hour) it returns whichever one-hour ID the list yields last, and null if none matches.
        for (String id : ids) {

            if (TimeZone.getTimeZone(id).getRawOffset() == offset) {
                zone = id;
            }
        }
        return zone;

    }


    private void logOut() {
        // FirstTimeLaunch is read before clearPreference and written back after it; the secure
        // value is used, falling back to the plain store when the secure one is empty.
        String firstTimeLaunchValue;
        if(securePrefsManager.getString("FirstTimeLaunch").equals("")) {
            firstTimeLaunchValue = PreferenceManager.getString("FirstTimeLaunch");
        }else {
            firstTimeLaunchValue = securePrefsManager.getString("FirstTimeLaunch");
        }
        securePrefsManager.clearPreference();
        securePrefsManager.saveString("FirstTimeLaunch", firstTimeLaunchValue);
        Intent intent = new Intent(this, SignInWithPhoneNumber.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed navigation so it cannot start a screen or finish this one
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns the mapped intent, or null when IntentMapper does not resolve the URI; when
     * non-null, that screen is already started and this one finished.
     */
    public Intent handleData(Uri uri) {

        Log.i(TAG, "Intent data " + uri);

        Intent intent = IntentMapper.getIntent(this, uri);

        if (intent != null) {
            startActivity(intent);
            finish();
        }
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 4000 is the location request code from requestLocationPermission; the grant results are
        // not read, so navigation proceeds whether granted or denied.
        if(requestCode == 4000) {
            moveToNextScreen();
            finish();
        } else {

            // This is for contact synchronization.

            if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {

                // Only the first result is read, so acceptance depends on the first permission of
                // that request.
                boolean contactsAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                Log.i("SocialChains", " permission accepted " + contactsAccepted);

                securePrefsManager.setContactsReadPermissionGranted(contactsAccepted);

                if (contactsAccepted) {
                    securePrefsManager.setContactSyncStatus(true);
                    PreferenceManager.setContactSyncStatus(true);
                    // call create account method
                    SocialChainsAccount.createSyncAccount(this);
                    // The observer watches raw contacts and their descendants so later address
                    // book changes reach ContactsObserver.
                    this.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, new ContactsObserver(new Handler()));
                } else {

                    boolean flag = true;

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                        // On Android M and above the flag turns false if any of the three
                        // permissions should not show a rationale; below M it stays true.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                                || !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            flag = false;
                        }
                    }

                    securePrefsManager.setAskPermissionRationally(flag);
                    securePrefsManager.setContactSyncStatus(false);
                    PreferenceManager.setContactSyncStatus(false);

                    Log.i("SocialChains", " show rationale flag " + flag);

                }
            }
            // Runs for every non-location result, including other request codes and empty result
            // arrays.
            deviceInfo();
        }

    }

    void requestLocationPermission() {
        String[] locations = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissions = new ArrayList<>();
        for (String location : locations) {
            // Only permissions not yet granted are requested; when both are granted no dialog
            // opens and the delayed navigation goes ahead.
            if (ContextCompat.checkSelfPermission(this, location) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(location);
            }
        }

        if (!permissions.isEmpty()) {
            isLocationShowing = true;
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 4000);
        }
    }

}
