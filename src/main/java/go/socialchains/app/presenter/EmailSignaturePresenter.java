/*
 * Sends a settings object, typed as PrivacySettingsResponse, to the settings update endpoint, and
 * reports the server's returned settings or an error to an EmailSignatureView. The constructor
 * prepares an ApiClient and a SecurePrefsManager. CreateEmailSignature reads "token" and "userId"
 * on every call and enqueues the request, so the result arrives in the Retrofit callback.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.privacySettings.PrivacySettingsResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.emailSignatureScreen.EmailSignatureView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailSignaturePresenter {
    private ApiClient apiClient;
    private EmailSignatureView view;
    private Context context;
    SecurePrefsManager securePrefsManager;

    public EmailSignaturePresenter(Context context, EmailSignatureView view) {
        this.context = context;
        this.view = view;
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
    }

    public void CreateEmailSignature(PrivacySettingsResponse privacySettingsResponse) {
        // The same type serves as the request body and the response. On success the view gets the
        // server's returned object, not the argument passed in.
        apiClient.getApi().updateSettings(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), privacySettingsResponse).enqueue(new Callback<PrivacySettingsResponse>() {
            @Override
            public void onResponse(Call<PrivacySettingsResponse> call, Response<PrivacySettingsResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A successful reply with an empty body calls nothing on the view.
                        view.onSuccess(response.body());
                    }
                } else if (response.code() == 400) {
                    // Only a 400 with a "message" array reaches onFailure, using its first entry;
                    // a body that cannot be parsed passes the parse error text; other error codes give no callback.
                    if (response.errorBody() != null) {
                        JSONObject jObjError = null;
                        try {
                            jObjError = new JSONObject(response.errorBody().string());
                            if (jObjError != null) {
                                if (jObjError.has("message")) {
                                    String msg = jObjError.getJSONArray("message").getString(0);
                                    view.onFailure(msg);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This path passes getMessage(), without the exception class name that
                            // the transport-failure path includes through toString.
                            view.onFailure(e.getMessage());
                        } catch (IOException e) {
                            // Errors while reading the error body are only logged, and the view is
                            // not told.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PrivacySettingsResponse> call, Throwable t) {
                // Network and conversion failures reach the same onFailure callback as the server
                // error messages.
                view.onFailure(t.toString());
            }
        });
    }
}
