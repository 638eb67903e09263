/*
 * Loads the list of friends the signed-in user has invited and passes the result to an
 * InviteFriendsView. The constructor keeps the view, the shared SecurePrefsManager instance and a
 * new ApiClient. getInvitedFriendsList reads the stored token and user id, queues a Retrofit call,
 * and reports at most one outcome: the list to onSuccessGetInvitedFriends, or a failure string to
 * onFailureGetInvitedFriends. A successful reply with no body reports nothing.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.inviteFriends.InvitedFriendsListResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.inviteFriendsScreen.InviteFriendsView;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteFriendsPresenter {
    private InviteFriendsView inviteFriendsView;
    private ApiClient apiClient;
    SecurePrefsManager securePrefsManager;

    public InviteFriendsPresenter(Context context, InviteFriendsView inviteFriendsView) {
        this.inviteFriendsView = inviteFriendsView;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    public void getInvitedFriendsList() {
        // The token and user id are read from secure preferences on each call, not cached, so a
        // new login takes effect on the next request. Retrofit queues the request and returns at
        // once, and the result arrives only through the callback.
        Call<List<InvitedFriendsListResponse>> call = apiClient.getApi().GetInvitedFriendsList(securePrefsManager.getString("token"), securePrefsManager.getString("userId"));
        call.enqueue(new Callback<List<InvitedFriendsListResponse>>() {
            @Override
            public void onResponse(Call<List<InvitedFriendsListResponse>> call, Response<List<InvitedFriendsListResponse>> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        inviteFriendsView.onSuccessGetInvitedFriends(response.body());
                    }
                } else {
                    // A 400 reports the server's message; other error codes report the HTTP status.
                    if (response.code() == 400) {
                        // The error body can be read only once, so it is parsed here into one
                        // object. If the body is missing or is not a JSON object, jObjError stays
                        // null and the HTTP status is reported below.
                        JSONObject jObjError = null;
                        try {
                            if (response.errorBody() != null)
                                jObjError = new JSONObject(response.errorBody().string());
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (jObjError != null && jObjError.has("message")) {
                                // "message" may be a JSON array or a plain string; anything
                                // unreadable falls back to the HTTP status.
                                JSONArray messages = jObjError.optJSONArray("message");
                                // For example, {"message":["Invalid user"]} and
                                // {"message":"Invalid user"} both yield "Invalid user". An empty
                                // array makes getString(0) throw, which lands in the catch below
                                // and reports the HTTP status instead.
                                String errorMessage = messages != null ? messages.getString(0) : jObjError.getString("message");
                                inviteFriendsView.onFailureGetInvitedFriends(errorMessage);
                            } else {
                                inviteFriendsView.onFailureGetInvitedFriends(response.code() + " " + response.message());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            inviteFriendsView.onFailureGetInvitedFriends(response.code() + " " + response.message());
                        }
                    } else {
                        // For example, a 401 with reason phrase Unauthorized reports "401
                        // Unauthorized".
                        inviteFriendsView.onFailureGetInvitedFriends(response.code() + " " + response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<InvitedFriendsListResponse>> call, Throwable t) {
                // Network errors and replies that cannot be converted to the list end here, and
                // the view receives the throwable's class name and message.
                inviteFriendsView.onFailureGetInvitedFriends(t.toString());
            }
        });
    }
}
