/*
 * Backs the settings screen with three separate server calls, each authorised by the token and
 * user id from the SecurePrefsManager instance fetched in the constructor.
 * changeMonetizeContactStatusApi sends a LoggedInUserResponse to the profile update call.
 * getEmailSettings and getCalDavSettings fetch the email and CalDAV settings. Each call reports to
 * its own pair of settingsView callbacks, so results from calls running at the same time stay
 * apart. Error bodies are parsed only for status 400.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonElement;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.CalendarSettings.GetCaldavSettingsResponse;
import go.socialchains.app.modal.EmailSettings.GetEmailSettingsResponse;
import go.socialchains.app.modal.loggedInUserData.LoggedInUserResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.settingsScreen.settingsView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsPresenter {
    private settingsView view;
    private ApiClient apiClient;
    SecurePrefsManager securePrefsManager;


    public SettingsPresenter(Context context, settingsView settingsView) {
        view = settingsView;
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        // Preferences are fetched once, through the application context rather than the
        // constructor's context, and all three calls share them.
        securePrefsManager = SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext());
    }

    public void changeMonetizeContactStatusApi(LoggedInUserResponse loggedInUserResponse) {
        // This uses the same UpdateProfile call as the profile screens, with the whole
        // LoggedInUserResponse as the request body.
        Call<JsonElement> call = apiClient.getApi().UpdateProfile(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), loggedInUserResponse);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // getAsJsonObject throws if the returned body is not a JSON object.
                        view.onSuccess(response.body().getAsJsonObject());
                    }
                } else {
                    if (response.code() == 400) {
                        JSONObject jObjError = null;
                        try {
                            if (response.errorBody() != null)
                                jObjError = new JSONObject(response.errorBody().string());
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // A "message" array takes precedence over "data". For example,
                            // {"message":["Not allowed"]} reports "Not allowed".
                            if (jObjError != null && jObjError.has("message")) {
                                String errorMessage = jObjError.getJSONArray("message").getString(0);
                                view.onFailure(errorMessage);
                            } else if (jObjError != null && jObjError.has("data")) {
                                // Android's getString converts a non-string "data" value to text.
                                // For example, {"data":"Not allowed"} with no "message" reports
                                // "Not allowed".
                                view.onFailure(jObjError.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                view.onFailure(t.toString());
            }
        });
    }

    public void getEmailSettings() {

        // Only the token and user id are sent, and Retrofit converts the reply straight into a
        // GetEmailSettingsResponse.
        Call<GetEmailSettingsResponse> call = apiClient.getApi().GetEmailSettings(securePrefsManager.getString("token"), securePrefsManager.getString("userId"));
        call.enqueue(new Callback<GetEmailSettingsResponse>() {
            @Override
            public void onResponse(Call<GetEmailSettingsResponse> call, Response<GetEmailSettingsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Email settings use their own callbacks, so this result is never
                        // delivered to the profile update's onSuccess.
                        view.onSuccessGetEmailSettings(response.body());
                    }
                } else {
                    if (response.code() == 400) {
                        JSONObject jObjError = null;
                        try {
                            if (response.errorBody() != null) {
                                jObjError = new JSONObject(response.errorBody().string());
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (jObjError != null && jObjError.has("message")) {
                                // Only the first array entry is passed on. For example,
                                // {"message":["Email not set"]} gives "Email not set".
                                String errorMessage = jObjError.getJSONArray("message").getString(0);
                                view.onFailureGetEmailSettings(errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetEmailSettingsResponse> call, Throwable t) {
                // Network errors and replies that cannot be converted arrive here as the
                // throwable's class name and message.
                view.onFailureGetEmailSettings(t.toString());
            }
        });
    }

    public void getCalDavSettings() {
        // This follows the email settings call step for step, but uses the CalDAV response type
        // and callbacks.
        Call<GetCaldavSettingsResponse> call = apiClient.getApi().GetCaldavSettings(securePrefsManager.getString("token"), securePrefsManager.getString("userId"));
        call.enqueue(new Callback<GetCaldavSettingsResponse>() {
            @Override
            public void onResponse(Call<GetCaldavSettingsResponse> call, Response<GetCaldavSettingsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The converted CalDAV settings object goes to the view unchanged.
                        view.onSuccessGetCalDavSettings(response.body());
                    }
                } else {
                    if (response.code() == 400) {
                        JSONObject jObjError = null;
                        try {
                            if (response.errorBody() != null)
                                jObjError = new JSONObject(response.errorBody().string());
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (jObjError != null && jObjError.has("message")) {
                                // As with the email settings call, the first "message" entry is
                                // the text given to the view.
                                String errorMessage = jObjError.getJSONArray("message").getString(0);
                                view.onFailureGetCalDavSettings(errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetCaldavSettingsResponse> call, Throwable t) {
                // Network errors and unconvertible replies reach the CalDAV failure callback as
                // the throwable's text.
                view.onFailureGetCalDavSettings(t.toString());
            }
        });
    }
}
