/*
 * Fetches the user's invite link and sends invitations by email, reporting both results to an
 * InviteFriendsPopupView. Unlike the other presenters, it keeps no SecurePrefsManager field. Each
 * call gets the instance through the application context and reads "token" and "userId". The link
 * fetch parses only status 400 bodies and reads a "message" array. Email invites treat every
 * status from 400 up as a failure and read a "detail" field.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonElement;

import go.socialchains.app.SocialChainApp;
import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.inviteFriends.GetInviteFriendsLinkResponse;
import go.socialchains.app.modal.inviteFriends.InviteFriendsViaEmailRequest;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.popups.InvitefriendsPopup.InviteFriendsPopupView;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteFriendsPopupPresenter {

    private ApiClient apiClient;
    private Context context;
    private InviteFriendsPopupView friendsPopupView;

    /**
     * The context passed in is stored, but credential lookups use SocialChainApp.getContext()
     * instead.
     */
    public InviteFriendsPopupPresenter(Context context, InviteFriendsPopupView friendsPopupView) {
        this.context = context;
        this.friendsPopupView = friendsPopupView;
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    public void getInviteLink() {
        // The prefs instance is looked up twice per call, once for the token and once for the user
        // id.
        apiClient.getApi().GetInvitedFriendsLink(SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).getString("token"), SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).getString("userId")).enqueue(new Callback<GetInviteFriendsLinkResponse>() {
            @Override
            public void onResponse(Call<GetInviteFriendsLinkResponse> call, Response<GetInviteFriendsLinkResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // A successful reply with a body passes the parsed
                        // GetInviteFriendsLinkResponse to onSuccess; an empty body calls nothing.
                        friendsPopupView.onSuccess(response.body());
                    }
                } else if (response.code() == 400) {
                    if (response.errorBody() != null) {

                        JSONObject jObjError = null;
                        try {
                            jObjError = new JSONObject(response.errorBody().string());
                            if (jObjError != null) {
                                // Only a 400 with a "message" array reaches the view, using its
                                // first entry. Parse and read errors here are only logged, unlike
                                // the email path.
                                if (jObjError.has("message")) {
                                    String msg = jObjError.getJSONArray("message").getString(0);
                                    friendsPopupView.onFailure(msg);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<GetInviteFriendsLinkResponse> call, Throwable t) {
                friendsPopupView.onFailure(t.toString());
            }
        });
    }

    public void sendInviteLinkViaEmail(List<InviteFriendsViaEmailRequest> requestList) {
        // The whole list of requests is sent in one call, and a single success or failure callback
        // covers all of it.
        apiClient.getApi().InviteFriendsViaEmail(SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).getString("token"), SecurePrefsManager.Companion.getInstance(SocialChainApp.getContext()).getString("userId"), requestList).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The success body must be a JSON object, or Gson's getAsJsonObject
                        // throws.
                        friendsPopupView.onInviteSentSuccess(response.body().getAsJsonObject());
                    }
                } else if (response.code() >= 400) {
                    if (response.errorBody() != null) {

                        JSONObject jObjError = null;
                        try {
                            jObjError = new JSONObject(response.errorBody().string());
                            if (jObjError != null) {
                                // Any status of 400 or above, such as 404 or 500, is parsed for
                                // "detail", which is turned into a string whatever its JSON type.
                                // For example, {"detail":"Already invited"} gives "Already
                                // invited". Without "detail", no callback is made.
                                if (jObjError.has("detail")) {
                                    String msg = jObjError.get("detail").toString();
                                    friendsPopupView.onInviteSentFailure(msg);

                                }
                            }

                        } catch (JSONException e) {
                            // Bodies that cannot be parsed are reported to the view with the parse error.
                            e.printStackTrace();
                            friendsPopupView.onInviteSentFailure(e.toString());
                        } catch (IOException e) {
                            // A read error on the error body is only logged, and the view is not
                            // told.
                            e.printStackTrace();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network and conversion failures go to the same failure callback, with the
                // throwable's toString text.
                friendsPopupView.onInviteSentFailure(t.toString());

            }
        });
    }
}
