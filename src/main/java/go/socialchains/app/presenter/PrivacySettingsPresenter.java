/*
 * Saves privacy settings to the server while the view shows a progress indicator.
 * UpdatePrivacySettings opens the indicator with a fixed text and queues the update with the
 * stored token and user id. Both callback paths close the indicator before reporting anything, so
 * it does not stay open once a reply or failure arrives. The settings object returned by the
 * server goes to onSuccess, and the server's message or the transport error goes to onFailure.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.privacySettings.PrivacySettingsResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.privacySettingsScreen.PrivacySettingsView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacySettingsPresenter {
    private PrivacySettingsView view;
    private ApiClient apiClient;
    SecurePrefsManager securePrefsManager;
    private PrivacySettingsResponse privacySettingsResponse;

    public PrivacySettingsPresenter(Context context, PrivacySettingsView view) {
        this.view = view;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    public void UpdatePrivacySettings(PrivacySettingsResponse privacySettingsResponse) {
        // The indicator is shown before enqueue, so it is already up before any callback can close
        // it.
        view.showProgress("Updating profile...");
        Call<PrivacySettingsResponse> call = apiClient.getApi().updateSettings(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), privacySettingsResponse);
        call.enqueue(new Callback<PrivacySettingsResponse>() {
            @Override
            public void onResponse(Call<PrivacySettingsResponse> call, Response<PrivacySettingsResponse> response) {
                // The indicator is closed first so that every branch below dismisses it, whichever
                // branch runs.
                view.closeProgress();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        view.onSuccess(response.body());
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
                                // Only the first array entry is shown. For example,
                                // {"message":["Invalid setting"]} shows "Invalid setting".
                                String errorMessage = jObjError.getJSONArray("message").getString(0);
                                view.onFailure(errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PrivacySettingsResponse> call, Throwable t) {
                view.closeProgress();
                // The indicator is closed before the failure text is shown, matching the order
                // used in onResponse.
                view.onFailure(t.toString());
            }
        });
    }
}
