/*
 * Sends a LoggedInUserResponse to the profile update call and reports the outcome to a
 * myInterestsView. It keeps no preferences field. Instead, updateProfile fetches the
 * SecurePrefsManager instance through the application context on each call and then queues the
 * request. Success passes the body as a JSON object to onSuccess, and every failure passes a
 * single string to onFailure.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonElement;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.loggedInUserData.LoggedInUserResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.Fragments.Profile.MyInterest.myInterestsView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyInterestsPresenter {
    private myInterestsView interestsView;
    private ApiClient apiClient;

    public MyInterestsPresenter(Context context, myInterestsView interestsView) {
        this.interestsView = interestsView;
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    public void updateProfile(LoggedInUserResponse loggedInUserResponse) {
        // The application context is used, so this lookup does not depend on the context that was
        // given to the constructor.
        SecurePrefsManager securePrefsManager = SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext());
        Call<JsonElement> call = apiClient.getApi().UpdateProfile(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), loggedInUserResponse);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // getAsJsonObject throws if the returned body is not a JSON object.
                        interestsView.onSuccess(response.body().getAsJsonObject());
                    }
                } else {
                    // A 400 is reported from its error body; other error codes report the HTTP message.
                    if (response.code() == 400) {
                        JSONObject jObjError = null;
                        try {
                            if (response.errorBody() != null)
                                jObjError = new JSONObject(response.errorBody().string());
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // "message" takes precedence over "detail". Either must be a non-empty
                            // JSON array, otherwise the HTTP message is reported to the view.
                            if (jObjError != null && jObjError.has("message")) {
                                // For example, {"message":["Too many items"]} reports "Too many
                                // items". A "message" that is a plain string rather than an array
                                // throws here and falls back to the HTTP message.
                                String errorMessage = jObjError.getJSONArray("message").getString(0);
                                interestsView.onFailure(errorMessage);
                            } else if (jObjError != null && jObjError.has("detail")) {
                                // This is checked only when "message" is absent, so a body
                                // carrying both keys reports message[0].
                                String errorMessage = jObjError.getJSONArray("detail").getString(0);
                                interestsView.onFailure(errorMessage);

                            } else {
                                // response.message() is the HTTP reason phrase, such as "Bad
                                // Request", and it is empty for HTTP/2 replies.
                                interestsView.onFailure(response.message());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            interestsView.onFailure(response.message());
                        }
                    } else {
                        interestsView.onFailure(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network errors and unconvertible replies reach the view as the throwable's class
                // name and message.
                interestsView.onFailure(t.toString());
            }
        });
    }
}
