/*
 * Sends an edited profile to the server's profile update call and tells a myInfoView whether it
 * worked. The constructor stores the view, the SecurePrefsManager instance and a new ApiClient.
 * updateProfile sends the token, the user id and the LoggedInUserResponse as the body. A reply
 * either passes the returned JSON object to onSuccess or passes one user-facing message to
 * onFailure. A successful update also stores "isAccountDetailsUpdated" as "true" in secure
 * preferences.
 */
package go.socialchains.app.presenter;

import android.content.Context;

import com.google.gson.JsonElement;

import go.socialchains.app.manager.SecurePrefsManager;
import go.socialchains.app.modal.loggedInUserData.LoggedInUserResponse;
import go.socialchains.app.services.ApiClient;
import go.socialchains.app.views.Fragments.Profile.MyInfo.myInfoView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyInfoPresenter {
    private myInfoView infoView;
    private ApiClient apiClient;
    SecurePrefsManager securePrefsManager;


    public MyInfoPresenter(Context context, myInfoView infoView) {
        this.infoView = infoView;
        securePrefsManager = SecurePrefsManager.Companion.getInstance(context);
        if (apiClient == null) {
            apiClient = new ApiClient();
        }
    }

    public void updateProfile(LoggedInUserResponse loggedInUserResponse) {
        // Retrofit queues the request and returns at once, so the caller learns the outcome only
        // through the view callbacks.
        Call<JsonElement> call = apiClient.getApi().UpdateProfile(securePrefsManager.getString("token"), securePrefsManager.getString("userId"), loggedInUserResponse);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // getAsJsonObject throws if the body is a JSON array or a primitive, and
                        // in that case the preference below is not written.
                        infoView.onSuccess(response.body().getAsJsonObject());
                       // The flag is written after onSuccess returns, so code running inside
                       // onSuccess still sees the previous value.
                       securePrefsManager.saveString("isAccountDetailsUpdated","true");
                    }
                } else {
                    if (response.code() == 400) {
                        // A 400 with no error body gives the user a generic message.
                        if (response.errorBody() != null) {
                            JSONObject jObjError = null;
                            try {
                                // The error body can be read only once, so it is parsed a single
                                // time here and the parsed object is reused for the "data" check.
                                jObjError = new JSONObject(response.errorBody().string());
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (jObjError != null && jObjError.has("data")) {
                                    // get("data").toString() returns a string value as it is and
                                    // an object or array as its JSON text. For example,
                                    // {"data":"Email already in use"} shows "Email already in
                                    // use".
                                    String errorMessage = jObjError.get("data").toString();
                                    infoView.onFailure(errorMessage);
                                }
                                else {
                                    infoView.onFailure( "Fail to update data");
                                }

                            } catch (JSONException e) {
                                infoView.onFailure( "Fail to update data");
                                e.printStackTrace();
                            }
                        } else {
                            infoView.onFailure( "Fail to update data");
                        }
                    } else if (response.code() == 404) {
                        if (response.errorBody() != null) {
                            JSONObject jObjError = null;
                            try {
                                jObjError = new JSONObject(response.errorBody().string());
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                // Like a 400, a 404 without "data" gives the user a generic message.
                                if (jObjError != null && jObjError.has("data")) {
                                    String errorMessage = jObjError.get("data").toString();
                                    // Same extraction as the 400 branch, so a 404 body such as
                                    // {"data":"User not found"} shows "User not found".
                                    infoView.onFailure(  errorMessage);
                                } else {
                                    infoView.onFailure( "Fail to update data");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            infoView.onFailure( "Fail to update data");
                        }
                    }else if (response.code() == 500) {
                        // A 500 and every other unmatched status, such as 401 or 403, give the
                        // same retry message.
                        infoView.onFailure("Temporary error Try after some time");
                    } else {
                        infoView.onFailure("Temporary error Try after some time");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                // Network errors and unconvertible replies reach the view as the throwable's class
                // name and message.
                infoView.onFailure(t.toString());
            }
        });
    }
}
