package go.socialchains.app.presenter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.BuildConfig;
import go.socialchains.app.R;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.DeviceInfoRequest;
import go.socialchains.app.modal.DeviceInfoResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.signInScreen.mobileSignView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the phone-number sign-in. signIn asks the server to text a login code
 * (POST api/v1/login/, no Authorization) and deviceInfo refreshes the stored app-version limits
 * (POST api/v1/deviceinfo/). Results go back through mobileSignView.
 */
public class signinWithMobilePresenter {

    private static final String TAG = "signinWithMobilePresenter";

    private ApiClient apiClient;
    private mobileSignView mobileSignView;
    private Context context;
    SecurePrefsManager securePrefsManager;
    String unknown_error = "Something went Wrong, Please try after sometime.";

    public signinWithMobilePresenter(Context context, mobileSignView mobileSignView) {
        this.context = context;
        this.mobileSignView = mobileSignView;
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
    }

    /**
     * Resend from the code screen: same request without user type and invite token.
     */
    public void signIn(String mobileNumber, String countryCode, String appHash) {
        signIn(mobileNumber, countryCode, null, null, appHash);
    }

    /**
     * Posts {"phone", "country_code", "user_type", "invite_token", "app_hash"}. user_type,
     * invite_token and app_hash are left out when null or empty. app_hash is the SMS Retriever
     * signature hash the server appends to the code SMS.
     */
    public void signIn(String mobileNumber, String countryCode, String userType, String inviteToken, String appHash) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", mobileNumber);
        jsonObject.addProperty("country_code", countryCode);
        if (!TextUtils.isEmpty(userType))
            jsonObject.addProperty("user_type", userType);
        if (inviteToken != null && !inviteToken.trim().isEmpty())
            jsonObject.addProperty("invite_token", inviteToken.trim());
        if (!TextUtils.isEmpty(appHash))
            jsonObject.addProperty("app_hash", appHash);

        apiClient.getApi().signIn(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    mobileSignView.onSuccess(response, response.code());
                } else {
                    mobileSignView.onFailure(readError(response));
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e(TAG, "signIn failed", t);
                // The views check connectivity themselves and show their own offline message.
                mobileSignView.onFailure(unknown_error);
            }
        });
    }

    /**
     * Sends the device details (no Authorization) and stores the current and compulsory version
     * and download path from the first list entry, then asks the view to re-check for an update.
     */
    public void deviceInfo(Context context) {
        try {
            if (context == null)
                context = this.context;
            DeviceInfoRequest requestInfo = new DeviceInfoRequest();
            requestInfo.setDeviceId(securePrefsManager.getString("device_id"));
            requestInfo.setOs(context.getString(R.string.System_OS));
            requestInfo.setOsVersion(Build.VERSION.RELEASE);
            requestInfo.setDeviceName(Build.MODEL);
            requestInfo.setAppVersion(BuildConfig.VERSION_NAME);
            requestInfo.setAppVersionCode(String.valueOf(BuildConfig.VERSION_CODE));
            requestInfo.setTimeZone(TimeZone.getDefault().getID());
            requestInfo.setUser(securePrefsManager.getString("userId_device_info"));

            apiClient.getApi().getDeviceInfo(requestInfo).enqueue(new Callback<List<DeviceInfoResponse>>() {
                @Override
                public void onResponse(Call<List<DeviceInfoResponse>> call, Response<List<DeviceInfoResponse>> response) {
                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        DeviceInfoResponse info = response.body().get(0);
                        securePrefsManager.saveString("Currentversion", info.getCurrentVersion());
                        securePrefsManager.saveString("lastCompulsoryVersion", info.getLastCompulsoryVersion());
                        securePrefsManager.saveString("downloadPath", info.getDownloadPath());
                        mobileSignView.onNewAppUpdate();
                    } else {
                        Log.d(TAG, "deviceInfo: no update info, code " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<List<DeviceInfoResponse>> call, Throwable t) {
                    // Silent: the update check is best effort.
                    Log.d(TAG, "deviceInfo onFailure " + t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First message of a DRF-style error body: "message", "non_field_errors", "detail", "data",
     * then the first entry of any other field; 403 is an expired token.
     */
    private String readError(Response<?> response) {
        if (response.code() == 403)
            return "Token is expired. Please login again.";
        String msg = null;
        try {
            if (response.errorBody() != null) {
                JSONObject jObjError = new JSONObject(response.errorBody().string());
                String[] keys = {"message", "non_field_errors", "detail", "data"};
                for (String key : keys) {
                    msg = firstMessage(jObjError.opt(key));
                    if (msg != null)
                        break;
                }
                if (msg == null) {
                    Iterator<String> it = jObjError.keys();
                    while (msg == null && it.hasNext()) {
                        msg = firstMessage(jObjError.opt(it.next()));
                    }
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(msg) ? unknown_error : msg;
    }

    private static String firstMessage(Object value) {
        if (value == null || value == JSONObject.NULL)
            return null;
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            return array.length() > 0 ? array.optString(0, null) : null;
        }
        if (value instanceof JSONObject)
            return null;
        String text = value.toString();
        return text.isEmpty() ? null : text;
    }
}
