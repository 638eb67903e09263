package go.socialchains.app.firebase;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.chat.server.NetworkManager;
import go.socialchains.app.helper.Constant;
import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.services.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers the device's FCM token with the server so pushes reach this device.
 * <p>
 * MyFirebaseMessagingService stores a new token under "device_token" and clears
 * FCM_TOKEN_UPDATED; sendToken then sends it once and sets the flag again, so later calls do
 * nothing until the token changes.
 */
public class FirebaseTokenUpdater {

    private static final String TAG = "FirebaseTokenUpdater";
    private static final FirebaseTokenUpdater ourInstance = new FirebaseTokenUpdater();

    private volatile boolean isSending = false;

    private FirebaseTokenUpdater() {
    }

    public static FirebaseTokenUpdater getInstance() {
        return ourInstance;
    }

    /**
     * Sends the stored token when the user is logged in and the token was not sent yet. Without a
     * stored token, one is requested from Firebase first. Runs asynchronously; failures leave the
     * flag cleared so the next call retries.
     */
    public void sendToken() {
        try {
            Context context = SocialChainApp.getContext();
            if (context == null) {
                return;
            }
            PrefManager prefManager = new PrefManager(context);
            if (!Constant.T_TRUE.equals(prefManager.getString(Constant.IS_USER_LOGGED_IN))
                    || prefManager.getBoolean(Constant.FCM_TOKEN_UPDATED)
                    || isSending) {
                return;
            }

            String deviceToken = prefManager.getString(Constant.DEVICE_TOKEN);
            if (!TextUtils.isEmpty(deviceToken)) {
                sendToServer(context, deviceToken);
                return;
            }

            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (!task.isSuccessful() || task.getResult() == null) {
                    return;
                }
                String token = task.getResult().getToken();
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                new PrefManager(context).saveString(Constant.DEVICE_TOKEN, token);
                sendToServer(context, token);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendToServer(Context context, String deviceToken) {
        if (!NetworkManager.isNetworkAvailable()) {
            return;
        }
        SecurePrefsManager securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        String accessToken = securePrefsManager.getString(Constant.TOKEN);
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("fcm_id", deviceToken);
        body.addProperty("device_id", securePrefsManager.getString(Constant.DEVICE_ID));
        body.addProperty("device_type", Constant.DEVICE_TYPE);

        isSending = true;
        new ApiClient().getApi().updateFcmId(accessToken, body).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                isSending = false;
                if (response.isSuccessful()) {
                    new PrefManager(context).saveBoolean(Constant.FCM_TOKEN_UPDATED, true);
                } else {
                    Log.d(TAG, "FCM token update failed: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                isSending = false;
                Log.d(TAG, "FCM token update failed: " + t);
            }
        });
    }
}
