package go.socialchains.app.presenter;

import android.content.Context;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.inviteFriends.InvitedFriendsListResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.inviteFriendsScreen.InviteFriendsView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter that loads the friends this user has invited and reports the result to
 * InviteFriendsView.
 */
public class InviteFriendsPresenter {
    private InviteFriendsView inviteFriendsView;
    private ApiClient apiClient;
    SecurePrefsManager securePrefsManager;

    public InviteFriendsPresenter(Context context, InviteFriendsView inviteFriendsView) {
        this.inviteFriendsView = inviteFriendsView;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        // The field is always unset during construction, so each presenter builds its own
        // ApiClient.
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    public void getInvitedFriendsList() {
        // Token and userId are read from secure prefs on every call rather than kept in this
        // presenter.
        Call<List<InvitedFriendsListResponse>> call = apiClient.getApi().GetInvitedFriendsList(securePrefsManager.getString("token"), securePrefsManager.getString("userId"));
        call.enqueue(new Callback<List<InvitedFriendsListResponse>>() {
            @Override
            public void onResponse(Call<List<InvitedFriendsListResponse>> call, Response<List<InvitedFriendsListResponse>> response) {
                if (response.isSuccessful()) {
                    // A successful response with a null body reaches neither view callback.
                    if (response.body() != null) {
                        inviteFriendsView.onSuccessGetInvitedFriends(response.body());
                    }
                } else {
                    // Only a 400 is reported; other error codes produce no view callback.
                    if (response.code() == 400) {
                        JSONObject jObjError = null;
                        try {
                            // OkHttp error bodies can be read only once, so the text is parsed
                            // straight into jObjError.
                            if (response.errorBody() != null)
                                jObjError = new JSONObject(response.errorBody().string());
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (jObjError != null && jObjError.has("message")) {
                                // "message" must be a non-empty JSON array; a plain string or an
                                // empty array throws and is only logged.
                                String errorMessage = jObjError.getJSONArray("message").getString(0);
                                inviteFriendsView.onFailureGetInvitedFriends(errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<InvitedFriendsListResponse>> call, Throwable t) {
                // toString() includes the exception class name, for example
                // "java.net.UnknownHostException: ...".
                inviteFriendsView.onFailureGetInvitedFriends(t.toString());
            }
        });
    }
}
