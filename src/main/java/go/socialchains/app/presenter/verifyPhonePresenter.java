package go.socialchains.app.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import go.socialchains.app.manager.PrefManager;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.verifyPhoneScreen.verifyPhoneView;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the code screen. verifyOTPLogin checks a login code (POST api/v1/login_otp/, no
 * Authorization) and hands the whole login response to the view; sendOTP requests a code
 * (POST api/v1/send_otp/) and verifyOTP checks it for a phone-number change
 * (POST api/v1/verify_otp/). Those two send the stored token when there is one.
 */
public class verifyPhonePresenter {

    private static final String TAG = "verifyPhonePresenter";

    private ApiClient apiClient;
    private verifyPhoneView verifyPhoneView;
    private PrefManager prefManager;
    String unknown_error = "Something went Wrong, Please try after sometime.";

    /**
     * Number and country code of the last sendOTP, so verifyOTP checks the code against the number
     * it was sent to (in the update flow that is the new number, not the stored one).
     */
    private String otpMobileNumber;
    private String otpCountryCode;

    public verifyPhonePresenter(Context context, verifyPhoneView verifyPhoneView) {
        this.verifyPhoneView = verifyPhoneView;
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        prefManager = new PrefManager(context);
    }

    /**
     * Posts {"phone", "country_code", "otp"} with the number saved by the sign-in screen
     * ("phoneNo", "countryCode"). A 2xx with a body goes to onSuccessVerification(Response, code).
     */
    public void verifyOTPLogin(String otp) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", prefManager.getString("phoneNo"));
        jsonObject.addProperty("country_code", prefManager.getString("countryCode"));
        jsonObject.addProperty("otp", otp);

        apiClient.getApi().verifyOtpLogin(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isJsonObject()) {
                    verifyPhoneView.onSuccessVerification(response, response.code());
                } else {
                    verifyPhoneView.onFailureVerification(readError(response));
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e(TAG, "verifyOTPLogin failed", t);
                verifyPhoneView.onFailureVerification(unknown_error);
            }
        });
    }

    /**
     * Posts {"phone", "country_code", "type", "name_code"} (name_code left out when empty). The
     * reply's "message", or "OTP sent", goes to onSuccess(message, type).
     */
    public void sendOTP(String mobileNumber, String countryCode, final int type, String nameCode) {
        otpMobileNumber = mobileNumber;
        otpCountryCode = countryCode;

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", mobileNumber);
        jsonObject.addProperty("country_code", countryCode);
        jsonObject.addProperty("type", type);
        if (!TextUtils.isEmpty(nameCode))
            jsonObject.addProperty("name_code", nameCode);

        apiClient.getApi().sentOTP(jsonObject, getToken()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    verifyPhoneView.onSuccess(readMessage(response.body(), "OTP sent"), type);
                } else {
                    verifyPhoneView.onFailure(readError(response));
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e(TAG, "sendOTP failed", t);
                verifyPhoneView.onFailure(unknown_error);
            }
        });
    }

    /**
     * Posts {"phone", "country_code", "otp"} for the number of the last sendOTP (the stored number
     * if none was sent). A 2xx goes to onSuccessVerification(message).
     */
    public void verifyOTP(String otp) {
        String mobileNumber = otpMobileNumber != null ? otpMobileNumber : prefManager.getString("phoneNo");
        String countryCode = otpCountryCode != null ? otpCountryCode : prefManager.getString("countryCode");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", mobileNumber);
        jsonObject.addProperty("country_code", countryCode);
        jsonObject.addProperty("otp", otp);

        apiClient.getApi().verifyOTP(jsonObject, getToken()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    verifyPhoneView.onSuccessVerification(readMessage(response.body(), "Phone number verified"));
                } else {
                    verifyPhoneView.onFailureVerification(readError(response));
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e(TAG, "verifyOTP failed", t);
                verifyPhoneView.onFailureVerification(unknown_error);
            }
        });
    }

    /**
     * The stored "JWT ..." token, or null (Retrofit then drops the Authorization header).
     */
    private String getToken() {
        String token = prefManager.getString("token");
        return TextUtils.isEmpty(token) ? null : token;
    }

    private static String readMessage(JsonElement body, String fallback) {
        try {
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has("message")) {
                JsonElement message = body.getAsJsonObject().get("message");
                if (message.isJsonPrimitive())
                    return message.getAsString();
                if (message.isJsonArray() && message.getAsJsonArray().size() > 0)
                    return message.getAsJsonArray().get(0).getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fallback;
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
